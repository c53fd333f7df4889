// Stand-in for the host's API: the key of a plan, such as PROJ-PLAN.
package com.atlassian.bamboo.plan;

public record PlanKey(String key)
{
}
