/*
 * Passes when a boolean property's current value equals the stored expected value. The operator is
 * never read, so any operator means equality.
 */
package com.wellevik.rules;

public class BooleanRule extends SimpleRule<Boolean, Boolean> {

    public BooleanRule(final Property<Boolean> pProperty, final Operator pOperator, final Boolean pValue) {
        super(pProperty, pOperator, pValue);
    }

    @Override
    public boolean isSatisfied() {
        final boolean propertyValue = getProperty().getValue();
        final boolean expectedValue = getValue();

        return (propertyValue == expectedValue);
    }
}
