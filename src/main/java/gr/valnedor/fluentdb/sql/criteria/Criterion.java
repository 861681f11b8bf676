package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

/**
 * Base of all WHERE-clause criteria. The factory methods wrap column names and literals in
 * projections, so column names get escapeIdentifier() and text literals get escapeLiteral() when
 * the criterion is built.
 */
public abstract class Criterion {

  /**
   * Creates an equals criterion. It will test if a column value equals a literal.
   *
   * @param column  Column name.
   * @param literal Literal.
   * @return Criterion to test if a column value equals a literal.
   */
  public static Criterion equals(String column, String literal) {
    // The column is escaped as an identifier and the literal as text, e.g. equals("name", "x")
    // renders as "<escaped name> = <escaped 'x'>".
    return equals(Projection.column(column), Projection.literal(literal));
  }

  /**
   * Creates an equals criterion. It will test if a column value equals a literal.
   *
   * @param column  Column name.
   * @param literal Literal.
   * @return Criterion to test if a column value equals a literal.
   */
  public static Criterion equals(String column, long literal) {
    return equals(Projection.column(column), Projection.literal(literal));
  }

  /**
   * Creates an equals criterion. It will test if a column value equals a literal.
   *
   * @param column  Column name.
   * @param literal Literal.
   * @return Criterion to test if a column value equals a literal.
   */
  public static Criterion equals(String column, boolean literal) {
    // A boolean is rendered as 1 or 0, so equals("active", true) compares the column with 1.
    return equals(Projection.column(column), Projection.literal(literal));
  }

  /**
   * Creates an equals criterion. It will test if a column is equal to another column.
   *
   * @param leftColumn  Left column name.
   * @param rightColumn Right column name.
   * @return Criterion to test if a column is equal to another column.
   */
  public static Criterion equalColumns(String leftColumn, String rightColumn) {
    // Both sides are escaped as identifiers, so the right-hand name is not treated as a literal.
    return equals(Projection.column(leftColumn), Projection.column(rightColumn));
  }

  /**
   * Creates an equals criterion. It will test if the outcome of a projection is equal to another projection.
   *
   * @param left  Projection.
   * @param right Projection.
   * @return Criterion to test if the outcome of a projection is equal to another projection.
   */
  public static Criterion equals(Projection left, Projection right) {
    return new EqualsCriterion(left, right);
  }

  /**
   * Creates an IN criterion. It will test if given column exists in a list of projections.
   *
   * @param column      Column name.
   * @param projections Projections.
   * @return Criterion to test if given column exists in a list of projections.
   */
  public static Criterion in(String column, List<Projection> projections) {
    return InCriterion.projections(Projection.column(column), projections);
  }

  /**
   * Creates a NOT IN criterion. It will test if given column does not exist in the results of a sub-query.
   *
   * @param column   Column name.
   * @param subQuery Query.
   * @return Criterion to test if given column does not exist in the results of a sub-query.
   */
  public static Criterion notIn(String column, QueryBuilder subQuery) {
    // The true flag turns IN into NOT IN.
    return InCriterion.subQuery(true, Projection.column(column), subQuery);
  }

  /**
   * Creates an AND criterion that joins together several criteria. Nested AND/OR criteria are put in parentheses. It
   * will test if ALL criteria are true.
   *
   * @param criteria Criteria.
   * @return Criterion that joins together several criteria.
   */
  public static Criterion and(Criterion... criteria) {
    return new AndCriterion(criteria);
  }

  /**
   * Creates textual representation of this criterion.
   *
   * @return Criterion as string.
   */
  protected abstract String build();

  /**
   * build() is protected, so this is how callers and enclosing criteria read the rendered text.
   */
  @Override
  public String toString() {
    return build();
  }

}
