// Stand-in for the host's API: what the host answers to a request to deploy.
package com.atlassian.bamboo.plan;

public record ExecutionRequestResult(Long deploymentResultId)
{
    public Long getDeploymentResultId()
    {
        return deploymentResultId;
    }
}
