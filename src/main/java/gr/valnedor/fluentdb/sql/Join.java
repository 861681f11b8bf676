package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.sql.criteria.Criterion;

/**
 * One join clause, rendered after the whole "FROM" list with a single space before it.
 */
public class Join {

    private String mOperator;
    private From mFrom;
    private Criterion mCriterion;

    /**
     * Creates a "LEFT JOIN" on the specified table.
     *
     * @param table name of the joined table.
     * @return the {@link Join} object.
     */
    public static Join leftJoin(String table) {
        return new Join("LEFT JOIN", From.table(table));
    }

    private Join(String operator, From from) {
        mOperator = operator;
        mFrom = from;
    }

    /**
     * Sets the condition of the "ON" clause.
     *
     * @param criterion the join condition.
     * @return the {@link Join} object, to be used in chained calls.
     */
    public Join on(Criterion criterion) {
        mCriterion = criterion;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder expr = new StringBuilder();

        expr.append(mOperator).append(" ").append(mFrom.toString());

        // Without on() no "ON" clause is written. The condition is wrapped in parentheses, as in
        // "LEFT JOIN t ON (cond)".
        if (mCriterion != null)
            expr.append(" ").append("ON").append(" (").append(mCriterion.toString()).append(")");

        return expr.toString();
    }
}
