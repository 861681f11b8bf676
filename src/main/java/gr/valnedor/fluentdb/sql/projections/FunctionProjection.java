package gr.valnedor.fluentdb.sql.projections;

import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

/**
 * SQL function call over an optional column. COUNT with a null or empty column renders "COUNT(*)".
 * Otherwise the column is escaped as an identifier.
 */
class FunctionProjection extends Projection {

  /**
   * Function name.
   */
  private String mFunction;

  /**
   * Application column name.
   */
  private String mColumn;

  /**
   * Creates "COUNT(*)" function.
   *
   * @return Function projection.
   */
  public static FunctionProjection count() {
    // A null column makes build() emit "*".
    return count(null);
  }

  /**
   * Creates "COUNT()" function.
   *
   * @param columnName Optional application column name.
   * @return Function projection.
   */
  public static FunctionProjection count(String columnName) {
    return new FunctionProjection("COUNT", columnName);
  }

  /**
   * Constructor.
   *
   * @param function Function name.
   * @param column   Optional application column name.
   */
  private FunctionProjection(String function, String column) {
    mFunction = function;
    mColumn = column;
  }

  @Override
  protected String build() {
    StringBuilder expr = new StringBuilder();

    expr.append(mFunction).append("(");

    if (TextUtils.isEmpty(mColumn) && mFunction.equals("COUNT")) {
      expr.append("*");
    } else {
      String normalizedColumn = SqlUtils.escapeIdentifier(mColumn);
      expr.append(normalizedColumn);
    }

    expr.append(")");

    return expr.toString();
  }

}
