/*
 * Carries one deployment request. The version, user and variables given to the constructor are
 * held in final fields and come back unchanged from the getters of the host's triggering
 * interface. Nothing is copied, so if whoever built the variables map changes it later,
 * getVariables shows those changes.
 */
package com.ixmezo.deployments;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.execution.service.DeploymentExecutionService;
import com.atlassian.bamboo.deployments.execution.triggering.EnvironmentTriggeringAction;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.bamboo.plan.trigger.TriggerManager;
import com.atlassian.user.User;

import java.util.Map;

/**
 * Asks the host to deploy a version to an environment for a user, with the variables of the run form
 */
public class CustomEnvironmentTriggeringAction implements EnvironmentTriggeringAction
{
    private final DeploymentExecutionService deploymentExecutionService;
    private final TriggerManager triggerManager;
    private final Environment environment;
    private final DeploymentVersion version;
    private final User user;
    /**
     * The map is kept and returned by reference, null included, because the constructor checks
     * none of its arguments.
     */
    private final Map<String,String> variables;

    public CustomEnvironmentTriggeringAction(DeploymentExecutionService deploymentExecutionService, TriggerManager triggerManager,
            Environment environment, DeploymentVersion version, User user, Map<String,String> variables)
    {
        this.deploymentExecutionService=deploymentExecutionService;
        this.triggerManager=triggerManager;
        this.environment=environment;
        this.version=version;
        this.user=user;
        this.variables=variables;
    }

    @Override
    public DeploymentVersion getDeploymentVersion()
    {
        return version;
    }

    @Override
    public User getUser()
    {
        return user;
    }

    @Override
    public Map<String,String> getVariables()
    {
        return variables;
    }
}
