package gr.valnedor.fluentdb;

/**
 * The type a value is stored with. Each type renders, through toString(), the SQLite type name its
 * column is declared with, so "INTEGER" stays the type an auto-incremented primary key needs.
 */
public enum SqlType {
    TEXT("TEXT"),
    DATE_STRING("TEXT"),
    INTEGER("INTEGER"),
    DATE_INTEGER("INTEGER"),
    LONG("INTEGER"),
    FLOAT("REAL"),
    DOUBLE("REAL"),
    BOOLEAN("INTEGER"),
    BLOB("BLOB");

    /** The SQLite type name **/
    private final String mSqlName;

    SqlType(String sqlName) {
        mSqlName = sqlName;
    }

    @Override
    public String toString() {
        return mSqlName;
    }
}
