package gr.valnedor.fluentdb.sql.projections;

import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

/**
 * Base of all projections. Subclasses render the expression in build(). toString() adds the
 * optional alias, so callers should use toString() rather than build().
 */
public abstract class Projection {

  /**
   * Column alias.
   */
  private String mAlias;

  /**
   * Creates the projection of a column by its name.
   *
   * @param column Column name.
   * @return Projection to select specified column.
   */
  public static Projection column(String column) {
    return new ColumnProjection(column);
  }

  /**
   * Creates a literal projection.
   *
   * @param literal Literal.
   * @return Projection to select specified literal.
   */
  public static Projection literal(String literal) {
    return new LiteralProjection(literal);
  }

  /**
   * Creates a literal projection.
   *
   * @param literal Literal.
   * @return Projection to select specified literal.
   */
  public static Projection literal(long literal) {
    return new LiteralProjection(literal);
  }

  /**
   * Creates a literal projection.
   *
   * @param literal Literal.
   * @return Projection to select specified literal.
   */
  public static Projection literal(boolean literal) {
    return new LiteralProjection(literal);
  }

  /**
   * Creates "COUNT(*)" function.
   *
   * @return Function projection.
   */
  public static Projection count() {
    return FunctionProjection.count();
  }

  /**
   * Creates the alias of selected projection. It will be encapsulated with SqlUtils.escapeIdentifier() function.
   *
   * @param alias New alias.
   * @return The current object or projection with new alias.
   */
  public Projection as(String alias) {
    if (TextUtils.isEmpty(alias)) {
      throw new NullPointerException("Argument [alias] cannot be NULL or empty.");
    }

    mAlias = alias;
    return this;
  }

  /**
   * Creates textual representation of this projection.
   *
   * @return Projection as string.
   */
  protected abstract String build();

  @Override
  public String toString() {
    String projection = build();

    if (!TextUtils.isEmpty(mAlias)) {
      // e.g. column("name").as("n") renders as "<escaped name> AS <escaped n>".
      projection += " AS " + SqlUtils.escapeIdentifier(mAlias);
    }

    return projection;
  }

}
