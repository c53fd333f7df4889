// Stand-in for the host's API: a user of the host.
package com.atlassian.user;

public record User(String name)
{
}
