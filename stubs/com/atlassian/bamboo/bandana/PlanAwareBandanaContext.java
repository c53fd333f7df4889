// Stand-in for the host's API: the context under which settings are stored.
package com.atlassian.bamboo.bandana;

public class PlanAwareBandanaContext
{
    public static final PlanAwareBandanaContext GLOBAL_CONTEXT = new PlanAwareBandanaContext();
}
