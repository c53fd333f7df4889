// Stand-in for the host's API: the host's plans, looked up by key.
package com.atlassian.bamboo.plan.cache;

import com.atlassian.bamboo.plan.PlanIdentifier;
import com.atlassian.bamboo.plan.PlanKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedPlanManager
{
    private final Map<PlanKey, PlanIdentifier> plans = new ConcurrentHashMap<>();

    public void addPlan(PlanKey planKey)
    {
        plans.put(planKey, () -> planKey);
    }

    public PlanIdentifier getPlanByKey(PlanKey planKey)
    {
        return plans.get(planKey);
    }
}
