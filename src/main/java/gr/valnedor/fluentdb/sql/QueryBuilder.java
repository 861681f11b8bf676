package gr.valnedor.fluentdb.sql;

import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the parts of a "SELECT" statement. select, from, join and orderBy add to what earlier
 * calls added, while where and limit replace earlier values.
 */
public class QueryBuilder {

    private List<Projection> mSelect;
    private List<From> mFrom;
    private List<Join> mJoin;
    private Criterion mWhere;
    private List<Order> mOrderBy;
    private boolean mIsDistinct;
    private int mLimit;
    private int mOffset;

    /**
     * Constructor.
     */
    public QueryBuilder() {
        mSelect = new ArrayList<Projection>();
        mFrom = new ArrayList<From>();
        mJoin = new ArrayList<Join>();
        mWhere = null;
        mOrderBy = new ArrayList<Order>();
        mIsDistinct = false;
        // -1 means no limit. Any other value, including 0, writes a "LIMIT" clause.
        mLimit = -1;
        mOffset = 0;
    }

    /**
     * Adds the specified {@code columns} to the "SELECT" clause of the "SELECT" query.
     *
     * @param columns names of the columns to be returned; NULL entries are skipped.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder select(String... columns) {
        if (columns == null)
            throw new NullPointerException("Argument [columns] cannot be NULL.");

        // Null column names leave null slots, which the Projection overload drops. The array
        // always has the same length as columns.
        Projection[] projections = new Projection[columns.length];

        for (int i = 0; i < columns.length; i++)
            if (columns[i] != null)
                projections[i] = Projection.column(columns[i]);

        return select(projections);
    }

    /**
     * Adds the specified {@code projections} to the "SELECT" clause of the "SELECT" query.
     *
     * @param projections an array of table columns to be returned by the table.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder select(Projection... projections) {
        if (CollectionUtils.isArrayEmpty(projections))
            throw new NullPointerException("Argument [projections] cannot be NULL, empty or consist of NULL objects only.");

        List<Projection> list = CollectionUtils.arrayToList(projections);
        // Strips every null entry. removeAll needs arrayToList to return a list that supports
        // removal.
        list.removeAll(Collections.singleton((Projection) null));
        mSelect.addAll(list);

        return this;
    }

    /**
     * Adds the specified tables to the "FROM" clause.
     *
     * @param tables names of the tables; NULL entries are skipped.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder from(String... tables) {
        if (tables == null)
            throw new NullPointerException("Argument [tables] cannot be NULL.");

        // Same pattern as select(String...): null names become null slots that the From overload
        // drops.
        From[] fromList = new From[tables.length];

        for (int i = 0; i < tables.length; i++)
            if (tables[i] != null)
                fromList[i] = From.table(tables[i]);

        return from(fromList);
    }

    /**
     * Adds the specified {@link From} parts to the "FROM" clause.
     *
     * @param fromList the parts of the "FROM" clause; NULL entries are skipped.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder from(From... fromList) {
        if (CollectionUtils.isArrayEmpty(fromList))
            throw new NullPointerException("Argument [fromList] cannot be NULL, empty or consist of NULL objects only.");

        List<From> list = CollectionUtils.arrayToList(fromList);
        list.removeAll(Collections.singleton((From) null));
        mFrom.addAll(list);

        return this;
    }

    /**
     * Adds the specified joins to the query.
     *
     * @param joinList the joins to add; NULL entries are skipped.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder join(Join... joinList) {
        if (CollectionUtils.isArrayEmpty(joinList))
            throw new NullPointerException("Argument [joinList] cannot be NULL, empty or consist of NULL objects only.");

        List<Join> list = CollectionUtils.arrayToList(joinList);
        list.removeAll(Collections.singleton((Join) null));
        mJoin.addAll(list);

        return this;
    }

    /**
     * Sets the condition of the "WHERE" clause.
     *
     * @param criterion the filtering condition.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder where(Criterion criterion) {
        mWhere = criterion;
        return this;
    }

    /**
     * Adds the specified orderings to the "ORDER BY" clause.
     *
     * @param orderList the orderings to add; NULL entries are skipped.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder orderBy(Order... orderList) {
        if (CollectionUtils.isArrayEmpty(orderList))
            throw new NullPointerException("Argument [orderList] cannot be NULL, empty or consist of NULL objects only.");

        List<Order> list = CollectionUtils.arrayToList(orderList);
        list.removeAll(Collections.singleton((Order) null));
        mOrderBy.addAll(list);

        return this;
    }

    /**
     * Limits the number of returned rows.
     *
     * @param limit maximum number of rows.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder limit(int limit) {
        // Also resets any earlier offset to 0.
        return limit(limit, 0);
    }

    /**
     * Limits the number of returned rows, skipping the first {@code offset} rows.
     *
     * @param limit  maximum number of rows.
     * @param offset number of rows to skip.
     * @return {@link QueryBuilder} object, to be used in chained method calls.
     */
    public QueryBuilder limit(int limit, int offset) {
        mLimit = limit;
        mOffset = offset;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        String separator;

        query.append("SELECT").append(" ");

        if (mIsDistinct)
            query.append("DISTINCT").append(" ");

        // With no projections added, the query selects every column.
        if (mSelect.isEmpty()) {
            query.append("*");
        } else {
            // Projections keep the order they were added in, separated by commas without spaces.
            separator = "";
            for (Projection select : mSelect) {
                query.append(separator).append(select.toString());
                separator = ",";
            }
        }

        query.append(" ").append("FROM").append(" ");

        separator = "";
        for (From from : mFrom) {
            query.append(separator).append(from.toString());
            separator = ",";
        }

        // Joins are separated by spaces, not commas, and follow all "FROM" entries, as in "FROM
        // a,b LEFT JOIN c ON (...)".
        if (!mJoin.isEmpty()) {
            separator = " ";
            for (Join join : mJoin) {
                query.append(separator).append(join.toString());
            }
        }

        if (mWhere != null) {
            query.append(" ").append("WHERE").append(" ").append(mWhere.toString());
        }

        // Terms keep the order they were added in; each later term only orders rows that tie on
        // the earlier ones.
        if (!mOrderBy.isEmpty()) {
            query.append(" ").append("ORDER BY").append(" ");
            separator = "";
            for (Order order : mOrderBy) {
                query.append(separator).append(order.toString());
                separator = ",";
            }
        }

        // The offset is written only together with a limit and only when non-zero. limit(10, 20)
        // gives " LIMIT 10 OFFSET 20", and limit(10) gives " LIMIT 10".
        if (mLimit != -1) {
            query.append(" ").append("LIMIT").append(" ").append(mLimit);

            if (mOffset != 0)
                query.append(" ").append("OFFSET").append(" ").append(mOffset);
        }

        return query.toString();
    }
}
