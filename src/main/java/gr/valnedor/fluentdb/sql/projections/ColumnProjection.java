/*
 * Projects a single column by name and renders it through SqlUtils.escapeIdentifier. A null or
 * empty name is rejected at construction with a NullPointerException.
 */
package gr.valnedor.fluentdb.sql.projections;

import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

class ColumnProjection extends Projection {

  private String mColumn;

  /**
   * Constructor.
   *
   * @param column Column name.
   */
  public ColumnProjection(String column) {
    if (TextUtils.isEmpty(column)) {
      throw new NullPointerException("Argument [column] cannot be NULL or empty.");
    }
    mColumn = column;
  }

  @Override
  protected String build() {
    return SqlUtils.escapeIdentifier(mColumn);
  }

}
