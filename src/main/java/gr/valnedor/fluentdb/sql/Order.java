package gr.valnedor.fluentdb.sql;

import android.text.TextUtils;

import gr.valnedor.fluentdb.sql.projections.Projection;

/**
 * One "ORDER BY" term. Without desc() no direction is written, so SQL's default ascending order
 * applies.
 */
public class Order {

    private String mColumn;
    private String mSorting;

    /**
     * Creates an ordering on the specified column.
     *
     * @param column name of the column to order by.
     * @return the {@link Order} object.
     */
    public static Order by(String column) {
        return new Order(column);
    }

    private Order(String column) {
        if (TextUtils.isEmpty(column))
            throw new NullPointerException("Argument [column] cannot be NULL or empty.");

        mColumn = column;
    }

    /**
     * Sets descending sort order.
     *
     * @return the {@link Order} object, to be used in chained calls.
     */
    public Order desc() {
        mSorting = "DESC";
        return this;
    }

    @Override
    public String toString() {
        StringBuilder expr = new StringBuilder();

        // The column is rendered through Projection, the same way as columns in the "SELECT" list.
        expr.append(Projection.column(mColumn).toString());

        if (mSorting != null)
            expr.append(" ").append(mSorting);

        return expr.toString();
    }
}
