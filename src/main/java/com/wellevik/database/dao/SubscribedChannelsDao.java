/*
 * Manages the stored SubscribedChannel rows through a static LOCK shared by every instance. Each
 * write (insert, update, delete, deleteAll) runs the base-class write and then
 * DataVersionDao.updateSubscribedChannelsVersion() in one transaction under that lock, so a row
 * change never commits without the version bump. Reads filter on IsDeleted, and getSubscribed()
 * joins against ApplicationChannels by name. Cleanup methods physically delete rows that are
 * soft-deleted or whose name has no application channel. markAsSynced/markAsUnsynced set the
 * IsSynced flag by calling update() once per row inside an outer transaction.
 */
package com.wellevik.database.dao;

import android.database.Cursor;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.Join;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

public final class SubscribedChannelsDao extends BaseDao<SubscribedChannel> {


    private static final Tag TAG = Tag.SYNC;
    /**
     * Static, so every SubscribedChannelsDao instance in the process serializes on this one
     * monitor; TagsDao has its own lock, so the two DAOs do not block each other.
     */
    private static final Object LOCK = new Object();


    public SubscribedChannelsDao() {
        super(SubscribedChannel.class);
    }


    @Override
    public boolean insert(SubscribedChannel... models) {
        // Delegates to the list overload, so the null check, the empty-list shortcut and the
        // single version bump happen once per call.
        return insert(CollectionUtils.arrayToList(models));
    }


    @Override
    public boolean insert(List<SubscribedChannel> models) {

        boolean result;

        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        // An empty list returns true without opening a transaction or touching the data version.
        if (models.isEmpty()) {
            result = true;
        } else {

            synchronized (LOCK) {

                getWelleVikDatabaseManager().beginTransaction();
                try {

                    // A false result from the base insert is turned into an exception so that the
                    // single catch block handles rollback for both failure paths; failures are not
                    // logged here.
                    boolean success = super.insert(models);
                    if (!success) {
                        throw new Exception("Could not insert SubscribedChannels.");
                    }

                    DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                    // Runs inside the same transaction as the row insert, so if the version bump
                    // fails the inserted rows are rolled back too and the call returns false.
                    success = dataVersionDao.updateSubscribedChannelsVersion();
                    if (!success) {
                        throw new Exception("Could not update DataVersion.");
                    }

                    getWelleVikDatabaseManager().commitTransaction();

                    result = true;

                } catch (Exception ex) {
                    getWelleVikDatabaseManager().rollbackTransaction();
                    result = false;
                }
            }

        }

        return result;
    }


    @Override
    public boolean update(SubscribedChannel... models) {
        return update(CollectionUtils.arrayToList(models));
    }


    @Override
    public boolean update(List<SubscribedChannel> models) {

        boolean result;

        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        // Same contract as insert: null throws, empty returns true with no database work,
        // otherwise the row updates and the version bump commit or roll back together.
        if (models.isEmpty()) {
            result = true;
        } else {

            synchronized (LOCK) {

                getWelleVikDatabaseManager().beginTransaction();
                try {

                    boolean success = super.update(models);
                    if (!success) {
                        throw new Exception("Could not update SubscribedChannel.");
                    }

                    DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                    success = dataVersionDao.updateSubscribedChannelsVersion();
                    if (!success) {
                        throw new Exception("Could not update DataVersion.");
                    }

                    getWelleVikDatabaseManager().commitTransaction();

                    result = true;

                } catch (Exception ex) {
                    getWelleVikDatabaseManager().rollbackTransaction();
                    result = false;
                }
            }
        }

        return result;
    }


    @Override
    public boolean delete(SubscribedChannel... models) {
        return delete(CollectionUtils.arrayToList(models));
    }


