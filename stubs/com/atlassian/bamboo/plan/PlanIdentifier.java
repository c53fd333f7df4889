// Stand-in for the host's API: what names a plan.
package com.atlassian.bamboo.plan;

public interface PlanIdentifier
{
    PlanKey getPlanKey();
}
