// Stand-in for the host's API: the identifier of a given plan.
package com.atlassian.bamboo.plan;

public class PlanIdentifierImpl implements PlanIdentifier
{
    private final PlanKey planKey;

    public PlanIdentifierImpl(PlanIdentifier plan)
    {
        this.planKey = plan.getPlanKey();
    }

    @Override
    public PlanKey getPlanKey()
    {
        return planKey;
    }
}
