/*
 * Compares a long property with a long threshold, with the property on the left, so GREATER means
 * property > expected.
 */
package com.wellevik.rules;

public class LongNumberRule extends SimpleRule<Long, Long> {

    public LongNumberRule(final Property<Long> pProperty, final Operator pOperator, final Long pValue) {
        super(pProperty, pOperator, pValue);
    }

    @Override
    public boolean isSatisfied() {
        boolean satisfied;

        // Both values are unboxed here, so a null property value throws NullPointerException
        // before the switch is reached.
        final long propertyValue = getProperty().getValue();
        final long expectedValue = getValue();

        // Version properties from RulesManager arrive packed, so app 2.4.0 (200040000) GREATER
        // 2.3.1 (200030001) is true.
        switch (getOperator()) {
            case EQUAL:
                satisfied = (propertyValue == expectedValue);
                break;
            case NOT_EQUAL:
                satisfied = !(propertyValue == expectedValue);
                break;
            case GREATER:
                satisfied = (propertyValue > expectedValue);
                break;
            case LESSER:
                satisfied = (propertyValue < expectedValue);
                break;
            case GREATER_OR_EQUAL:
                satisfied = (propertyValue >= expectedValue);
                break;
            case LESSER_OR_EQUAL:
                satisfied = (propertyValue <= expectedValue);
                break;
            // IN has no numeric meaning here and falls through to false.
            default:
                satisfied = false;
                break;
        }

        return satisfied;
    }
}
