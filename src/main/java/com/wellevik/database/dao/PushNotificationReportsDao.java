/*
 * Stores push notification reports and stamps each write batch with a random change id. A caller
 * can claim all current rows with getAllAndSetChangeId and later remove them with
 * deleteWithChangeId. A row rewritten in between by insert or update gets a fresh change id, so
 * that delete no longer matches it. All multi-step writes run in a transaction that is rolled back
 * on any exception, and they report failure as false instead of throwing.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * insert, update, delete and deleteAll also bump the reports data version in the same transaction,
 * so either both change or neither does.
 */
public final class PushNotificationReportsDao extends BaseDao<PushNotificationReport> {

    private static final Tag TAG = Tag.SYNC;

    public PushNotificationReportsDao() {
        super(PushNotificationReport.class);
    }


    @Override
    public boolean insert(PushNotificationReport... entities){
        // Routes varargs calls through the list overload, so they also get the change id and the
        // data version bump.
        return insert(CollectionUtils.arrayToList(entities));
    }

    @Override
    public boolean insert(List<PushNotificationReport> entities) {
        if (entities == null)
        {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        boolean success = true;
        // An empty list returns true at once, with no transaction and no data version bump.
        if (!entities.isEmpty())
        {
            getWelleVikDatabaseManager().beginTransaction();
            try
            {
                // One change id is shared by every entity in this batch. Null elements are skipped
                // here but still passed to super.insert.
                String changeId = generateChangeId();

                for (PushNotificationReport entity : entities)
                {
                    if (entity != null)
                    {
                        entity.setChangeId(changeId);
                    }
                }

                boolean inserted = super.insert(entities);
                if (!inserted)
                {
                    // Thrown only to reach the catch block, which rolls back and returns false.
                    // The entities keep the new change id in memory even after a rollback.
                    throw new Exception("Could not insert PushNotificationReports.");
                }

                DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                boolean dataVersionUpdateSuccess = dataVersionDao.updatePushNotificationReportsVersion();
                if (!dataVersionUpdateSuccess)
                {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
            }
            catch (Exception e)
            {
                getWelleVikDatabaseManager().rollbackTransaction();
                success = false;
            }
        }

        return success;
    }


    @Override
    public boolean update(PushNotificationReport... entities)
    {
        return update(CollectionUtils.arrayToList(entities));
    }

    @Override
    public boolean update(List<PushNotificationReport> entities)
    {
        if (entities == null)
        {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        boolean success = true;
        if (!entities.isEmpty())
        {
            getWelleVikDatabaseManager().beginTransaction();
            try
            {
                // Each update gets a fresh id. This makes a row edited after getAllAndSetChangeId
                // stop matching the id given to deleteWithChangeId.
                String changeId = generateChangeId();
                for (PushNotificationReport entity : entities)
                {
                    if (entity != null)
                    {
                        entity.setChangeId(changeId);
                    }
                }


                boolean updated = super.update(entities);
                if (!updated)
                {
                    throw new Exception("Could not update PushNotificationReport.");
                }

                DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                boolean dataVersionUpdateSuccess = dataVersionDao.updatePushNotificationReportsVersion();
                if (!dataVersionUpdateSuccess)
                {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
            }
            catch (Exception e)
            {
                getWelleVikDatabaseManager().rollbackTransaction();
                success = false;
            }
        }

        return success;
    }


    @Override
    public boolean delete(PushNotificationReport... entities)
    {
        return delete(CollectionUtils.arrayToList(entities));
    }

    @Override
    public boolean delete(List<PushNotificationReport> entities)
    {
        if (entities == null)
        {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        boolean success = true;
        if (!entities.isEmpty())
        {
            getWelleVikDatabaseManager().beginTransaction();
            try
            {
                // Deletes do not stamp a change id, because the rows are gone.
                boolean deleted = super.delete(entities);
                if (!deleted)
                {
                    throw new Exception("Could not delete PushNotificationReport(s).");
                }

                DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
                boolean dataVersionUpdateSuccess = dataVersionDao.updatePushNotificationReportsVersion();
                if (!dataVersionUpdateSuccess)
                {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
            }
            catch(Exception e)
            {
                getWelleVikDatabaseManager().rollbackTransaction();
                success = false;
            }
        }

        return success;
    }


    @Override
    public boolean deleteAll()
    {
        boolean success;
        // Unlike the list overloads, this always opens a transaction and bumps the data version,
        // even when the table is already empty.
        getWelleVikDatabaseManager().beginTransaction();
        try
        {
            boolean allDeleted = super.deleteAll();
            if (!allDeleted)
            {
                throw new Exception("Could not delete all PushNotificationReports.");
            }

            DataVersionDao dataVersionDao = getWelleVikDatabaseManager().getDataVersionDao();
            boolean dataVersionUpdateSuccess = dataVersionDao.updatePushNotificationReportsVersion();
            if (!dataVersionUpdateSuccess)
            {
                throw new Exception("Could not update DataVersion.");
            }

            getWelleVikDatabaseManager().commitTransaction();
            success = true;
        }
        catch (Exception e)
        {
            getWelleVikDatabaseManager().rollbackTransaction();
            success = false;
        }
        return success;
    }




    public PushNotificationReport getBySendingKey(String sendingKey)
    {
        // Several rows may share a sending key. Sorting by ID descending makes the most recently
        // inserted one win. Null is returned when none match.
        QueryBuilder qb = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(
                        "SendingKey",
                        sendingKey))
                .orderBy(Order.by("ID").desc());
        List<PushNotificationReport> results = query(qb);

        PushNotificationReport report = null;
        if (results.size() > 0)
        {
            report = results.get(0);
        }
        return report;
    }


    public List<PushNotificationReport> getAllAndSetChangeId(String changeId)
    {
        // The returned entities keep the change id they were read with. Only the table rows get
        // the new one.
        List<PushNotificationReport> results = getAll();
        if (!results.isEmpty())
        {
            getWelleVikDatabaseManager().beginTransaction();
            try
            {
                List<Projection> ids = new ArrayList<Projection>();
                for (PushNotificationReport result : results)
                {
                    ids.add(Projection.literal(result.getId()));
                }

                // For example, rows with IDs 4, 7 and 9 produce one update over those three IDs.
                // The check below then expects the result [3].
                UpdateBuilder stmt = new UpdateBuilder(getTableName())
                        .where(Criterion.in("ID", ids))
                        .put("ChangeId", changeId);
                int[] affectedRows = getWelleVikDatabaseManager().update(stmt);
                // If a row was removed between getAll and this update, the count differs. The
                // whole update is then rolled back and an empty list is returned.
                if (!(affectedRows.length == 1 && affectedRows[0] == results.size()))
                {
                    throw new IllegalStateException("Could not update ChangeId of reports.");
                }

                getWelleVikDatabaseManager().commitTransaction();
            }
            catch (Exception ex)
            {
                Logger.log(TAG, "getAllAndSetChangeId() query failed.", ex);
                getWelleVikDatabaseManager().rollbackTransaction();
                results = new ArrayList<PushNotificationReport>();
            }
        }

        return results;
    }

    public boolean deleteWithChangeId(List<PushNotificationReport> entities, String changeId)
    {
        boolean success = true;

        List<Projection> ids = new ArrayList<Projection>();
        for (PushNotificationReport entity : entities)
        {
            ids.add(Projection.literal(entity.getId()));
        }

        // A row must match both its ID and the given change id. A row updated after being claimed
        // carries a newer id and is left in place.
        DeleteBuilder stmt = new DeleteBuilder(getTableName())
                .where(Criterion.and(
                        Criterion.equals("ChangeId", changeId),
                        Criterion.in("ID", ids)
                ));

        getWelleVikDatabaseManager().beginTransaction();
        try
        {
            int[] affectedRows = getWelleVikDatabaseManager().delete(stmt);
            // Only checks that one statement ran. A smaller number of deleted rows still counts as
            // success.
            if (!(affectedRows.length == 1))
            {
                String msg = "Could not delete reports with ChangeId ["+ changeId +"].";
                throw new IllegalStateException(msg);
            }

            getWelleVikDatabaseManager().commitTransaction();
        }
        catch (Exception ex)
        {
            getWelleVikDatabaseManager().rollbackTransaction();
            success = false;
        }

        return success;
    }


    public String generateChangeId()
    {
        // A random UUID in its 36-character string form. Each call gives a new batch id.
        return UUID.randomUUID().toString();
    }

}
