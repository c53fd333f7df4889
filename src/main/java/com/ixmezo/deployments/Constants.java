package com.ixmezo.deployments;

/**
 * Contains useful constants
 */
public class Constants
{
    /**
     * The prefix for system properties.
    */
    public static final String PREFIX = "com.ixmezo.";

    /**
     * The key to retrieve the Custom Deploy System Property from Bamboo
     */
    public static final String CUSTOM_DEPLOY_KEY = PREFIX + "custom.deploy.mask";

    /**
     * The key telling whether global variables are shown as well
     */
    public static final String CUSTOM_DEPLOY_GLOBALS = PREFIX + "custom.deploy.globals";

    /**
     * Cache that will store values from runtime. Enabled when set to "true".
    */
    public static final String CUSTOM_DEPLOY_CACHE_KEY = PREFIX + "custom.deploy.cache";

    /**
     * Store the value of the control, if we want to use plain text, dropdown,multiselect, etc
    */
    public static final String CUSTOM_DEPLOY_selectedControl_KEY = PREFIX + "custom.deploy.selectedControl";

    /**
     * Store the value of the control, if we want to use plain text, dropdown,multiselect, etc as fallback
    */
    public static final String CUSTOM_DEPLOY_fallbackControl_KEY = PREFIX + "custom.deploy.fallbackControl";

    /**
     * Hold the global possible values in the configuration
    */
    public static final String CUSTOM_DEPLOY_defaultValues_KEY = PREFIX + "custom.deploy.defaultValues";

    /**
     * Default separator for text elements that will become lists
    */
    public static final String CUSTOM_DEPLOY_LISTS_KEY = PREFIX + "custom.deploy.lists";
}
