/*
 * Returns one page of SDK log rows of a single log type, newest first by ID. from and to are
 * 1-based and inclusive.
 */
package com.wellevik.database.dao;

import com.wellevik.models.database.SdkLog;

import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.List;

public final class SdkLogsDao extends BaseDao<SdkLog> {

    private static final String TAG = SdkLogsDao.class.getSimpleName();

    public SdkLogsDao() {
        super(SdkLog.class);
    }


    public List<SdkLog> getLogsByRange(long logTypeId, int from, int to)
    {
        // When from is 0, the first `to` rows are returned. For example, from=11 and to=20 give a
        // limit of 10 and an offset of 10, which is rows 11 to 20.
        int logicalLimit = to;
        if (from != 0)
        {
            logicalLimit = to - from + 1;
        }
        int logicalOffset = (from != 0) ? (from - 1) : 0;

        QueryBuilder qb = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(
                        "LogTypeId",
                        logTypeId))
                .orderBy(Order.by("ID").desc())
                .limit(logicalLimit, logicalOffset);
        return query(qb);
    }


}
