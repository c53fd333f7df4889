/*
 * Stores and reads plugin-wide deployment settings for a Bamboo administration action, keeping
 * each value in Bandana's global context rather than only in memory. Each getter reads its value
 * fresh from Bandana, and each setter writes to Bandana at once, so the fields only hold the last
 * value read or written. doInput lets the action continue only for users with global admin
 * permission. The two option lists are built once per action instance in the constructor and are
 * not persisted.
 */
package com.ixmezo.deployments;

import com.atlassian.bamboo.bandana.PlanAwareBandanaContext;
import com.atlassian.bamboo.ww2.BambooActionSupport;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Scanned
public class GlobalConfigurePlugin extends BambooActionSupport {
    private static final Logger log = Logger.getLogger(GlobalConfigurePlugin.class);
    private final BandanaManager bandanaManager;
    private String mask;
    private String lists;
    private String enableCache;
    private String enableGlobals;
    private String selectedControl;
    private String fallbackControl;
    private String defaultValues;
    /**
     * Choices for the selected control. There is no setter, so it keeps the four entries added by
     * the constructor.
     */
    private ArrayList<String> controlList = new ArrayList<>();
    /**
     * Choices for the fallback control: "Do not display" first, then the same controls as above
     * except "Custom".
     */
    private ArrayList<String> fallbackControlList = new ArrayList<>();

    /**
     * Bandana is injected by Spring. Both option lists are cleared and refilled here, so each new
     * action instance starts with the same entries.
     */
    @Autowired
    public GlobalConfigurePlugin(@ComponentImport BandanaManager bandanaManager)
    {
        this.bandanaManager = bandanaManager;

        //build control list
        controlList.clear();
        controlList.add("Text");
        controlList.add("Dropdown");
        controlList.add("CheckBox");
        controlList.add("Custom");

        //build fallback control list
        fallbackControlList.clear();
        fallbackControlList.add("Do not display");
        fallbackControlList.add("Text");
        fallbackControlList.add("Dropdown");
        fallbackControlList.add("CheckBox");
    }

    //region getters/setters
    public ArrayList<String> getControlList() {
        return controlList;
    }

    public ArrayList<String> getFallbackControlList() {
        return fallbackControlList;
    }

    public void setFallbackControlList(ArrayList<String> fallbackControlList) {
        this.fallbackControlList = fallbackControlList;
    }

    /**
     * Every getter follows this pattern: it reads the store on each call, so a value saved by
     * another instance shows up at once. A key that was never saved comes back as an empty string.
     */
    public String getDefaultValues() {
        defaultValues = getValueAsString(Constants.CUSTOM_DEPLOY_defaultValues_KEY);
        return defaultValues;
    }

    /**
     * Every setter writes through to the store straight away, so a bound form field is saved as
     * soon as the framework calls the setter.
     */
    public void setDefaultValues(String defaultValues) {
        this.defaultValues = defaultValues;
        setValue(Constants.CUSTOM_DEPLOY_defaultValues_KEY, this.defaultValues);
    }

    public String getFallbackControl() {
        fallbackControl = getValueAsString(Constants.CUSTOM_DEPLOY_fallbackControl_KEY);
        return fallbackControl;
    }

    public void setFallbackControl(String fallbackControl) {
        setValue(Constants.CUSTOM_DEPLOY_fallbackControl_KEY, fallbackControl);
        this.fallbackControl = fallbackControl;
    }

    public String getSelectedControl() {
        selectedControl = getValueAsString(Constants.CUSTOM_DEPLOY_selectedControl_KEY);
        return selectedControl;
    }

    public void setSelectedControl(String selectedControl) {
        this.selectedControl = selectedControl;
        setValue(Constants.CUSTOM_DEPLOY_selectedControl_KEY, this.selectedControl);
    }

    public String getLists() {
        lists = getValueAsString(Constants.CUSTOM_DEPLOY_LISTS_KEY);
        return lists;
    }

    public void setLists(String lists) {
        this.lists = lists;
        setValue(Constants.CUSTOM_DEPLOY_LISTS_KEY, this.lists);
    }

    public String getEnableCache() {
        enableCache = getValueAsString(Constants.CUSTOM_DEPLOY_CACHE_KEY);
        return enableCache;
    }

    public void setEnableCache(String enableCache) {
        this.enableCache = enableCache;
        setValue(Constants.CUSTOM_DEPLOY_CACHE_KEY, this.enableCache);
    }

    public String getEnableGlobals() {
        enableGlobals = getValueAsString(Constants.CUSTOM_DEPLOY_GLOBALS);
        return enableGlobals;
    }

    public void setEnableGlobals(String enableGlobals) {
        this.enableGlobals = enableGlobals;
        setValue(Constants.CUSTOM_DEPLOY_GLOBALS, this.enableGlobals);
    }

    public String getMask() {
        mask = getValueAsString(Constants.CUSTOM_DEPLOY_KEY);
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
        setValue(Constants.CUSTOM_DEPLOY_KEY, this.mask);
    }
    //endregion

    public String doInput() throws Exception {
        // Users without global admin permission get ERROR before any setting is read.
        if(!super.hasGlobalAdminPermission()) {
            log.info("Currently logged in user does not have ADMIN permissions to perform this action.");
            return ERROR;
        }

        mask = getValueAsString(Constants.CUSTOM_DEPLOY_KEY);
        return SUCCESS;
    }

    private void setValue(String key, Object obj)
    {
        // The global context is shared by all plans, so a write here applies plugin-wide.
        bandanaManager.setValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key, obj);
    }

    public String getValueAsString(String key) {
        Object o = bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key);
        // An absent key becomes "" so views never receive null. A stored non-String value would
        // make the cast below throw ClassCastException.
        if (o == null) {
            return "";
        }
        return (String) o;
    }
}
