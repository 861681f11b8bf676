package gr.valnedor.fluentdb.sql;

import android.content.ContentValues;
import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.Map;

/**
 * Builds an "UPDATE" statement from column/value pairs and an optional filter.
 */
public class UpdateBuilder {

    private String mTable;

    private ContentValues mContentValues;

    private Criterion mWhere;

    /**
     * Constructor.
     *
     * @param tableName name of the table the "UPDATE" query will be executed.
     */
    public UpdateBuilder(String tableName) {
        if (TextUtils.isEmpty(tableName))
            throw new NullPointerException("Argument [tableName] cannot be NULL or empty.");

        mTable = tableName;
        mContentValues = new ContentValues();
    }

    /**
     * Restricts the "UPDATE" query to a specific range of values as defined by {@code criterion}.
     *
     * @param criterion holds the rules that will filter data of the table in which
     *                  the "UPDATE" query will be applied.
     * @return the {@link UpdateBuilder} object, to be used in chained calls.
     */
    public UpdateBuilder where(Criterion criterion) {
        // Passing null removes the filter, so every row of the table is updated.
        mWhere = criterion;

        return this;
    }

    public UpdateBuilder put(String columnName, String value) {
        mContentValues.put(columnName, value);

        return this;
    }

    public UpdateBuilder put(String columnName, Boolean value) {
        mContentValues.put(columnName, value);

        return this;
    }

    public UpdateBuilder putAll(ContentValues values) {
        mContentValues.putAll(values);

        return this;
    }

    public String getTable() {
        return mTable;
    }

    public ContentValues getValues() {
        // Returns the live map, so changes made to it show up in the next toString().
        return mContentValues;
    }

    public Criterion getWhere() {
        return mWhere;
    }

    @Override
    public String toString() {
        StringBuilder updateStmt = new StringBuilder();

        updateStmt.append("UPDATE").append(" ").append(From.table(mTable).toString());
        updateStmt.append(" ").append("SET").append(" ");

        String separator = "";

        for (Map.Entry<String, Object> contentValue : mContentValues.valueSet()) {
            String column = SqlUtils.escapeIdentifier(contentValue.getKey());
            // A Boolean is written as 1 or 0. Any other non-null value, whatever its type, is turned
            // into a string and escaped as a literal. Only null is written bare, as null.
            String literal = (contentValue.getValue() instanceof Boolean) ? (((Boolean) contentValue.getValue()) ? "1" : "0")
                    : (contentValue.getValue() != null) ? SqlUtils.escapeLiteral(contentValue.getValue().toString()) : "null";

            updateStmt.append(separator).append(column).append(" = ").append(literal);

            // For example, put("a", "x").put("b", (String) null) gives "a = 'x', b = null", with
            // escaped names, in map order.
            separator = ", ";
        }

        if (mWhere != null) {
            updateStmt.append(" ").append("WHERE").append(" ").append(mWhere.toString());
        }

        return updateStmt.toString();
    }

}
