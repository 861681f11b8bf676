package gr.valnedor.fluentdb.sql;

import android.text.TextUtils;

import gr.valnedor.fluentdb.sql.criteria.Criterion;

/**
 * Builds a "DELETE FROM" statement as text. The table name is fixed at construction, and the
 * filter may be replaced any time before toString().
 */
public class DeleteBuilder {

    private String mTable;

    private Criterion mWhere;

    /**
     * Constructor.
     *
     * @param tableName name of the table the "DELETE" query will be executed.
     */
    public DeleteBuilder(String tableName) {
        // An empty name is rejected with the same exception as null, so mTable is never null or
        // empty afterwards.
        if (TextUtils.isEmpty(tableName))
            throw new NullPointerException("Argument [tableName] cannot be NULL or empty.");

        mTable = tableName;
    }

    /**
     * Restricts the "DELETE" query to a specific range of values as defined by {@code criterion}.
     *
     * @param criterion holds the rules that will filter data of the table in which
     *                  the "DELETE" query will be applied.
     * @return the {@link DeleteBuilder} object, to be used in chained calls.
     */
    public DeleteBuilder where(Criterion criterion) {
        // Passing null removes the filter, so the statement deletes every row of the table.
        mWhere = criterion;
        return this;
    }

    /**
     * Returns the name of the table in which the "DELETE" query will be applied.
     *
     * @return the name of the table in which the "DELETE" query will be applied.
     */
    public String getTable() {
        return mTable;
    }

    /**
     * Returns the {@link Criterion} restricting the "DELETE" query.
     *
     * @return the {@link Criterion} of the "WHERE" clause, or {@code null} if none was set.
     */
    public Criterion getWhere() {
        return mWhere;
    }

    @Override
    public String toString() {
        StringBuilder deleteStmt = new StringBuilder();

        deleteStmt.append("DELETE").append(" ").append("FROM").append(" ");
        // Goes through From so the table name is escaped the same way as in the other builders.
        deleteStmt.append(From.table(mTable).toString());

        if (mWhere != null)
            deleteStmt.append(" ").append("WHERE").append(" ").append(mWhere.toString());

        return deleteStmt.toString();
    }
}