    @Override
    public boolean delete(List<SubscribedChannel> models) {

        boolean result;

        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        // Same contract as insert: an empty list skips the transaction and leaves the data version
        // unchanged.
        if (models.isEmpty()) {
            result = true;
        } else {

            synchronized (LOCK) {

                getWelleVikDatabaseManager().beginTransaction();
                try {

                    boolean success = super.delete(models);
                    if (!success) {
                        throw new Exception("Could not delete SubscribedChannel.");
                    }

                    DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                    success = dataVersionDao.updateSubscribedChannelsVersion();
                    if (!success) {
                        throw new Exception("Could not update DataVersion.");
                    }

                    getWelleVikDatabaseManager().commitTransaction();

                    result = true;

                } catch (Exception ex) {
                    getWelleVikDatabaseManager().rollbackTransaction();
                    result = false;
                }
            }

        }

        return result;
    }


    @Override
    public boolean deleteAll() {

        boolean result;

        // There is no empty shortcut here, so the version is bumped whenever the base deleteAll
        // reports success, even if the table held no rows.
        synchronized (LOCK) {

            getWelleVikDatabaseManager().beginTransaction();
            try {

                boolean success = super.deleteAll();
                if (!success) {
                    throw new Exception("Could not delete all SubscribedChannels.");
                }

                DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                success = dataVersionDao.updateSubscribedChannelsVersion();
                if (!success) {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();

                result = true;

            } catch (Exception ex) {
                getWelleVikDatabaseManager().rollbackTransaction();
                result = false;
            }
        }

        return result;
    }
    
    
    public List<SubscribedChannel> getActive() {
        // Soft-deleted rows (IsDeleted true) are excluded; the query runs under LOCK.
        QueryBuilder query = new QueryBuilder().from(getTableName()).where(Criterion.equals("IsDeleted", false));
        synchronized (LOCK) {
            return query(query);
        }
    }


    /**
     * Returns null when no row has this name and also when more than one does; the multiple-match
     * case is only logged as an error.
     */
    public final SubscribedChannel getByName(String name) {

        SubscribedChannel result = null;

        QueryBuilder query = new QueryBuilder().from(getTableName()).where(Criterion.equals("Name", name));
        synchronized (LOCK) {
            List<SubscribedChannel> models = query(query);
            if (models.size() > 1) {
                Logger.e(TAG, "getByName() returned multiple records [" + models.size() + "].");
            } else if (models.size() == 1) {
                result = models.get(0);
            }
        }

        return result;
    }


    public List<SubscribedChannel> getSubscribed() {

        // The left join keeps every non-deleted subscribed channel even without a matching
        // application channel; ID and Name are qualified and aliased so the result columns carry
        // the plain names. A name matching two application channel rows would yield that channel
        // twice.
        QueryBuilder query = new QueryBuilder()
                .select(Projection.column("SubscribedChannels.ID").as("ID"),
                        Projection.column("SubscribedChannels.Name").as("Name"),
                        Projection.column("IsSynced"),
                        Projection.column("IsDeleted"))
                .from("SubscribedChannels")
                .join(Join.leftJoin("ApplicationChannels").on(Criterion.equalColumns("ApplicationChannels.Name", "SubscribedChannels.Name")))
                .where(Criterion.equals("IsDeleted", false));

        synchronized (LOCK) {
            return query(query);
        }
    }


    public boolean cleanInvalidChannels() {

        boolean result;

        // Removes subscribed channels whose name is not among the application channels.
        DeleteBuilder deleteStmt = new DeleteBuilder(getTableName()).where(Criterion.notIn("Name", new QueryBuilder().select("Name").from("ApplicationChannels")));

        synchronized (LOCK) {

            getWelleVikDatabaseManager().beginTransaction();
            try {

                // The manager returns an int array; anything other than exactly one entry is
                // treated as a failed statement and rolled back.
                int[] rowsDeleted = getWelleVikDatabaseManager().delete(deleteStmt);
                if (rowsDeleted.length != 1) {
                    throw new IllegalStateException("cleanInvalidChannels() failed to execute delete statement.");
                }

                getWelleVikDatabaseManager().commitTransaction();

                result = true;

            } catch (Exception ex) {
                getWelleVikDatabaseManager().rollbackTransaction();
                Logger.log(TAG, ex);
                result = false;
            }
        }

        return result;
    }


    public boolean cleanDeletedChannels() {

        boolean result;

        // Physically removes rows already marked IsDeleted; unlike the overridden write methods,
        // this does not bump the data version.
        DeleteBuilder deleteStmt = new DeleteBuilder(getTableName()).where(Criterion.equals("IsDeleted", true));

        synchronized (LOCK) {

            getWelleVikDatabaseManager().beginTransaction();
            try {

                int[] rowsDeleted = getWelleVikDatabaseManager().delete(deleteStmt);
                if (rowsDeleted.length != 1) {
                    throw new Exception("cleanDeletedChannels() failed to execute delete statement.");
                }

                getWelleVikDatabaseManager().commitTransaction();

                result = true;

            } catch (Exception ex) {
                getWelleVikDatabaseManager().rollbackTransaction();
                Logger.log(TAG, ex);
                result = false;
            }
        }

        return result;
    }


    public boolean hasUnsyncedData() {

        boolean result;

        String totalAlias = "Total";
        // Counts rows with IsSynced false; for example 3 unsynced rows gives Total 3 and a true
        // result, 0 gives false.
        QueryBuilder query = new QueryBuilder().select(Projection.count().as(totalAlias)).from(getTableName()).where(Criterion.equals("IsSynced", false));

        synchronized (LOCK) {

            Cursor cursor = null;

            try {
                cursor = getWelleVikDatabaseManager().query(query);
                if (cursor.moveToFirst()) {
                    int totalUnsyncedRecords = cursor.getInt(cursor.getColumnIndex(totalAlias));
                    result = !(totalUnsyncedRecords == 0);
                } else {
                    throw new IllegalStateException("Query returned with empty set.");
                }
            } catch (Exception ex) {

                // Any failure, including an empty result set, reports false, meaning "nothing
                // unsynced", and is logged.
                result = false;

                Logger.log(TAG, "hasUnsyncedData()'s query failed.", ex);

            } finally {
                // Closed in finally so the cursor is released on both the success and the
                // exception paths.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return result;
    }


    public boolean markAsSynced(List<SubscribedChannel> subscribedChannels) {

        boolean result;

        if (subscribedChannels == null) {
            throw new NullPointerException("Argument [subscribedChannels] cannot be NULL.");
        }

        // This outer transaction is not taken under LOCK; each update() call below takes LOCK,
        // opens its own transaction and bumps the data version, so 3 channels mean 3 version
        // bumps.
        getWelleVikDatabaseManager().beginTransaction();
        try {

            for (SubscribedChannel subscribedChannel : subscribedChannels) {

                // The flag is changed on the caller's object before saving; after a rollback the
                // in-memory models still report synced.
                subscribedChannel.setSynced(true);

                boolean success = update(subscribedChannel);
                if (!success) {

                    String errorMsg = "Could not update SubscribedChannel [" +
                            "Name=" + subscribedChannel.getName() + "].";

                    throw new IllegalStateException(errorMsg);
                }
            }

            getWelleVikDatabaseManager().commitTransaction();

            result = true;

        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            Logger.log(TAG, ex);
            result = false;
        }

        return result;
    }


    public boolean markAsUnsynced() {

        boolean result;

        // Only non-deleted channels from getSubscribed() are reset; a null list is not guarded and
        // would fail outside the try.
        List<SubscribedChannel> subscribedChannels = getSubscribed();

        getWelleVikDatabaseManager().beginTransaction();
        try {

            for (SubscribedChannel subscribedChannel : subscribedChannels) {

                subscribedChannel.setSynced(false);

                boolean success = update(subscribedChannel);
                if (!success) {

                    String errorMsg = "Could not update SubscribedChannel [" +
                            "Name=" + subscribedChannel.getName() + "].";

                    throw new IllegalStateException(errorMsg);
                }
            }

            getWelleVikDatabaseManager().commitTransaction();

            result = true;

        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            Logger.log(TAG, ex);
            result = false;
        }

        return result;
    }

}
