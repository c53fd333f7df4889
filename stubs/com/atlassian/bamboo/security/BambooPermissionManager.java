// Stand-in for the host's API: the plugin only holds or passes this on.
package com.atlassian.bamboo.security;

public class BambooPermissionManager
{
}
