package gr.valnedor.fluentdb;

/**
 * A value tagged with the {@link SqlType} it is stored with.
 */
public class SqlValue {

    /** The type of the value **/
    private final SqlType mType;
    /** The value itself; it may be null **/
    private final Object mValue;

    public SqlValue(SqlType type, Object value) {
        mType = type;
        mValue = value;
    }

    public SqlType getType() {
        return mType;
    }

    public Object getValue() {
        return mValue;
    }
}
