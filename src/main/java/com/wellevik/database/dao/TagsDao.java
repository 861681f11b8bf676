/*
 * Manages stored Tag rows, guarding most reads and bulk deletes with its own static LOCK. It
 * counts and queries tags by IsDeleted, IsSynced and Key, and reconciles local tags against a map
 * of server tags. cleanLocalTags, markAsSynced and markAsUnsynced open one transaction and call
 * update()/delete() per tag, so a single failure rolls back the whole batch and returns false.
 * Unlike SubscribedChannelsDao, no data-version bump appears in this class.
 */
package com.wellevik.database.dao;

import android.database.Cursor;

import com.wellevik.debug.Logger;
import com.wellevik.models.database.Tag;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TagsDao extends BaseDao<Tag> {


    /**
     * Fully qualified because the imported Tag is the database model, which would otherwise shadow
     * the debug Tag enum.
     */
    private static final com.wellevik.debug.Tag TAG = com.wellevik.debug.Tag.SYNC;
    /**
     * Shared by all TagsDao instances; separate from SubscribedChannelsDao's lock.
     */
    private static final Object LOCK = new Object();


    public TagsDao() {
        super(Tag.class);
    }


    public List<Tag> getActive() {
        QueryBuilder query = new QueryBuilder().from(getTableName()).where(Criterion.equals("IsDeleted", false));
        synchronized (LOCK) {
            return query(query);
        }
    }


    /**
     * Counts the rows not marked deleted. It runs outside LOCK through getDatabaseManager().
     */
    public int getActiveCount() {

        String totalAlias = "Count";
        QueryBuilder query = new QueryBuilder().select(Projection.count().as(totalAlias)).from(getTableName()).where(Criterion.equals("IsDeleted", false));
        Cursor cursor = getDatabaseManager().query(query);

        int total = 0;

        // A null cursor, an empty result or a missing alias column all yield 0; the cursor is
        // closed only when it is non-null.
        if (cursor == null) {
            Logger.w(TAG, "getActiveCount()'s query returned NULL cursor.");
        } else {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(totalAlias);
                if (index == -1) {
                    total = 0;
                } else {
                    total = cursor.getInt(index);
                }
            }
            cursor.close();
        }

        return total;
    }


    /**
     * Returns null both when no tag has this key and when several do; duplicates are logged as an
     * error.
     */
    public final Tag getByKey(String key) {

        Tag result = null;

        QueryBuilder query = new QueryBuilder().from(getTableName()).where(Criterion.equals("Key", key));
        synchronized (LOCK) {
            List<Tag> models = query(query);
            if (models.size() > 1) {
                Logger.e(TAG, "getByKey() returned multiple records [" + models.size() + "].");
            } else if (models.size() == 1) {
                result = models.get(0);
            }
        }

        return result;
    }


    public boolean cleanDeletedTags() {

        boolean result;

        // Physically removes soft-deleted tags; success requires the manager's result array to
        // have exactly one entry.
        DeleteBuilder deleteStmt = new DeleteBuilder(getTableName()).where(Criterion.equals("IsDeleted", true));

        synchronized (LOCK) {

            getWelleVikDatabaseManager().beginTransaction();
            try {

                int[] rowsDeleted = getWelleVikDatabaseManager().delete(deleteStmt);
                if (rowsDeleted.length != 1) {
                    throw new Exception("cleanDeletedTags() failed to execute delete statement.");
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
        // Counts tags with IsSynced false; a non-zero count yields true, while an empty result or
        // any exception yields false and is logged.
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

                result = false;

                Logger.log(TAG, "hasUnsyncedData()'s query failed.", ex);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return result;
    }


    public boolean cleanLocalTags(Map<String, String> serverTagsMap, List<Tag> localTags) {

        boolean result;

        // A null localTags throws before any transaction begins. Local tags that compare equal
        // collapse into one HashMap entry. The loop below then runs in map order, not list order.
        Map<Tag, Boolean> verificationMap = new HashMap<>(localTags.size());
        for (Tag localTag : localTags) {
            // Presence is decided by key alone; a null serverTagsMap with a non-empty localTags
            // throws here, before the transaction starts.
            boolean foundOnServer = serverTagsMap.containsKey(localTag.getKey());
            verificationMap.put(localTag, foundOnServer);
        }

        // One transaction covers every update and delete below, so an empty localTags commits
        // nothing and returns true.
        getWelleVikDatabaseManager().beginTransaction();
        try {

            for (Map.Entry<Tag, Boolean> entry : verificationMap.entrySet()) {

                boolean isPresentOnServer = entry.getValue();
                Tag tag = entry.getKey();

                // Example: server keys {a, b} and local tags a and c give a marked synced and
                // updated, and c deleted.
                if (isPresentOnServer) {

                    tag.setSynced(true);

                    boolean success = update(tag);
                    if (!success) {

                        String errorMsg = "Could not update Tag [" +
                                "Key=" + tag.getKey() + "].";

                        throw new IllegalStateException(errorMsg);
                    }

                } else {

                    // A tag missing from the server map is deleted outright rather than
                    // soft-deleted; any failed delete aborts and rolls back the whole
                    // reconciliation.
                    boolean success = delete(tag);
                    if (!success) {

                        String errorMsg = "Could not delete Tag [" +
                                "Key=" + tag.getKey() + "].";

                        throw new IllegalStateException(errorMsg);
                    }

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


    public boolean markAsSynced(List<Tag> tags) {

        boolean result;

        // Null is rejected before the transaction; an empty list commits an empty transaction and
        // returns true.
        if (tags == null) {
            throw new NullPointerException("Argument [tags] cannot be NULL.");
        }

        getWelleVikDatabaseManager().beginTransaction();
        try {

            for (Tag tag : tags) {

                // Set on the caller's object before saving, so it stays true in memory even if a
                // later tag fails and the batch rolls back.
                tag.setSynced(true);

                boolean success = update(tag);
                if (!success) {

                    String errorMsg = "Could not update Tag [" +
                            "Key=" + tag.getKey() + "].";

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

        // Resets every tag returned by getAll(), unlike SubscribedChannelsDao, which resets only
        // non-deleted channels.
        List<Tag> tags = getAll();

        getWelleVikDatabaseManager().beginTransaction();
        try {

            for (Tag tag : tags) {

                tag.setSynced(false);

                boolean success = update(tag);
                if (!success) {

                    String errorMsg = "Could not update Tag [" +
                            "Key=" + tag.getKey() + "].";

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
