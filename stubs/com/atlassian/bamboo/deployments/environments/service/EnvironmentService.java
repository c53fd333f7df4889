// Stand-in for the host's API: the host's environments, looked up by id.
package com.atlassian.bamboo.deployments.environments.service;

import com.atlassian.bamboo.deployments.environments.Environment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnvironmentService
{
    private final Map<Long, Environment> environments = new ConcurrentHashMap<>();

    public void addEnvironment(Environment environment)
    {
        environments.put(environment.getId(), environment);
    }

    public Environment getEnvironment(long id)
    {
        return environments.get(id);
    }
}
