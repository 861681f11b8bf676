/*
 * Reads push notifications newest first, a page at a time, and counts opened and unopened ones.
 * Each count runs a COUNT query through a cursor that is always closed. A failed count, or one
 * with no rows, is logged and reported as 0.
 */
package com.wellevik.database.dao;

import android.database.Cursor;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.PushNotification;

import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

public final class PushNotificationsDao
    extends BaseDao<PushNotification>
{

    private static final Tag TAG = Tag.PUSH;

    public PushNotificationsDao()
    {
        super(PushNotification.class);
    }


    @Override
    public List<PushNotification> getByRange(int first, int last)
    {

        // first is 1-based and the range is inclusive. For first=1 and last=10, the limit is 10
        // and the offset is 0, which gives the ten rows with the highest IDs. When first is 0 or
        // less, only the newest row is returned.
        int logicalLimit = 1;
        if (first > 0)
        {
            logicalLimit = last - first + 1;
        }
        int logicalOffset = (first > 0) ? (first - 1) : 0;

        QueryBuilder qb = new QueryBuilder()
                .from(getTableName())
                .orderBy(Order.by("ID").desc())
                .limit(logicalLimit, logicalOffset);
        return query(qb);
    }


    public int getOpenedCount()
    {
        final String alias = "Total";

        // The count is aliased "Total" so that its column can be looked up by name below.
        QueryBuilder qb = new QueryBuilder()
                .select(Projection.count().as(alias))
                .from(getTableName())
                .where(Criterion.equals(
                        "IsOpened",
                        true));

        Cursor cursor = null;
        int result;
        try
        {
            cursor = getWelleVikDatabaseManager().query(qb);
            // A COUNT query normally returns one row. This guard turns an empty cursor into the 0
            // fallback instead of a failed read.
            if (!cursor.moveToFirst())
            {
                throw new IllegalStateException("Query returned with empty set.");
            }

            result = cursor.getInt(cursor.getColumnIndex(alias));
        }
        catch (Exception ex)
        {
            Logger.log(TAG, "getOpenedCount()'s query failed.", ex);
            // 0 here cannot be told apart from a real count of zero.
            result = 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    public int getUnopenedCount()
    {
        final String alias = "Total";

        // Same as getOpenedCount, but it counts rows whose IsOpened is false.
        QueryBuilder qb = new QueryBuilder()
                .select(Projection.count().as(alias))
                .from(getTableName())
                .where(Criterion.equals(
                        "IsOpened",
                        false));

        Cursor cursor = null;
        int result;
        try
        {
            cursor = getWelleVikDatabaseManager().query(qb);
            if (!cursor.moveToFirst())
            {
                throw new IllegalStateException("Query returned with empty set.");
            }

            result = cursor.getInt(cursor.getColumnIndex(alias));
        }
        catch (Exception ex)
        {
            Logger.log(TAG, "getUnopenedCount()'s query failed.", ex);
            result = 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }


}
