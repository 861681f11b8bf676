/*
 * Extends BaseDao for models whose table has a single long primary key, using that key to insert,
 * update, upsert, delete and look up rows. The constructor pulls the primary-key field out of the
 * shared field metadata and keeps it apart, and every key read or write goes through reflection on
 * that one field. Batch writes build one SQL builder per model and check the per-builder results
 * by index. Update, delete and deleteAll each run in their own transaction, and upsert wraps
 * insert and update in an outer one. A key of zero or below marks a model not yet stored.
 */
package gr.valnedor.fluentdb.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.converters.TypeConverter;
import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public abstract class BaseIdDao<T> extends BaseDao<T> {
    private static final String TAG = BaseIdDao.class.getSimpleName();

    private FieldMetadata mPrimaryColumn;

    private static final long NO_ID = -1;

    public BaseIdDao(Class<T> type) {
        super(type);

        // The loop stops at the first field marked as primary key, so any later marked field stays
        // a regular column. That field is removed from the list returned by getFieldsMetadata and
        // from then on is held only in mPrimaryColumn.
        for (int i = 0; i < getFieldsMetadata().size(); i++) {
            FieldMetadata fieldMetadata = getFieldsMetadata().get(i);

            if (fieldMetadata.isPrimaryKey()) {
                mPrimaryColumn = getFieldsMetadata().remove(i);

                break;
            }
        }

        if (mPrimaryColumn == null)
            throw new IllegalStateException("No field found to be marked as Primary Key.");

        // The check passes only when the field's type accepts long.class, as the primitive long
        // does. getPrimaryKey and setPrimaryKey depend on this because they use getLong and
        // setLong.
        if (!mPrimaryColumn.getField().getType().isAssignableFrom(long.class))
            throw new IllegalStateException("Primary Key field should be of Long Type only.");
    }

    public final FieldMetadata getPrimaryFieldMetadata() {
        return mPrimaryColumn;
    }

    /**
     * A key of zero or below counts as new, which covers NO_ID (-1) and an unset long field (0).
     * Upsert uses this to choose insert or update.
     */
    private boolean isNewModel(T model) {
        return getPrimaryKey(model) <= 0;
    }

    @Override
    protected T getModel() {
        // A freshly built model gets NO_ID so that upsert treats it as new until it is stored.
        T model = super.getModel();
        if (model != null) {
            setPrimaryKey(model, NO_ID);
        }
        return model;
    }

    @Override
    protected final T getModelFromCursor(final Cursor cursor) {
        final T model = super.getModelFromCursor(cursor);

        final String primaryKeyColumnName = mPrimaryColumn.getColumnName();
        final Field primaryKeyField = mPrimaryColumn.getField();

        // If the cursor has no primary-key column, getColumnIndex returns -1 and the converter is
        // handed null rather than a column string.
        String sqlValue = null;
        int columnIndex = cursor.getColumnIndex(primaryKeyColumnName);
        if (columnIndex != -1) {
            sqlValue = cursor.getString(columnIndex);
        }

        final TypeConverter converter = getDatabaseManager().getConverterForType(primaryKeyField.getType());
        if (converter == null)
            throw new IllegalStateException(String.format("No Type converter exists to handle field [Name=%s, Type=%s].", primaryKeyField.getName(), primaryKeyField.getType().getSimpleName()));

        Object typeValue = converter.toType(sqlValue);

        setFieldValue(primaryKeyField, model, typeValue);

        return model;
    }

    @Override
    public boolean insert(List<T> models) {
        if (models == null)
            throw new NullPointerException("Argument [models] cannot be NULL.");

        boolean success = true;
        if (!models.isEmpty()) {
            List<InsertBuilder> builders = new ArrayList<InsertBuilder>(models.size());
            for (T model : models) {
                if (model == null)
                    throw new NullPointerException("Model's list contains NULL entry.");

                final ContentValues contentValues = getModelValues(model);
                final InsertBuilder insert = new InsertBuilder(getTableName())
                        .putAll(contentValues);
                builders.add(insert);
            }

            // The returned ids are matched to the models by position: ids[i] becomes the key of
            // models.get(i).
            final long[] ids = getDatabaseManager().insert(builders);

            // When no ids come back, the result is false and every model keeps its earlier key.
            if (ArrayUtils.isEmpty(ids)) {
                success = false;
            } else {
                for (int i = 0; i < models.size(); i++) {
                    final T model = models.get(i);

                    // Set the Primary Key.
                    setPrimaryKey(model, ids[i]);
                }
            }
        }

        return success;
    }

    public boolean update(T... models) {
        return update(CollectionUtils.arrayToList(models));
    }

    public boolean update(List<T> models) {
        if (models == null)
            throw new NullPointerException("Argument [models] cannot be NULL.");

        boolean success = true;
        if (!models.isEmpty()) {
            List<UpdateBuilder> builders = new ArrayList<UpdateBuilder>(models.size());
            for (T model : models) {
                if (model == null)
                    throw new NullPointerException("Model's list contains NULL entry.");

                // Each builder updates the row whose key equals the model's current key, so a
                // model that was never stored matches no row and fails the count check below.
                final long id = getPrimaryKey(model);

                final ContentValues contentValues = getModelValues(model);
                final UpdateBuilder update = new UpdateBuilder(getTableName())
                        .putAll(contentValues)
                        .where(Criterion.equals(mPrimaryColumn.getColumnName(), id));
                builders.add(update);
            }

            // Null entries throw before the transaction opens, so they reach the caller instead of
            // turning into a false result.
            getDatabaseManager().beginTransaction();
            try {
                int[] rowsAffected = getDatabaseManager().update(builders);

                if (ArrayUtils.isEmpty(rowsAffected))
                    throw new IllegalStateException("No Models were updated.");

                // Each model must change exactly one row. For example, with two models and
                // rowsAffected {1, 0}, the second check throws, everything rolls back and the
                // method returns false.
                for (int i = 0; i < models.size(); i++) {
                    if (rowsAffected[i] == 0)
                        throw new IllegalStateException("Update did not affect any Model.");
                    else if (rowsAffected[i] > 1)
                        throw new IllegalStateException("Update affected more than one Model.");
                }

                getDatabaseManager().commitTransaction();
            } catch (Exception ex) {
                getDatabaseManager().rollbackTransaction();
                Logger.log(TAG, ex);
                success = false;
            }
        }

        return success;
    }

    public boolean upsert(T... models) {
        return upsert(CollectionUtils.arrayToList(models));
    }

    /**
     * Each model is inserted or updated on its own, all inside one outer transaction. A false
     * result or any exception rolls the whole set back together, and the models inserted before
     * it are new again.
     */
    public boolean upsert(List<T> models) {
        if (models == null)
            throw new NullPointerException("Argument [models] cannot be NULL.");

        boolean success = true;
        if (!models.isEmpty()) {
            List<T> insertedModels = new ArrayList<T>(models.size());

            getDatabaseManager().beginTransaction();
            try {
                // A null entry makes getPrimaryKey's getLong(null) throw a NullPointerException,
                // which the catch below turns into a rollback and false.
                for (T model : models) {
                    List<T> tmpModels = new ArrayList<T>(1);
                    tmpModels.add(model);

                    boolean isNew = isNewModel(model);
                    // update catches its own failures and returns false instead of throwing, so
                    // this false check is what stops the loop.
                    boolean upsert = isNew ? insert(tmpModels) : update(tmpModels);

                    if (!upsert) {
                        throw new IllegalStateException("Could not upsert Model.");
                    }
                    if (isNew) {
                        insertedModels.add(model);
                    }
                }

                getDatabaseManager().commitTransaction();
            } catch (Exception ex) {
                getDatabaseManager().rollbackTransaction();
                for (T model : insertedModels) {
                    setPrimaryKey(model, NO_ID);
                }
                Logger.log(TAG, ex);
                success = false;
            }
        }

        return success;
    }

    public boolean delete(T... models) {
        return delete(CollectionUtils.arrayToList(models));
    }

    public boolean delete(List<T> models) {
        if (models == null)
            throw new NullPointerException("Argument [models] cannot be NULL.");

        boolean success = true;
        if (!models.isEmpty()) {
            List<DeleteBuilder> builders = new ArrayList<DeleteBuilder>(models.size());
            for (T model : models) {
                if (model == null)
                    throw new NullPointerException("Model's list contains NULL entry.");

                final long id = getPrimaryKey(model);

                // The key is written as a literal projection compared with the column projection,
                // unlike update, which passes the column name and value straight to
                // Criterion.equals.
                final DeleteBuilder delete = new DeleteBuilder(getTableName())
                        .where(Criterion.equals(Projection.column(mPrimaryColumn.getColumnName()), Projection.literal(id)));
                builders.add(delete);
            }

            getDatabaseManager().beginTransaction();
            try {
                int[] rowsAffected = getDatabaseManager().delete(builders);
                if (ArrayUtils.isEmpty(rowsAffected))
                    throw new IllegalStateException("No Models were deleted.");

                // The rule matches update: each model must remove exactly one row, or the whole
                // batch is rolled back and false is returned.
                for (int i = 0; i < models.size(); i++) {
                    if (rowsAffected[i] == 0)
                        throw new IllegalStateException("Delete did not affect any Model.");
                    else if (rowsAffected[i] > 1)
                        throw new IllegalStateException("Delete affected more than one Models.");
                }

                getDatabaseManager().commitTransaction();
            } catch (Exception ex) {
                getDatabaseManager().rollbackTransaction();
                Logger.log(TAG, ex);
                success = false;
            }
        }

        return success;
    }

    public boolean deleteAll() {
        boolean success = true;

        // An empty table returns true at once, and no transaction or delete is run.
        final int initialCount = getCount();

        // If no Model exists, then cancel the deleting action.
        if (initialCount != 0) {
            getDatabaseManager().beginTransaction();
            try {
                final DeleteBuilder delete = new DeleteBuilder(getTableName());
                int[] rowsAffected = getDatabaseManager().delete(delete);
                if (ArrayUtils.isEmpty(rowsAffected))
                    throw new IllegalStateException("Deleting all Model(s) failed.");

                // With a single builder, rowsAffected[0] is the number of rows deleted. If the
                // table held 5 rows but 4 were deleted, the counts differ, the delete is rolled
                // back and the result is false.
                final int finalCount = rowsAffected[0];
                if (finalCount != initialCount)
                    throw new IllegalStateException(String.format(Locale.US, "Deleted [%d] Model(s) instead of [%d].", finalCount, initialCount));

                getDatabaseManager().commitTransaction();
            } catch (Exception ex) {
                getDatabaseManager().rollbackTransaction();
                Logger.log(TAG, ex);
                success = false;
            }
        }

        return success;
    }

    private long getPrimaryKey(T model) {
        final Field field = mPrimaryColumn.getField();

        // Locking on the DAO keeps two threads from clashing while they toggle the shared Field's
        // accessibility. The finally block restores the field's earlier state, even when getLong
        // throws.
        synchronized (this) {
            boolean fieldAccessibility = field.isAccessible();
            if (!fieldAccessibility) {
                field.setAccessible(true);
            }

            try {
                return field.getLong(model);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Cannot get Primary Key.", ex);
            } finally {
                if (!fieldAccessibility) {
                    field.setAccessible(false);
                }
            }
        }
    }

    /**
     * This is the write side of getPrimaryKey and uses the same lock and accessibility restore.
     * Insert uses it to store new ids, and getModel and a failed upsert use it to reset keys to
     * NO_ID.
     */
    private void setPrimaryKey(T model, long newKey) {
        final Field field = mPrimaryColumn.getField();

        synchronized (this) {
            boolean fieldAccessibility = field.isAccessible();
            if (!fieldAccessibility) {
                field.setAccessible(true);
            }

            try {
                field.setLong(model, newKey);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Cannot set Primary Key.", ex);
            } finally {
                if (!fieldAccessibility) {
                    field.setAccessible(false);
                }
            }
        }
    }

    public final T getById(long id) {
        final QueryBuilder query = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(mPrimaryColumn.getColumnName(), id));
        final List<T> models = query(query);

        // An empty result gives null, and so would more than one matching row.
        return models.size() == 1 ? models.get(0) : null;
    }

    /**
     * Rows are ordered by the primary key, highest first, and limited to one, so this returns the
     * row with the largest key, or null for an empty table.
     */
    public final T getLast() {
        final QueryBuilder query = new QueryBuilder()
                .from(getTableName())
                .orderBy(Order.by(mPrimaryColumn.getColumnName()).desc())
                .limit(1);
        final List<T> models = query(query);

        return models.size() == 1 ? models.get(0) : null;
    }
}
