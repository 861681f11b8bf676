/*
 * Renders a literal value as SQL text. Each constructor wraps its argument in an SqlValue tagged
 * with the matching SqlType, and build switches on that type. Text is escaped, numeric types are
 * printed as they are, and booleans become 1 or 0.
 */
package gr.valnedor.fluentdb.sql.projections;

import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.SqlValue;

class LiteralProjection extends Projection {

  /**
   * Literal value.
   */
  private SqlValue mLiteral;

  /**
   * Constructor.
   *
   * @param literal Literal.
   */
  public LiteralProjection(String literal) {
    mLiteral = new SqlValue(SqlType.TEXT, literal);
  }

  /**
   * Constructor.
   *
   * @param literal Literal.
   */
  public LiteralProjection(long literal) {
    mLiteral = new SqlValue(SqlType.LONG, literal);
  }

  /**
   * Constructor.
   *
   * @param literal Literal.
   */
  public LiteralProjection(boolean literal) {
    mLiteral = new SqlValue(SqlType.BOOLEAN, literal);
  }

  @Override
  protected String build() {
    StringBuilder expr = new StringBuilder();

    switch (mLiteral.getType()) {
      case DATE_STRING:
      case TEXT:
        // Text is quoted and escaped by SqlUtils.escapeLiteral rather than inserted raw. This cast
        // requires the value to be a String.
        expr.append(SqlUtils.escapeLiteral((String) mLiteral.getValue()));
        break;
      case DATE_INTEGER:
      case INTEGER:
      case LONG:
      case FLOAT:
      case DOUBLE:
        expr.append(mLiteral.getValue());
        break;
      case BOOLEAN:
        // literal(true) renders "1" and literal(false) renders "0".
        expr.append(((boolean) mLiteral.getValue()) ? 1 : 0);
        break;
      case BLOB:
        throw new UnsupportedOperationException("Blob projection is not supported yet.");
      // Any other type only logs a warning and makes build return an empty string.
      default:
        Logger.w("Projection", "Unknown SqlType [" + mLiteral.getType().toString() + "].");
        break;
    }

    return expr.toString();
  }

}
