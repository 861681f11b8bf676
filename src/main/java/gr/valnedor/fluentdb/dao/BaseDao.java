package gr.valnedor.fluentdb.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.SqlValue;
import gr.valnedor.fluentdb.converters.TypeConverter;
import gr.valnedor.fluentdb.dao.annotations.Table;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * An abstract class that provides high level CRUD operations in order to simplify model interaction with the database.
 * 
 * @param <T> Model's {@link Class} type
 */
public abstract class BaseDao<T> {

    /** Debug TAG **/
    private static final String TAG = BaseDao.class.getSimpleName();
    /** The private reference to a {@link DatabaseManager} object **/
    private volatile DatabaseManager mDatabaseManager;
    /** The class of the managed T model **/
    private Class<T> mType;
    /** The name of the table **/
    private String mTable;
    /** The managed columns **/
    private List<FieldMetadata> mColumns;

    /**
     * Creates a new instance of a DAO object.
     * 
     * @param type The instance representing the model class this DAO manages.
     */
    public BaseDao(Class<T> type) {
        // Table and columns are resolved once here, so a model without @Table or @Column fails at
        // construction rather than at first query.
        if (type == null) {
            throw new NullPointerException("Argument [type] cannot be NULL.");
        }
        mType = type;

        //-- Yields class's table info based on annotations.
        Table table = AnnotationParser.getTableInfo(type);
        if (table == null) {
            String msg = "Class [" + type.getSimpleName() + "] does not use @Table Annotation.";
            throw new IllegalStateException(msg);
        }
        mTable = table.name();

        //-- Similarly, yields class's tables column info based on annotations.
        mColumns = AnnotationParser.getColumnInfo(type);
        if (mColumns.isEmpty()) {
            String msg = "Class [" + type.getSimpleName() + "] does not use any @Column Annotations.";
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Attaches the provided {@link DatabaseManager} to the DAO.
     * 
     * @param databaseManager The instance of the {@link DatabaseManager}.
     */
    public final void attachDatabaseManager(DatabaseManager databaseManager) {
        //-- Not thread safe. Change this if you change the way mDatabaseManager is handled.
        mDatabaseManager = databaseManager;
        // onAttach runs after assignment, so subclasses may already call getDatabaseManager() from
        // it.
        onAttach(mDatabaseManager);
    }

    /**
     * Called when the {@link DatabaseManager} object is attached to a {@link BaseDao} object.
     * 
     * @param databaseManager The instance of the {@link DatabaseManager}.
     */
    protected void onAttach(DatabaseManager databaseManager) {
        //-- Do nothing.
    }

    /**
     * Detaches the currently attached {@link DatabaseManager} from the DAO.
     * 
     * @param databaseManager The instance of the {@link DatabaseManager}.
     */
    public final void detachDatabaseManager(DatabaseManager databaseManager) {
        //-- Not thread safe. Change this if you change the way mDatabaseManager is handled.
        onDetach(mDatabaseManager);
        // onDetach receives the manager that is still attached, before it is cleared; the argument
        // passed to this method is not used.
        mDatabaseManager = null;
    }

    /**
     * Called when a {@link DatabaseManager} object is detached from a {@link BaseDao} object.
     * 
     * @param databaseManager The instance of the {@link DatabaseManager}.
     */
    protected void onDetach(DatabaseManager databaseManager) {
        //-- Do nothing.
    }

    /**
     * Returns the instance of the {@link DatabaseManager} attached to the DAO.
     * 
     * @return The instance of the {@link DatabaseManager}.
     */
    protected final DatabaseManager getDatabaseManager() {
        // Every database call goes through here, so using the DAO before attach or after detach
        // throws.
        if (mDatabaseManager == null) {
            throw new IllegalStateException("Call attachDatabaseManager() before using this method.");
        }
        return mDatabaseManager;
    }

    /**
     * Provides the name of the table this dao contains data on.
     * 
     * @return The name of the table.
     */
    public String getTableName() {
        return mTable;
    }

    /**
     * Returns a list of all FieldMetadata entries the managed model defines.
     * 
     * @return The list of FieldMetadata entries.
     */
    protected final List<FieldMetadata> getFieldsMetadata() {
        return mColumns;
    }

    /**
     * Creates a new instance of the managed T model.
     * 
     * @return The new instance of the T model.
     */
    protected T getModel() {
        T model;
        try {
            // Requires an accessible no-argument constructor; any reflective failure becomes
            // IllegalStateException with the cause attached.
            model = mType.newInstance();
        } catch (Exception e) {
            String msg = "Model [Type=" + mType.getSimpleName() + "] cannot be instantiated.";
            throw new IllegalStateException(msg, e);
        }

        return model;
    }

    /**
     * Returns the {@link SqlValue} object wrapping the database value of a model's field, based on the
     * provided {@link FieldMetadata} object.
     * 
     * @param fieldMetadata The provided {@link FieldMetadata} object
     * @param model The T model
     * @return The {@link SqlValue} object
     */
    protected final SqlValue getSqlValue(FieldMetadata fieldMetadata, T model) {
        Field field = fieldMetadata.getField();
        DatabaseManager databaseManager = getDatabaseManager();
        TypeConverter<?> converter = databaseManager.getConverterForType(field.getType());
        if (converter == null) {
            String msg = String.format("No Type converter exists to handle field [Name=%s, Type=%s].", field.getName(), field.getType()
                    .getSimpleName());
            throw new IllegalStateException(msg);
        }

        Object fieldValue = getFieldValue(field, model);

        // The unchecked cast holds because the converter was chosen by this field's type, so
        // fieldValue matches its parameter.
        @SuppressWarnings("unchecked")
        SqlValue sqlValue = ((TypeConverter<Object>) converter).fromType(fieldValue);
        // Null is rejected because getModelValues switches on getType() right after.
        if (sqlValue == null) {
            String msg = String.format("Converter for Type [%s] should not return NULL as a result of fromType() method.", field.getType()
                    .getSimpleName());
            throw new IllegalStateException(msg);
        }

        return sqlValue;
    }

    /**
     * Returns the field's value of a T model, even if that's a private field.
     * 
     * @param field The field to inspect.
     * @param model The T model object.
     * @return The object containing the field's value.
     */
    private Object getFieldValue(Field field, T model) {
        // Accessibility is a flag on the shared Field object. The lock keeps another thread using
        // this DAO from restoring it between setAccessible(true) and get.
        synchronized (this) {
            // Only a flag this method changed is restored, so fields already accessible stay
            // accessible.
            boolean setAccessible = !field.isAccessible();
            if (setAccessible) {
                field.setAccessible(true);
            }
            Object fieldValue;
            try {
                fieldValue = field.get(model);
            } catch (IllegalAccessException iae) {
                String msg = "Cannot access field [" + field.getName() + "] value.";
                throw new IllegalStateException(msg, iae);
            } finally {
                if (setAccessible) {
                    field.setAccessible(false);
                }
            }
            return fieldValue;
        }
    }

    /**
     * Returns the {@link ContentValues} object wrapping data on model's field values.
     * 
     * @param model The model.
     * @return The {@link ContentValues} object.
     */
    protected final ContentValues getModelValues(T model) {
        ContentValues contentValues = new ContentValues();
        for (FieldMetadata fieldMetadata : mColumns) {
            String columnName = fieldMetadata.getColumnName();
            SqlValue sqlValue = getSqlValue(fieldMetadata, model);
            // Each cast must match what the converter returns for that type, e.g. DATE_STRING must
            // carry a String, or a ClassCastException follows. A null value casts fine and is
            // stored as SQL NULL.
            switch (sqlValue.getType()) {
                case TEXT:
                case DATE_STRING:
                    contentValues.put(columnName, (String) sqlValue.getValue());
                    break;
                case INTEGER:
                case DATE_INTEGER:
                    contentValues.put(columnName, (Integer) sqlValue.getValue());
                    break;
                case LONG:
                    contentValues.put(columnName, (Long) sqlValue.getValue());
                    break;
                case FLOAT:
                    contentValues.put(columnName, (Float) sqlValue.getValue());
                    break;
                case DOUBLE:
                    contentValues.put(columnName, (Double) sqlValue.getValue());
                    break;
                case BOOLEAN:
                    contentValues.put(columnName, (Boolean) sqlValue.getValue());
                    break;
                case BLOB:
                    contentValues.put(columnName, (byte[]) sqlValue.getValue());
                    break;
                default:
                    // An unknown type leaves the column out of the values rather than failing.
                    Logger.w(TAG, "Unknown SqlType [" + sqlValue.getType().toString() + "].");
                    break;
            }
        }
        return contentValues;
    }

    /**
     * Creates a T model based on the data of a {@link Cursor}
     * 
     * @param cursor The {@link Cursor} providing data for the model
     * @return A new instance of T
     */
    protected T getModelFromCursor(Cursor cursor) {
        // Every @Column field is assigned, so constructor defaults are replaced, even by null.
        T model = getModel();
        for (FieldMetadata fieldMetadata : mColumns) {
            String columnName = fieldMetadata.getColumnName();
            Field field = fieldMetadata.getField();
            // getColumnIndex gives -1 for a column the cursor lacks.
            final int columnIndex = cursor.getColumnIndex(columnName);
            //-- A column missing from the cursor is passed to the converter as null.
            String sqlValue = (columnIndex != -1) ? cursor.getString(columnIndex) : null;
            DatabaseManager databaseManager = getDatabaseManager();
            TypeConverter<?> converter = databaseManager.getConverterForType(field.getType());
            if (converter == null) {
                String msg = String.format("No Type converter exists to handle field [Name=%s, Type=%s].", field.getName(), field.getType()
                        .getSimpleName());
                throw new IllegalStateException(msg);
            }

            // Converters return null for unparsable text. On a primitive field, Field.set then
            // throws IllegalArgumentException, which the catch below does not cover.
            Object typeValue = converter.toType(sqlValue);

            setFieldValue(field, model, typeValue);
        }
        return model;
    }

    /**
     * Sets field's value to the provided T model, even if that's a private field.
     * 
     * @param field The field to inspect.
     * @param model The T model object.
     * @param typeValue The object the field will be associated to.
     */
    protected void setFieldValue(Field field, T model, Object typeValue) {
        synchronized (this) {
            boolean setAccessible = !field.isAccessible();
            if (setAccessible) {
                field.setAccessible(true);
            }
            try {
                field.set(model, typeValue);
            } catch (IllegalAccessException iae) {
                String msg = String.format("Cannot assign value [%s] to field [%s].", (typeValue != null) ? typeValue.toString()
                        : "NULL", field.getName());
                throw new IllegalStateException(msg, iae);
            } finally {
                if (setAccessible) {
                    field.setAccessible(false);
                }
            }
        }
    }

    /**
     * Inserts the bulk of provided models to the database.
     * 
     * @param models The array of models.
     * @return A flag indicating whether the operation succeeded.
     */
    @SuppressWarnings("unchecked")
    public boolean insert(T... models) {
        return insert(CollectionUtils.arrayToList(models));

    }

    /**
     * Inserts the bulk of provided models to the database.
     * 
     * @param models The {@link List} of model to bulk insertion.
     * @return A flag indicating whether the operation succeeded.
     */
    public boolean insert(List<T> models) {
        boolean result = true;

        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        // An empty list returns true without touching the database, so no attached manager is
        // needed.
        if (!models.isEmpty()) {
            final List<InsertBuilder> builders = new ArrayList<InsertBuilder>(models.size());
            // All models are converted before any insert runs, so a null entry or failed
            // conversion aborts before anything is written.
            for (T model : models) {
                if (model == null) {
                    throw new NullPointerException("Model's list contains NULL entry.");
                }
                ContentValues values = getModelValues(model);
                InsertBuilder builder = new InsertBuilder(getTableName()).putAll(values);
                builders.add(builder);
            }
            long[] ids = getDatabaseManager().insert(builders);
            // Only an empty id array counts as failure; individual ids are not checked.
            if (ArrayUtils.isEmpty(ids)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Selects all data from the table the managed model is supposed to be representing. (Similar to
     * a query like: SELECT * FROM x)
     * 
     * @return A Collection that contains the result of the operation.
     */
    public final List<T> getAll() {
        // As with every query() caller, failures come back as an empty or partial list rather than
        // an exception.
        QueryBuilder query = new QueryBuilder()
                .from(this.getTableName());
        return query(query);
    }

    /**
     * Selects data from the table the managed model is supposed to be representing, within a
     * specific range. (Similar to a query like: SELECT * FROM x LIMIT y OFFSET z)
     * 
     * @param from The start point of the range
     * @param to The end point of the range
     * @return A Collection that contains the result of the operation.
     */
    public List<T> getByRange(int from, int to) {
        // E.g. from=3, to=5 gives limit 3, offset 2 (rows 3 to 5). With to=5, from=0 and from=1
        // both give limit 5, offset 0.
        final int limit;
        final int offset;

        //-- The range is 1-based and inclusive; a start point of 0 is treated as the first row.
        limit = (from != 0) ? (to - from + 1) : to;

        //-- SQLite offsets are 0-based.
        offset = (from != 0) ? (from - 1) : 0;

        final QueryBuilder query = new QueryBuilder()
                .from(getTableName())
                .limit(limit, offset);

        return query(query);
    }

    /**
     * Provides the count of records of the table the managed model is supposed to be representing.
     * 
     * @return The resulting records count.
     */
    public final int getCount() {
        // The alias lets the count be read by column name below.
        String countColumnName = "Count";
        QueryBuilder builder = new QueryBuilder()
                .select(Projection.count().as(countColumnName))
                .from(getTableName());
        Cursor cursor = getDatabaseManager().query(builder);
        // Stays 0 when the cursor is null or empty, or lacks the alias column.
        int count = 0;
        if (cursor == null) {
            Logger.w(TAG, "getCount()'s query returned NULL cursor.");
        } else {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(countColumnName);
                if (index != -1) {
                    count = cursor.getInt(index);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Provides data from the table the managed model is supposed to be representing based on the
     * provided query param.
     * 
     * @param query A request API Object.
     * @return A collection that contains the result of the operation.
     */
    protected final List<T> query(QueryBuilder query) {
        // Rows are appended as they are read, so a failure midway returns the rows built so far.
        List<T> models = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // A detached DAO also lands in the catch, returning an empty list instead of throwing.
            cursor = getDatabaseManager().query(query);
            // A null cursor throws here and, like any other exception, is logged and yields the
            // list as it stands.
            while (cursor.moveToNext()) {
                T model = getModelFromCursor(cursor);
                models.add(model);
            }
        } catch (Exception e) {
            Logger.log(TAG, "Executing query [" + query.toString() + "] failed.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return models;
    }
}
