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
    private ArrayList<String> controlList = new ArrayList<>();
    private ArrayList<String> fallbackControlList = new ArrayList<>();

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

    public String getDefaultValues() {
        defaultValues = getValueAsString("com.ixmezo.custom.deploy.defaultValues");
        return defaultValues;
    }

    public void setDefaultValues(String defaultValues) {
        this.defaultValues = defaultValues;
        setValue("com.ixmezo.custom.deploy.defaultValues", this.defaultValues);
    }

    public String getFallbackControl() {
        fallbackControl = getValueAsString("com.ixmezo.custom.deploy.fallbackControl");
        return fallbackControl;
    }

    public void setFallbackControl(String fallbackControl) {
        setValue("com.ixmezo.custom.deploy.fallbackControl", fallbackControl);
        this.fallbackControl = fallbackControl;
    }

    public String getSelectedControl() {
        selectedControl = getValueAsString("com.ixmezo.custom.deploy.selectedControl");
        return selectedControl;
    }

    public void setSelectedControl(String selectedControl) {
        this.selectedControl = selectedControl;
        setValue("com.ixmezo.custom.deploy.selectedControl", this.selectedControl);
    }

    public String getLists() {
        lists = getValueAsString("com.ixmezo.custom.deploy.lists");
        return lists;
    }

    public void setLists(String lists) {
        this.lists = lists;
        setValue("com.ixmezo.custom.deploy.lists", this.lists);
    }

    public String getEnableCache() {
        enableCache = getValueAsString("com.ixmezo.custom.deploy.cache");
        return enableCache;
    }

    public void setEnableCache(String enableCache) {
        this.enableCache = enableCache;
        setValue("com.ixmezo.custom.deploy.cache", this.enableCache);
    }

    public String getEnableGlobals() {
        enableGlobals = getValueAsString("com.ixmezo.custom.deploy.globals");
        return enableGlobals;
    }

    public void setEnableGlobals(String enableGlobals) {
        this.enableGlobals = enableGlobals;
        setValue("com.ixmezo.custom.deploy.globals", this.enableGlobals);
    }

    public String getMask() {
        mask = getValueAsString("com.ixmezo.custom.deploy.mask");
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
        setValue("com.ixmezo.custom.deploy.mask", this.mask);
    }
    //endregion

    public String doInput() throws Exception {
        if(!super.hasGlobalAdminPermission()) {
            log.info("Currently logged in user does not have ADMIN permissions to perform this action.");
            return ERROR;
        }

        mask = getValueAsString("com.ixmezo.custom.deploy.mask");
        return SUCCESS;
    }

    private void setValue(String key, Object obj)
    {
        bandanaManager.setValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key, obj);
    }

    public String getValueAsString(String key) {
        Object o = bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key);
        if (o == null) {
            return "";
        }
        return (String) o;
    }
}
