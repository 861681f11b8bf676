/*
 * Passes when any subscribed channel's name equals one of the expected names, using case-sensitive
 * string equality.
 */
package com.wellevik.rules;

import com.wellevik.models.Channel;

import java.util.List;

public class ChannelListRule extends SimpleRule<List<Channel>, List<String>>{

    public ChannelListRule(final Property<List<Channel>> pProperty, final Operator pOperator, final List<String> pValue) {
        super(pProperty, pOperator, pValue);
    }

    @Override
    public boolean isSatisfied() {
        // Only IN is handled. Any other operator returns false, and so does an empty name list or
        // an empty channel list.
        if (getOperator() == Operator.IN) {
            final List<Channel> propertyValue = getProperty().getValue();
            final List<String> expectedValue = getValue();

            // The nested scan stops at the first match, so it makes at most names times channels
            // comparisons.
            for (final String name : expectedValue) {
                for (final Channel channel : propertyValue) {
                    if (name.equals(channel.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
