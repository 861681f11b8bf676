package gr.valnedor.fluentdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gr.valnedor.fluentdb.converters.BooleanConverter;
import gr.valnedor.fluentdb.converters.ByteArrayConverter;
import gr.valnedor.fluentdb.converters.DateConverter;
import gr.valnedor.fluentdb.converters.DoubleConverter;
import gr.valnedor.fluentdb.converters.FloatConverter;
import gr.valnedor.fluentdb.converters.IntegerConverter;
import gr.valnedor.fluentdb.converters.LongConverter;
import gr.valnedor.fluentdb.converters.StringConverter;
import gr.valnedor.fluentdb.converters.TypeConverter;
import gr.valnedor.fluentdb.dao.BaseDao;
import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.TableBuilder;
import gr.valnedor.fluentdb.sql.TableDropper;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns one SQLite database, runs the SQL builders against it and keeps the DAOs attached to it.
 * The database opens on first use; onCreate runs when it does not exist yet and onUpgrade when its
 * version is older than the requested one, each inside a transaction.
 * <p>
 * The insert, update and delete methods run all their statements in one transaction, so they
 * either give one result per builder, in order, or change nothing. Transactions nest; a nested one
 * that rolls back makes the outer one roll back as well when it ends.
 */
public abstract class DatabaseManager {

    /** Debug TAG **/
    private static final String TAG = DatabaseManager.class.getSimpleName();
    /** The converters by the Java type they handle, primitives included **/
    private static final Map<Class<?>, TypeConverter<?>> sConverters = new HashMap<Class<?>, TypeConverter<?>>();
    /** The helper that opens the database **/
    private final SQLiteOpenHelper mOpenHelper;
    /** The attached DAOs **/
    private final List<BaseDao<?>> mDaoList = new ArrayList<BaseDao<?>>();

    static {
        putConverter(new StringConverter(), String.class);
        putConverter(new IntegerConverter(), Integer.class, int.class);
        putConverter(new LongConverter(), Long.class, long.class);
        putConverter(new FloatConverter(), Float.class, float.class);
        putConverter(new DoubleConverter(), Double.class, double.class);
        putConverter(new BooleanConverter(), Boolean.class, boolean.class);
        putConverter(new DateConverter(), Date.class);
        putConverter(new ByteArrayConverter(), byte[].class);
    }

    private static void putConverter(TypeConverter<?> converter, Class<?>... types) {
        for (Class<?> type : types) {
            sConverters.put(type, converter);
        }
    }

