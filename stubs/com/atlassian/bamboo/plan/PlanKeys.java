// Stand-in for the host's API: makes plan keys.
package com.atlassian.bamboo.plan;

public class PlanKeys
{
    public static PlanKey getPlanKey(String key)
    {
        return new PlanKey(key);
    }
}
