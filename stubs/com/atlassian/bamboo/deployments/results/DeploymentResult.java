// Stand-in for the host's API: a deployment of a version to an environment, with its variables.
package com.atlassian.bamboo.deployments.results;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.user.User;

import java.util.Map;

public record DeploymentResult(long id, Environment environment, DeploymentVersion version, User user,
        Map<String, String> variables)
{
}
