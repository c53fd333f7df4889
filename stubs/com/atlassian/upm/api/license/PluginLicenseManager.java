// Stand-in for the host's licence service: it always answers that the plugin has no licence.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import java.util.Optional;

public class PluginLicenseManager
{
    public Optional<PluginLicense> getLicense()
    {
        return Optional.empty();
    }
}
