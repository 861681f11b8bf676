/*
 * Passes when a string property's current value is one of the listed strings, as decided by
 * List.contains and therefore equals.
 */
package com.wellevik.rules;

import java.util.List;

public class StringListRule extends SimpleRule<String, List<String>> {

    public StringListRule(final Property<String> pProperty, final Operator pOperator, final List<String> pValue) {
        super(pProperty, pOperator, pValue);
    }

    @Override
    public boolean isSatisfied() {
        // Only IN is handled and other operators return false. Matching is case-sensitive, so a
        // difference in case counts as a mismatch.
        if (getOperator() == Operator.IN) {
            final String propertyValue = getProperty().getValue();
            final List<String> expectedValue = getValue();

            return expectedValue.contains(propertyValue);
        }

        return false;
    }
}
