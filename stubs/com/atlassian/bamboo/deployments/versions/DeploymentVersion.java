// Stand-in for the host's API: a version that can be deployed.
package com.atlassian.bamboo.deployments.versions;

public record DeploymentVersion(long id, String name)
{
}
