/*
 * Base for single-condition rules. It binds a property that supplies a live value, an operator,
 * and a fixed comparison value whose type may differ from the property's, and leaves isSatisfied
 * to subclasses.
 */
package com.wellevik.rules;

public abstract class SimpleRule<PT, VT> implements Rule {

    private Property<PT> mProperty;
    private Operator mOperator;
    private VT mValue;

    /**
     * All three arguments are checked when the rule is built, so subclasses read them without null
     * checks. The result of the property's getValue may still be null.
     */
    public SimpleRule(final Property<PT> pProperty, final Operator pOperator, final VT pValue) {
        if (pProperty == null) {
            throw new NullPointerException("Argument [property] cannot be NULL.");
        }
        if (pOperator == null) {
            throw new NullPointerException("Argument [operator] cannot be NULL.");
        }
        if (pValue == null) {
            throw new NullPointerException("Argument [value] cannot be NULL.");
        }

        mProperty = pProperty;
        mOperator = pOperator;
        mValue = pValue;
    }

    public Property<PT> getProperty() {
        return mProperty;
    }

    public Operator getOperator() {
        return mOperator;
    }

    public VT getValue() {
        return mValue;
    }
}
