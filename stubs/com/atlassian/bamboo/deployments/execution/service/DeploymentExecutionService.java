// Stand-in for the host's API: records the deployments it is asked for; with no agents here, each stays queued.
package com.atlassian.bamboo.deployments.execution.service;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.execution.triggering.EnvironmentTriggeringAction;
import com.atlassian.bamboo.deployments.results.DeploymentResult;
import com.atlassian.bamboo.plan.ExecutionRequestResult;

import java.util.ArrayList;
import java.util.List;

public class DeploymentExecutionService
{
    private final List<DeploymentResult> results = new ArrayList<>();

    /**
     * Every deployment ever recorded counts, since none ends in this stub; the host's service
     * reports only deployments still in progress.
     */
    public synchronized boolean isEnvironmentBeingDeployedTo(long environmentId)
    {
        return results.stream().anyMatch(r -> r.environment().getId() == environmentId);
    }

    public synchronized ExecutionRequestResult execute(Environment environment, EnvironmentTriggeringAction action)
    {
        DeploymentResult result = new DeploymentResult(results.size() + 1, environment, action.getDeploymentVersion(),
                action.getUser(), action.getVariables());
        results.add(result);
        return new ExecutionRequestResult(result.id());
    }

    public synchronized DeploymentResult getDeploymentResult(long id)
    {
        return results.get((int) id - 1);
    }
}
