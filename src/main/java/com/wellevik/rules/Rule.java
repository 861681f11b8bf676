package com.wellevik.rules;

/**
 * A condition that RulesManager evaluates.
 */
public interface Rule {

    boolean isSatisfied();
}
