/*
 * Answers whether a condition holds. LICENSED holds only when the licence manager returns a
 * licence that reports itself valid, and an absent licence counts as not met.
 */
package com.ixmezo.conditions;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class ConditionEvaluatorImpl implements ConditionEvaluator
{
    private final PluginLicenseManager licenseManager;

    public ConditionEvaluatorImpl(PluginLicenseManager licenseManager)
    {
        this.licenseManager = licenseManager;
    }

    @Override
    public boolean evaluate(ConditionType type)
    {
        if (type == ConditionType.LICENSED)
        {
            return licenseManager.getLicense().map(PluginLicense::isValid).orElse(false);
        }
        // Null and every other type give false.
        return false;
    }
}
