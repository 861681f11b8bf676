/*
 * Produces a CREATE TABLE statement from the @Table and column metadata that AnnotationParser
 * reads off a class. The constructor resolves and checks that metadata once. toString then sorts
 * the columns into primary and foreign keys, writes one definition per column, and closes with
 * table-level key clauses. When more than one column is a primary key, the key moves out of the
 * column definitions into one composite PRIMARY KEY clause.
 */
package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.dao.AnnotationParser;
import gr.valnedor.fluentdb.dao.FieldMetadata;
import gr.valnedor.fluentdb.dao.annotations.Table;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder {

    private String mTable;
    private List<FieldMetadata> mColumns;

    /**
     * Constructor of the class.
     *
     * @param type the type of {@link Class} that holds information regarding
     *             table structure.
     */
    public TableBuilder(Class<?> type) {
        if (type == null)
            throw new NullPointerException("Argument [type] cannot be NULL or empty.");

        // The type must carry @Table and at least one @Column; otherwise construction fails with
        // IllegalStateException before any SQL is built.
        Table tableAnnotation = AnnotationParser.getTableInfo(type);

        if (tableAnnotation == null)
            throw new IllegalStateException("Class [" + type.getSimpleName() + "] does not use @Table Annotation.");

        mTable = tableAnnotation.name();
        mColumns = AnnotationParser.getColumnInfo(type);

        if (mColumns.isEmpty())
            throw new IllegalStateException("Class [" + type.getSimpleName() + "] does not use any @Column Annotations.");
    }

    @Override
    public String toString() {
        boolean hasCompoundKey = false;

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE").append(" ").append("TABLE").append(" ");
        builder.append(From.table(mTable).toString()).append(" (");

        List<FieldMetadata> primaryKeyColumns = new ArrayList<>();
        List<FieldMetadata> foreignKeyColumns = new ArrayList<>();

        for (FieldMetadata column : mColumns) {
            if (column.isPrimaryKey())
                primaryKeyColumns.add(column);

            if (column.isForeignKey())
                foreignKeyColumns.add(column);
        }

        // A single key column is declared inline. Two or more are declared together, e.g. keys a
        // and b give ",PRIMARY KEY (A,B)" after the column list.
        if (primaryKeyColumns.size() > 1) {
            hasCompoundKey = true;
        }

        String separator = "";

        for (FieldMetadata column : mColumns) {
            builder.append(separator).append(Projection.column(column.getColumnName())).append(" ");
            builder.append(column.getColumnType().toString()).append(" ");

            // An inline key column gets ASC or DESC and an optional AUTOINCREMENT, but no NULL,
            // NOT NULL or UNIQUE. In the compound case, key columns fall through to the else
            // branch and get those like any other column.
            if (column.isPrimaryKey() && !hasCompoundKey) {
                builder.append("PRIMARY KEY").append(" ");

                if (column.isPrimaryKeyAsc())
                    builder.append("ASC");
                else
                    builder.append("DESC");

                if (column.isPrimaryKeyAutoIncremented())
                    builder.append(" ").append("AUTOINCREMENT");
            } else {

                if (column.isColumnNull())
                    builder.append("NULL");
                else
                    builder.append("NOT NULL");


                if (column.isColumnUnique()) {
                    builder.append(" UNIQUE");
                }
            }

            separator = ",";
        }

        if (hasCompoundKey) {
            builder.append(separator).append("PRIMARY KEY (");

            separator = "";

            for (FieldMetadata column : primaryKeyColumns) {
                builder.append(separator);
                builder.append(SqlUtils.escapeIdentifier(column.getColumnName()));
                separator = ",";
            }

            builder.append(")");
        }

        // Each foreign key adds its own ",FOREIGN KEY(col) REFERENCES table(col)" clause. The
        // separator is already "," because the column loop ran at least once, since the
        // constructor rejects an empty column list.
        for (FieldMetadata column : foreignKeyColumns) {
            builder.append(separator).append("FOREIGN KEY(");
            builder.append(SqlUtils.escapeIdentifier(column.getColumnName())).append(") REFERENCES ");
            builder.append(From.table(column.getForeignTableName()).toString()).append("(");
            builder.append(SqlUtils.escapeIdentifier(column.getForeignColumnName())).append(")");
        }

        builder.append(")");


        return builder.toString();
    }
}
