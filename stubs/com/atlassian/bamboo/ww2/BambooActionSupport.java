// Stand-in for the host's API: the base of the host's web actions.
package com.atlassian.bamboo.ww2;

import com.atlassian.bamboo.user.BambooAuthenticationContext;

public class BambooActionSupport
{
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";

    private BambooAuthenticationContext authenticationContext;

    public void setAuthenticationContext(BambooAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    public String execute() throws Exception
    {
        return SUCCESS;
    }

    /**
     * Answers from the context's admin names only, not from the host's permission settings.
     */
    public boolean hasGlobalAdminPermission()
    {
        return authenticationContext != null && authenticationContext.isGlobalAdmin();
    }
}
