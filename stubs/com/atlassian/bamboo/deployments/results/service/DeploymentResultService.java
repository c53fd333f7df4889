// Stand-in for the host's API: the plugin only holds or passes this on.
package com.atlassian.bamboo.deployments.results.service;

public class DeploymentResultService
{
}
