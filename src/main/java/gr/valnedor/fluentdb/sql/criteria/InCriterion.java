/*
 * Builds an SQL IN or NOT IN test of one projection against either a fixed list of projections or
 * a sub-query. The static factories choose the Type. Each constructor fills only the field for its
 * Type, mHaystack for PROJECTIONS or mSubQuery for SUB_QUERY, and leaves the other null. build()
 * switches on the Type and writes the needle, the operator, and then the comma-joined list or the
 * sub-query text inside parentheses.
 */
package gr.valnedor.fluentdb.sql.criteria;

import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

class InCriterion extends Criterion {

  /**
   * When true, build writes NOT IN instead of IN.
   */
  private boolean mReverse;

  private Projection mNeedle;
  private QueryBuilder mSubQuery;
  private List<Projection> mHaystack;

  /**
   * Decides which of mHaystack and mSubQuery build reads. Only the constructors set it, and they
   * keep it matched to the field that is filled.
   */
  private Type mType;

  public static InCriterion projections(Projection needle, List<Projection> projections) {
    return projections(false, needle, projections);
  }

  public static InCriterion projections(boolean reverse, Projection needle, List<Projection> projections) {
    return new InCriterion(Type.PROJECTIONS, reverse, needle, projections);
  }

  /**
   * Unlike projections, this factory has no overload with reverse defaulting to false.
   * Criterion.notIn calls it with true.
   */
  public static InCriterion subQuery(boolean reverse, Projection needle, QueryBuilder subQuery) {
    return new InCriterion(Type.SUB_QUERY, reverse, needle, subQuery);
  }

  /**
   * Constructor.
   *
   * @param type     Criterion type.
   * @param reverse  NOT IN
   * @param needle   Safe for SQL column name.
   * @param haystack Projection haystack.
   */
  private InCriterion(Type type, boolean reverse, Projection needle, List<Projection> haystack) {
    // Every rejected argument throws NullPointerException, including an empty list. The list is
    // stored by reference, so changes made to it later appear in the built text.
    if (needle == null) {
      throw new NullPointerException("Argument [needle] cannot be NULL.");
    } else if (haystack == null || CollectionUtils.isArrayEmpty(haystack.toArray())) {
      throw new NullPointerException("Argument [projections] cannot be NULL, empty or consist of NULL objects only.");
    }

    mType = type;
    mReverse = reverse;
    mNeedle = needle;
    mHaystack = haystack;
  }

  /**
   * Constructor.
   *
   * @param type     Criterion type.
   * @param reverse  NOT IN
   * @param needle   Safe for SQL column name.
   * @param subQuery Sub-query
   */
  private InCriterion(Type type, boolean reverse, Projection needle, QueryBuilder subQuery) {
    if (needle == null) {
      throw new NullPointerException("Argument [needle] cannot be NULL.");
    } else if (subQuery == null) {
      throw new NullPointerException("Argument [subQuery] cannot be NULL.");
    }

    mType = type;
    mReverse = reverse;
    mNeedle = needle;
    mSubQuery = subQuery;
  }

  @Override
  protected String build() {
    StringBuilder expr = new StringBuilder();

    expr.append(mNeedle.toString()).append(" ");
    // For needle N with items A and B this yields "N IN (A,B)". A reversed sub-query Q yields "N
    // NOT IN (Q)", where Q is the sub-query's toString().
    expr.append(mReverse ? "NOT IN" : "IN").append(" (");

    switch (mType) {
      case PROJECTIONS:
        String separator = "";
        for (Projection haystackItem : mHaystack) {
          expr.append(separator).append(haystackItem.toString());
          // The comma has no following space, so the items render as A,B,C.
          separator = ",";
        }
        break;
      case SUB_QUERY:
        expr.append(mSubQuery.toString());
        break;
    }

    expr.append(")");

    return expr.toString();
  }

  private enum Type {
    PROJECTIONS,
    SUB_QUERY,
  }

}
