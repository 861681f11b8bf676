package gr.valnedor.fluentdb.sql.criteria;

/**
 * Works like the AND criterion but joins with " OR ". Nested AND/OR criteria are wrapped in
 * parentheses to keep their grouping.
 */
public class OrCriterion extends Criterion {

  private Criterion[] mCriteria;

  @Override
  protected String build() {
    StringBuilder expr = new StringBuilder();

    String separator = "";
    for (Criterion criterion : mCriteria) {
      expr.append(separator);

      if ((criterion instanceof AndCriterion) || (criterion instanceof OrCriterion)) {
        expr.append("(").append(criterion.build()).append(")");
      } else {
        expr.append(criterion.build());
      }

      separator = " OR ";
    }

    return expr.toString();
  }

}
