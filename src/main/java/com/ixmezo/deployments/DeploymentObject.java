/*
 * Holds one project and environment pairing for display: names and ids, the last deployment
 * result, and whether the user may execute or edit it. All state is set through the constructor
 * and plain getters and setters, with no checks.
 */
package com.ixmezo.deployments;

import com.atlassian.bamboo.deployments.results.DeploymentResult;

public class DeploymentObject
{
    /**
     * The constructor replaces the "" and 0L defaults with whatever it is given, null included.
     */
    private String projectName = "";
    private String environmentName = "";
    private Long projectId = 0L;
    private Long environmentId = 0L;
    /**
     * The deployment result as passed in; the constructor accepts null here.
     */
    private DeploymentResult lastVersion;
    /**
     * These permission flags are plain booleans copied in at construction, so they do not follow
     * later permission changes.
     */
    private boolean canExecute;
    private boolean canEdit;

    public DeploymentObject(String projectName, String environmentName, Long projectId, Long environmentId,
            DeploymentResult lastVersion,boolean canExecute, boolean canEdit)
    {
        this.projectName = projectName;
        this.environmentName = environmentName;
        this.projectId = projectId;
        this.environmentId = environmentId;
        this.canExecute=canExecute;
        this.lastVersion=lastVersion;
        this.canEdit=canEdit;
    }

    public boolean isCanEdit()
    {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit)
    {
        this.canEdit=canEdit;
    }

    public boolean isCanExecute()
    {
        return canExecute;
    }

    public void setCanExecute(boolean canExecute)
    {
        this.canExecute=canExecute;
    }

    public DeploymentResult getLastVersion()
    {
        return lastVersion;
    }

    public void setLastVersion(DeploymentResult lastVersion)
    {
        this.lastVersion=lastVersion;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName=projectName;
    }

    public String getEnvironmentName()
    {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName)
    {
        this.environmentName=environmentName;
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public void setProjectId(Long projectId)
    {
        this.projectId=projectId;
    }

    public Long getEnvironmentId()
    {
        return environmentId;
    }

    public void setEnvironmentId(Long environmentId)
    {
        this.environmentId=environmentId;
    }



}
