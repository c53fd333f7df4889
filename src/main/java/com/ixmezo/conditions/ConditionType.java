/*
 * Names the conditions that ConditionEvaluatorImpl checks; LICENSED is the only one.
 */
package com.ixmezo.conditions;

public enum ConditionType
{
    LICENSED
}
