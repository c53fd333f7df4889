// Stand-in for the host's API: each plan's variables and the global variables.
package com.atlassian.bamboo.variable;

import com.atlassian.bamboo.plan.PlanIdentifier;
import com.atlassian.bamboo.plan.PlanKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VariableDefinitionManager
{
    private final Map<PlanKey, List<VariableDefinition>> planVariables = new ConcurrentHashMap<>();
    private final List<VariableDefinition> globalVariables = new ArrayList<>();

    /**
     * Variables live only in this object's memory, in the order they were added; the host keeps
     * them in its database.
     */
    public void addPlanVariable(PlanKey planKey, VariableDefinition variable)
    {
        planVariables.computeIfAbsent(planKey, k -> new ArrayList<>()).add(variable);
    }

    public void addGlobalVariable(VariableDefinition variable)
    {
        globalVariables.add(variable);
    }

    public List<VariableDefinition> getPlanVariables(PlanIdentifier plan)
    {
        return planVariables.getOrDefault(plan.getPlanKey(), List.of());
    }

    public List<VariableDefinition> getGlobalVariables()
    {
        return globalVariables;
    }
}
