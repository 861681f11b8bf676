/*
 * Tests a date property against a pair of bounds, with first as the lower bound and second as the
 * upper. The operator is never read.
 */
package com.wellevik.rules;

import android.util.Pair;

import java.util.Date;

public class DateRangeRule extends SimpleRule<Date, Pair<Date, Date>> {

    public DateRangeRule(final Property<Date> pProperty, final Operator pOperator, final Pair<Date, Date> pValue) {
        super(pProperty, pOperator, pValue);
    }

    @Override
    public boolean isSatisfied() {
        final Date propertyValue = getProperty().getValue();
        final Date afterDate = getValue().first;
        final Date beforeDate = getValue().second;

        // Both bounds are exclusive, so a date equal to either bound fails. A null bound leaves
        // that side open, and if both are null the rule returns false.
        if (afterDate != null && beforeDate != null) {
            return propertyValue.after(afterDate) && propertyValue.before(beforeDate);
        } else if (afterDate != null) {
            return propertyValue.after(afterDate);
        } else if (beforeDate != null) {
            return propertyValue.before(beforeDate);
        }

        return false;
    }
}