    /**
     * Creates the manager of a database; the database itself opens on first use.
     *
     * @param context The context, used to locate the database file.
     * @param name The name of the database file.
     * @param version The version of the schema, starting at 1.
     */
    public DatabaseManager(Context context, String name, int version) {
        mOpenHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseManager.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseManager.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    /**
     * Turns the library's logging on.
     */
    public static void enableLogs() {
        Logger.sLogsEnabled = true;
    }

    /**
     * Turns the library's logging off.
     */
    public static void disableLogs() {
        Logger.sLogsEnabled = false;
    }

    /**
     * Called when the database is created, to create its tables.
     *
     * @param db The database.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the database has an older version than the one this manager was created with.
     *
     * @param db The database.
     * @param oldVersion The version of the database.
     * @param newVersion The version it is upgraded to.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Returns the database, opening it (again, after a close) when needed.
     *
     * @return The writable database.
     */
    protected SQLiteDatabase getDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void commitTransaction() {
        SQLiteDatabase db = getDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void rollbackTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Adds a DAO and attaches this manager to it.
     *
     * @param dao The DAO.
     */
    public void addDao(BaseDao<?> dao) {
        mDaoList.add(dao);
        dao.attachDatabaseManager(this);
    }

    /**
     * Detaches this manager from every DAO and removes them.
     */
    public void clearDaoList() {
        for (BaseDao<?> dao : mDaoList) {
            dao.detachDatabaseManager(this);
        }
        mDaoList.clear();
    }

    /**
     * Returns the added DAO of the given class.
     *
     * @param type The class of the DAO.
     * @return The DAO, or null if none of that class was added.
     */
    public <T extends BaseDao<?>> T getDao(Class<T> type) {
        for (BaseDao<?> dao : mDaoList) {
            if (type.isInstance(dao)) {
                return type.cast(dao);
            }
        }
        return null;
    }

    /**
     * Returns the converter of a field type.
     *
     * @param type The type of the field.
     * @return The converter, or null if the type has none.
     */
    public TypeConverter<?> getConverterForType(Class<?> type) {
        return sConverters.get(type);
    }

    /**
     * Runs a query on the database.
     *
     * @param query The query.
     * @return The cursor of the result, or null if the query failed.
     */
    public Cursor query(QueryBuilder query) {
        Cursor cursor;
        try {
            cursor = getDatabase().rawQuery(query.toString(), null);
        } catch (SQLException se) {
            Logger.log(TAG, "Query [" + query.toString() + "] failed.", se);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Inserts rows in the open database.
     *
     * @param builders The rows.
     * @return The row ids, one per builder in order, or an empty array if any insert failed.
     */
    public long[] insert(List<InsertBuilder> builders) {
        return insert(getDatabase(), builders.toArray(new InsertBuilder[builders.size()]));
    }

    /**
     * Updates rows in the open database.
     *
     * @param builders The updates.
     * @return The number of rows each builder changed, in order, or an empty array if any failed.
     */
    public int[] update(UpdateBuilder... builders) {
        return update(Arrays.asList(builders));
    }

    /**
     * Updates rows in the open database.
     *
     * @param builders The updates.
     * @return The number of rows each builder changed, in order, or an empty array if any failed.
     */
    public int[] update(List<UpdateBuilder> builders) {
        SQLiteDatabase db = getDatabase();
        int[] rowsAffected = new int[builders.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < rowsAffected.length; i++) {
                UpdateBuilder builder = builders.get(i);
                rowsAffected[i] = db.update(SqlUtils.escapeIdentifier(builder.getTable()), builder.getValues(),
                        toWhereClause(builder.getWhere()), null);
            }
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.log(TAG, "Updating rows failed.", se);
            rowsAffected = new int[0];
        } finally {
            db.endTransaction();
        }
        return rowsAffected;
    }

    /**
     * Deletes rows from the open database.
     *
     * @param builders The deletes.
     * @return The number of rows each builder deleted, in order, or an empty array if any failed.
     */
    public int[] delete(DeleteBuilder... builders) {
        return delete(Arrays.asList(builders));
    }

    /**
     * Deletes rows from the open database.
     *
     * @param builders The deletes.
     * @return The number of rows each builder deleted, in order, or an empty array if any failed.
     */
    public int[] delete(List<DeleteBuilder> builders) {
        int[] rowsAffected;
        try {
            rowsAffected = delete(getDatabase(), builders.toArray(new DeleteBuilder[builders.size()]));
        } catch (SQLException se) {
            Logger.log(TAG, "Deleting rows failed.", se);
            rowsAffected = new int[0];
        }
        return rowsAffected;
    }

    /**
     * Creates a table.
     *
     * @param db The database.
     * @param builder The table.
     * @return Whether the table was created.
     */
    protected boolean create(SQLiteDatabase db, TableBuilder builder) {
        boolean result = true;
        try {
            db.execSQL(builder.toString());
        } catch (SQLException se) {
            Logger.log(TAG, "Creating table [" + builder.toString() + "] failed.", se);
            result = false;
        }
        return result;
    }

    /**
     * Drops tables; a failure throws the {@link SQLException}.
     *
     * @param db The database.
     * @param droppers The tables.
     */
    protected void drop(SQLiteDatabase db, TableDropper... droppers) {
        for (TableDropper dropper : droppers) {
            db.execSQL(dropper.toString());
        }
    }

    /**
     * Inserts rows, all or none.
     *
     * @param db The database.
     * @param builders The rows.
     * @return The row ids, one per builder in order, or an empty array if any insert failed.
     */
    protected long[] insert(SQLiteDatabase db, InsertBuilder... builders) {
        long[] ids = new long[builders.length];
        db.beginTransaction();
        try {
            for (int i = 0; i < builders.length; i++) {
                InsertBuilder builder = builders[i];
                ids[i] = db.insertOrThrow(SqlUtils.escapeIdentifier(builder.getTable()), null, builder.getValues());
            }
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.log(TAG, "Inserting rows failed.", se);
            ids = new long[0];
        } finally {
            db.endTransaction();
        }
        return ids;
    }

    /**
     * Deletes rows, all or none; a failure throws the {@link SQLException}.
     *
     * @param db The database.
     * @param builders The deletes.
     * @return The number of rows each builder deleted, in order.
     */
    protected int[] delete(SQLiteDatabase db, DeleteBuilder... builders) {
        int[] rowsAffected = new int[builders.length];
        db.beginTransaction();
        try {
            for (int i = 0; i < builders.length; i++) {
                DeleteBuilder builder = builders[i];
                rowsAffected[i] = db.delete(SqlUtils.escapeIdentifier(builder.getTable()), toWhereClause(builder.getWhere()), null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowsAffected;
    }

    private static String toWhereClause(Criterion where) {
        return (where != null) ? where.toString() : null;
    }
}
