// Stand-in for the host's API: the host's versions, looked up by id.
package com.atlassian.bamboo.deployments.versions.service;

import com.atlassian.bamboo.deployments.versions.DeploymentVersion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeploymentVersionService
{
    private final Map<Long, DeploymentVersion> versions = new ConcurrentHashMap<>();

    public void addDeploymentVersion(DeploymentVersion version)
    {
        versions.put(version.id(), version);
    }

    public DeploymentVersion getDeploymentVersion(long id)
    {
        return versions.get(id);
    }
}
