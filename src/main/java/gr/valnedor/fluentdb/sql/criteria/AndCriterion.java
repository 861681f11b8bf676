/*
 * Joins several criteria into one SQL boolean expression with AND. A nested AND or OR criterion is
 * wrapped in parentheses so that its grouping survives.
 */
package gr.valnedor.fluentdb.sql.criteria;

import com.wellevik.utils.CollectionUtils;

class AndCriterion extends Criterion {

  private Criterion[] mCriteria;

  /**
   * Constructor.
   *
   * @param criteria Criteria.
   */
  public AndCriterion(Criterion... criteria) {
    // The message names the rejected cases: a null array, an empty array or an array of only
    // nulls. The array is stored as passed, not copied.
    if (CollectionUtils.isArrayEmpty(criteria)) {
      throw new NullPointerException("Argument [criteria] cannot be NULL, empty or consist of NULL objects only.");
    }
    mCriteria = criteria;
  }

  @Override
  protected String build() {
    StringBuilder expr = new StringBuilder();

    String separator = "";
    for (Criterion criterion : mCriteria) {
      expr.append(separator);

      // For example, and(a, or(b, c)) builds "a AND (b OR c)" instead of "a AND b OR c", which SQL
      // would read as (a AND b) OR c.
      if ((criterion instanceof AndCriterion) || (criterion instanceof OrCriterion)) {
        expr.append("(").append(criterion.build()).append(")");
      } else {
        expr.append(criterion.build());
      }

      // The separator is set only after the first item, so " AND " appears between items and never
      // leads.
      separator = " AND ";
    }

    return expr.toString();
  }

}
