/*
 * Renders the source part of a statement: a table name or a parenthesized subquery, then an
 * optional alias. The other builders embed it through toString. The factory sets only the table
 * name, and rendering branches on mType.
 */
package gr.valnedor.fluentdb.sql;

import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

public class From {

    private enum Type {
        TABLE, SUB_QUERY
    }

    private Type mType = Type.TABLE;
    private String mTable;
    private QueryBuilder mSubQuery;
    private String mAlias;

    /**
     * Create a {@link From} object.
     *
     * @param table table name.
     * @return the {@link From} object.
     */
    public static From table(String table) {
        return new From(table);
    }

    private From(String table) {
        mTable = table;
    }

    /**
     * The name goes through SqlUtils.escapeIdentifier, so callers pass it raw.
     */
    private StringBuilder buildTable() {
        StringBuilder expr = new StringBuilder();

        expr.append(SqlUtils.escapeIdentifier(mTable));

        return expr;
    }

    private StringBuilder buildSubQuery() {
        StringBuilder expr = new StringBuilder();

        expr.append("(").append(mSubQuery.toString()).append(")");

        return expr;
    }

    /**
     * Null and "" both count as no alias, so neither produces an " AS " part.
     */
    private boolean hasAlias() {
        return !TextUtils.isEmpty(mAlias);
    }

    private void appendAlias(StringBuilder expr) {
        expr.append(" ").append("AS").append(" ").append(SqlUtils.escapeIdentifier(mAlias));
    }

    @Override
    public String toString() {
        StringBuilder expr;

        switch (mType) {
            case TABLE:
                expr = buildTable();
                break;
            case SUB_QUERY:
                expr = buildSubQuery();
                break;
            default:
                expr = new StringBuilder();
                break;
        }

        // The alias is appended after either branch, so a subquery would render as "(...) AS
        // alias".
        if (hasAlias())
            appendAlias(expr);

        return expr.toString();
    }
}
