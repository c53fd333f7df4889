// Stand-in for the host's API: a plugin's licence.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense
{
    boolean isValid();
}
