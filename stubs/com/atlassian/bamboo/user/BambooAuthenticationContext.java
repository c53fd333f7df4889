// Stand-in for the host's API: the user signed in for the current request, and the global admins.
package com.atlassian.bamboo.user;

import com.atlassian.user.User;

import java.util.Set;

public class BambooAuthenticationContext
{
    private final ThreadLocal<User> user = new ThreadLocal<>();
    private final Set<String> globalAdmins;

    public BambooAuthenticationContext(Set<String> globalAdmins)
    {
        this.globalAdmins = globalAdmins;
    }

    public User getUser()
    {
        return user.get();
    }

    public void setUser(User user)
    {
        this.user.set(user);
    }

    public boolean isGlobalAdmin()
    {
        return getUser() != null && globalAdmins.contains(getUser().name());
    }
}
