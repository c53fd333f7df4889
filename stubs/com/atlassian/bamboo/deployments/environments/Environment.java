// Stand-in for the host's API: a deployment environment and what may be done with it.
package com.atlassian.bamboo.deployments.environments;

public record Environment(long id, String name, Operations operations)
{
    public long getId()
    {
        return id;
    }

    public Operations getOperations()
    {
        return operations;
    }

    public record Operations(boolean allowedToExecute, boolean canExecute)
    {
        public boolean isAllowedToExecute()
        {
            return allowedToExecute;
        }

        public boolean isCanExecute()
        {
            return canExecute;
        }
    }
}
