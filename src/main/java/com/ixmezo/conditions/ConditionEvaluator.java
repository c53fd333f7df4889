/*
 * Decides whether a given condition type currently holds, returning a boolean.
 */
package com.ixmezo.conditions;

public interface ConditionEvaluator
{
    boolean evaluate(ConditionType type);
}
