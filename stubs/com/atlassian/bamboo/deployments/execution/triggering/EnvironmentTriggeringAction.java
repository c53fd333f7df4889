// Stand-in for the host's API: what the host needs to deploy a version for a user.
package com.atlassian.bamboo.deployments.execution.triggering;

import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.user.User;

import java.util.Map;

public interface EnvironmentTriggeringAction
{
    DeploymentVersion getDeploymentVersion();

    User getUser();

    Map<String, String> getVariables();
}
