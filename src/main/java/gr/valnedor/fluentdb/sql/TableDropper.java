/*
 * Produces a DROP TABLE IF EXISTS statement for the table named by a class's @Table annotation,
 * read once in the constructor. IF EXISTS means running it when the table is absent does not fail.
 */
package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.dao.AnnotationParser;
import gr.valnedor.fluentdb.dao.annotations.Table;

public class TableDropper {

    private String mTable;

    /**
     * Constructor of the class.
     *
     * @param type the type of {@link Class} annotated with the table information.
     */
    public TableDropper(Class<?> type) {
        if (type == null)
            throw new NullPointerException("Argument [type] cannot be NULL or empty.");

        Table tableAnnotation = AnnotationParser.getTableInfo(type);

        if (tableAnnotation == null)
            throw new IllegalStateException("Class [" + type.getSimpleName() + "] does not use @Table Annotation.");

        mTable = tableAnnotation.name();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS").append(" ");
        // The name is escaped here directly, with no From wrapper or alias.
        builder.append(SqlUtils.escapeIdentifier(mTable));

        return builder.toString();
    }
}
