package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.projections.Projection;

/**
 * Renders "left = right", or "left != right" when reversed. Each side is written with its
 * toString(), so an alias set on a projection with as() appears in the expression.
 */
class EqualsCriterion extends Criterion {

  private boolean mReverse;
  private Projection mLeft;
  private Projection mRight;

  /**
   * Constructor.
   *
   * @param left  Left projection.
   * @param right Right projection.
   */
  public EqualsCriterion(Projection left, Projection right) {
    this(false, left, right);
  }

  /**
   * Constructor.
   *
   * @param reverse Reverse criterion.
   * @param left    Left projection.
   * @param right   Right projection.
   */
  public EqualsCriterion(boolean reverse, Projection left, Projection right) {
    // Rejected here, so build() can always dereference both sides.
    if (left == null) {
      throw new NullPointerException("Argument [left] cannot be NULL.");
    } else if (right == null) {
      throw new NullPointerException("Argument [right] cannot be NULL.");
    }

    mLeft = left;
    mRight = right;
    mReverse = reverse;
  }

  @Override
  protected String build() {
    StringBuilder expr = new StringBuilder();

    expr.append(mLeft.toString());
    expr.append(mReverse ? " != " : " = ");
    expr.append(mRight.toString());

    return expr.toString();
  }

}
