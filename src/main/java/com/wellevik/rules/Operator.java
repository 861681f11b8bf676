/*
 * Lists the comparison kinds that rules understand, each tagged with a short name that getByName
 * maps back to the constant.
 */
package com.wellevik.rules;

public enum Operator {
    EQUAL("eq"),
    NOT_EQUAL("n_eq"),
    GREATER("g"),
    LESSER("l"),
    GREATER_OR_EQUAL("ge"),
    LESSER_OR_EQUAL("le"),
    IN("in");

    private String mOperatorName;

    private Operator(final String pOperatorName) {
        mOperatorName = pOperatorName;
    }

    /**
     * Scans the values in order. An unknown name or a null name yields null rather than throwing.
     */
    public static Operator getByName(final String pOperatorName) {
        for (final Operator operator : Operator.values()) {
            if (operator.mOperatorName.equals(pOperatorName)) {
                return operator;
            }
        }

        return null;
    }
}
