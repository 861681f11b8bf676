package gr.valnedor.fluentdb;

/**
 * Quoting of identifiers and text literals for the SQL the builders write.
 */
public final class SqlUtils {

    /**
     * Private constructor to prevent instantiation.
     */
    private SqlUtils() {
        //-- Avoid instantiation.
    }

    /**
     * Quotes an identifier in double quotes, doubling any quote inside it. Each part of a qualified
     * name is quoted on its own, so "Table.Column" gives "Table"."Column".
     *
     * @param identifier A table, column or alias name.
     * @return The quoted identifier.
     */
    public static String escapeIdentifier(String identifier) {
        StringBuilder expr = new StringBuilder();
        String separator = "";
        for (String part : identifier.split("\\.", -1)) {
            expr.append(separator).append('"').append(part.replace("\"", "\"\"")).append('"');
            separator = ".";
        }
        return expr.toString();
    }

    /**
     * Quotes a text literal in single quotes, doubling any single quote inside it; null gives NULL.
     *
     * @param literal The text.
     * @return The quoted literal.
     */
    public static String escapeLiteral(String literal) {
        if (literal == null) {
            return "NULL";
        }
        return "'" + literal.replace("'", "''") + "'";
    }
}
