/*
 * Starts a deployment through DeploymentExecutionService with a CustomEnvironmentTriggeringAction.
 * It then checks that the recorded result holds the very same environment, version and user
 * objects and an equal variables map, and that environment 1 counts as being deployed to.
 */
package com.ixmezo.deployments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.execution.service.DeploymentExecutionService;
import com.atlassian.bamboo.deployments.results.DeploymentResult;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.bamboo.plan.trigger.TriggerManager;
import com.atlassian.user.User;

import java.util.Map;

import org.junit.Test;

public class CustomEnvironmentTriggeringActionTest
{
    @Test
    public void deploymentCarriesTheRequestsVariablesVersionAndEnvironment()
    {
        DeploymentExecutionService executions = new DeploymentExecutionService();
        Environment environment = new Environment(1, "Staging", new Environment.Operations(true, true));
        DeploymentVersion version = new DeploymentVersion(2, "release-2");
        User user = new User("alice");
        // Map.of gives an unmodifiable map, so recording the deployment cannot alter the variables
        // compared at the end.
        Map<String,String> variables = Map.of("app_region", "eu");

        // The id in the ExecutionRequestResult is the only link between this request and the
        // DeploymentResult fetched below.
        Long id = executions.execute(environment, new CustomEnvironmentTriggeringAction(executions, new TriggerManager(),
                environment, version, user, variables)).getDeploymentResultId();

        DeploymentResult result = executions.getDeploymentResult(id);
        assertSame(environment, result.environment());
        assertSame(version, result.version());
        assertSame(user, result.user());
        assertEquals(variables, result.variables());
        // The id 1 is the id of the Environment built above.
        assertTrue(executions.isEnvironmentBeingDeployedTo(1));
    }
}
