/*
 * Reads and replaces POI rows. Single lookups go by key and pages by a 1-based inclusive range.
 * replace swaps the whole table for a new list inside one transaction.
 */
package com.wellevik.database.dao;

import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.Poi;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.List;

public final class PoisDao
    extends BaseDao<Poi>
{

    private static final Tag TAG = Tag.SYNC;

    public PoisDao()
    {
        super(Poi.class);
    }

    public final Poi getByPoiKey(String poiKey)
    {
        // TextUtils.isEmpty covers both null and "", and both are reported as a
        // NullPointerException.
        if (TextUtils.isEmpty(poiKey))
        {
            throw new NullPointerException("Argument [poiKey] cannot be NULL or empty.");
        }

        Poi result = null;
        QueryBuilder qb = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(
                        "PoiKey",
                        poiKey));
        List<Poi> latestPoiItems = query(qb);
        // More than one matching row is logged and gives null, the same result as no match.
        if (latestPoiItems.size() > 1)
        {
            Logger.e(TAG, "getByPoiKey() returned multiple records ["
                    + latestPoiItems.size() +"].");
        }
        else if (latestPoiItems.size() == 1)
        {
            result = latestPoiItems.get(0);
        }

        return result;
    }

    @Override
    public List<Poi> getByRange(int first, int last)
    {
        // first is 1-based and the range is inclusive. For first=3 and last=5, the limit is 3 and
        // the offset is 2, giving rows 3 to 5. When first is 0 or less, only one row at offset 0
        // is returned and last is ignored.
        int logicalLimit = 1;
        if (first > 0)
        {
            logicalLimit = last - first + 1;
        }
        int logicalOffset = (first > 0) ? (first - 1) : 0;

        QueryBuilder qb = new QueryBuilder()
                .from(getTableName())
                .limit(logicalLimit, logicalOffset);
        return query(qb);
    }

    public boolean replace(List<Poi> pois)
    {
        if (pois == null)
        {
            throw new NullPointerException("Argument [pois] cannot be NULL.");
        }

        boolean success;
        // Delete and insert share one transaction. If either one fails, the rollback restores the
        // previous POIs, so the table is never left empty halfway through.
        getWelleVikDatabaseManager().beginTransaction();
        try
        {
            boolean currentItemsDeleted = deleteAll();
            if (!currentItemsDeleted)
            {
                throw new IllegalStateException("Could not delete previous POIs.");
            }

            boolean newItemsInserted = insert(pois);
            if (!newItemsInserted)
            {
                throw new IllegalStateException("Could not insert new POI.");
            }

            getWelleVikDatabaseManager().commitTransaction();
            success = true;
        }
        catch (Exception ex)
        {
            Logger.log(TAG, "Could not replace POIs.", ex);
            getWelleVikDatabaseManager().rollbackTransaction();
            success = false;
        }

        return success;
    }

}
