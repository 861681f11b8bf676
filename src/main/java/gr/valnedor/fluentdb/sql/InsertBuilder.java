/*
 * Builds the text of an INSERT INTO statement for one table from column values gathered in a
 * ContentValues. The put methods and putAll write into that map and set rendering to the VALUES
 * form. toString then writes the escaped table, and appendValues turns the map into a column list
 * and a matching value list.
 */
package gr.valnedor.fluentdb.sql;

import android.content.ContentValues;
import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

import java.util.Map;

public class InsertBuilder {

    private enum Type {
        VALUES, SUB_QUERY
    }

    private Type mType = Type.VALUES;

    private String mTable;

    private ContentValues mContentValues;

    private QueryBuilder mSubQuery;

    /**
     * Constructor.
     *
     * @param tableName name of the table the "INSERT" query will be executed.
     */
    public InsertBuilder(String tableName) {
        if (TextUtils.isEmpty(tableName))
            throw new NullPointerException("Argument [tableName] cannot be NULL or empty.");

        mTable = tableName;
        mContentValues = new ContentValues();
    }

    /**
     * A later put on the same column replaces the earlier value, as ContentValues is keyed by
     * column name.
     */
    public InsertBuilder put(String columnName, String value) {
        mType = Type.VALUES;
        mContentValues.put(columnName, value);

        return this;
    }

    public InsertBuilder put(String columnName, Long value) {
        mType = Type.VALUES;
        mContentValues.put(columnName, value);

        return this;
    }

    public InsertBuilder putAll(ContentValues values) {
        mType = Type.VALUES;
        mContentValues.putAll(values);

        return this;
    }

    public String getTable() {
        return mTable;
    }

    public ContentValues getValues() {
        return mContentValues;
    }

    private void appendValues(StringBuilder insertStmt) {
        StringBuilder columnPart = new StringBuilder();
        StringBuilder valuesPart = new StringBuilder();

        String separator = "";

        // Columns and values are filled in the same pass, so the nth column always lines up with
        // the nth value. For example, put("a","x") then put("n",5L) gives (A,N) VALUES (X,5),
        // where A, N and X are the escaped forms, in the map's iteration order.
        for (Map.Entry<String, Object> contentValue : mContentValues.valueSet()) {
            String key = contentValue.getKey();
            Object value = contentValue.getValue();

            columnPart.append(separator).append(SqlUtils.escapeIdentifier(key));

            // Only String values are quoted through escapeLiteral. Numbers and null go in as their
            // text, so a null value reaches the statement as null.
            if (value instanceof String)
                valuesPart.append(separator).append(SqlUtils.escapeLiteral((String) value));
            else
                valuesPart.append(separator).append(value);

            separator = ",";
        }

        // With no values put, this yields "() VALUES ()".
        insertStmt.append("(").append(columnPart.toString()).append(") ");
        insertStmt.append("VALUES (").append(valuesPart.toString()).append(")");
    }

    private void appendSubQuery(StringBuilder insertStmt) {
        insertStmt.append("(").append(mSubQuery.toString()).append(")");
    }

    @Override
    public String toString() {
        StringBuilder insertStmt = new StringBuilder();

        insertStmt.append("INSERT").append(" ").append("INTO").append(" ");
        insertStmt.append(From.table(mTable)).append(" ");

        switch (mType) {
            case VALUES:
                appendValues(insertStmt);
                break;
            case SUB_QUERY:
                appendSubQuery(insertStmt);
                break;
            default:
                break;
        }

        return insertStmt.toString();
    }
}
