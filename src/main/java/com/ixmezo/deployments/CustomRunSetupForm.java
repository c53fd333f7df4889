/*
 * Backs the custom deployment run form for the plan named by buildKey. It decides which variables
 * to show and supplies, for each variable, suggested values and an input template. Suggestions
 * merge three sources: values remembered in DeploymentCache, the global default-values JSON, and a
 * plan variable named cd_<name>_possible_values. A global regex mask controls which variables are
 * visible, and a global flag adds the global variables. Settings are read from Bandana's global
 * context, where missing keys become empty strings.
 */
package com.ixmezo.deployments;

import com.atlassian.bamboo.bandana.PlanAwareBandanaContext;
import com.atlassian.bamboo.plan.PlanIdentifier;
import com.atlassian.bamboo.plan.PlanIdentifierImpl;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
import com.atlassian.bamboo.plan.trigger.TriggerManager;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.bamboo.ww2.BambooActionSupport;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring injects the dependencies. buildKey must be set before any plan lookup, because
 * getPlanIdentifier parses it.
 */
@Scanned
public class CustomRunSetupForm extends BambooActionSupport
{

    private final BambooAuthenticationContext bambooAuthenticationContext;
    private final VariableDefinitionManager variableDefinitionManager;
    private final TriggerManager triggerManager;
    private final CachedPlanManager cachedPlanManager;
    private final BandanaManager bandanaManager;

    private static final Logger log=Logger.getLogger(CustomRunSetupForm.class);
    private String selectedControl;
    private String defaultValues;

    /**
     * Empty until set, and getVariables returns nothing while it stays empty.
     */
    private String buildKey="";

    @Autowired
    public CustomRunSetupForm(@ComponentImport TriggerManager triggerManager,@ComponentImport BambooAuthenticationContext bambooAuthenticationContext,@ComponentImport VariableDefinitionManager variableDefinitionManager,@ComponentImport BandanaManager bandanaManager,@ComponentImport CachedPlanManager cachedPlanManager)
    {
        this.variableDefinitionManager=variableDefinitionManager;
        this.bambooAuthenticationContext=bambooAuthenticationContext;
        this.triggerManager=triggerManager;
        this.bandanaManager=bandanaManager;
        this.cachedPlanManager=cachedPlanManager;
    }

    public String getBuildKey()
    {
        return buildKey;
    }

    public void setBuildKey(String buildKey)
    {
        this.buildKey=buildKey;
    }

    /**
     * Missing settings come back as "", and a non-String value would fail the cast.
     */
    public String getValueAsString(String key)
    {
        Object o = bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key);
        if (o == null) return "";
        return (String)o;
    }

    public String getSelectedControl()
    {
        return getValueAsString(Constants.CUSTOM_DEPLOY_selectedControl_KEY);
    }

    public String getFallbackControl()
    {
        return getValueAsString(Constants.CUSTOM_DEPLOY_fallbackControl_KEY);
    }

    public String getDefaultValues()
    {
        return getValueAsString(Constants.CUSTOM_DEPLOY_defaultValues_KEY);
    }

    public String getLists()
    {
        return getValueAsString(Constants.CUSTOM_DEPLOY_LISTS_KEY);
    }

    /**
     * Parses buildKey and resolves the plan through the cached plan manager on every call. A
     * for-each loop evaluates it once per loop.
     */
    public PlanIdentifier getPlanIdentifier()
    {
        return new PlanIdentifierImpl(cachedPlanManager.getPlanByKey(PlanKeys.getPlanKey(buildKey)));
    }

    /**
     * Returns suggestions for variable s in source order: cache, then global defaults, then plan
     * variables, keeping duplicates across sources. Each source fails on its own. An unknown cache
     * key gives a null queue whose iteration throws and is logged, and empty or malformed JSON is
     * logged as a JSONException.
     */
    public ArrayList<String> getPossibleValues(String s)
    {
        ArrayList<String> arr=new ArrayList<String>();

        try{
        for(String str:DeploymentCache.getInstance().getValues(s))
        {
            arr.add(str);
        }

        } catch(Exception e){
            log.error("Found in cache ",e);
        }

        try{
        // The global defaults take the shape {"env": ["dev","prod"]}, which yields dev and prod
        // for env.
        JSONObject obj = new JSONObject(getDefaultValues());
        JSONArray arr1=obj.getJSONArray(s);
        for(int i=0;i<arr1.length();i++)
        {
            arr.add(arr1.getString(i));
        }
    }catch(JSONException e){
        log.error("JSONException ",e);}

        for (final VariableDefinition v : variableDefinitionManager.getPlanVariables(getPlanIdentifier()))
        {
            // Matching ignores case, so CD_env_POSSIBLE_VALUES counts for env. Its value uses the
            // same JSON shape as the global defaults.
            if(v.getKey().toLowerCase().equalsIgnoreCase("cd_"+s+"_possible_values"))
            {
                try{
                    JSONObject obj = new JSONObject(v.getValue());
                    JSONArray arr1=obj.getJSONArray(s);
                    for(int i=0;i<arr1.length();i++)
                       {
                           arr.add(arr1.getString(i));
                       }

                } catch(JSONException e){
                log.error("JSONException ",e);}
            }
        }
        log.info("Found cache "+s);
        return arr;
    }

    /**
     * Builds the input template for variable s from JSON shaped like {"env": {"type": ...,
     * "separator": ..., "values": [...]}}. Plan variables are read first, and the global defaults
     * are used only when no plan template has set a type.
     */
    public VariableElement getTemplate(String s)
    {
        VariableElement aux = new VariableElement();

        for (final VariableDefinition v : variableDefinitionManager.getPlanVariables(getPlanIdentifier()))
        {
            // When several plan variables match, each later one overwrites the fields set by
            // earlier ones.
            if(v.getKey().toLowerCase().equalsIgnoreCase("cd_"+s+"_possible_values"))
            {
                try{
                    JSONObject obj = new JSONObject(v.getValue());
                    JSONObject auxobj=obj.getJSONObject(s);

                    // The type is stored before the values are read. So a template without a
                    // values array still sets a type, which keeps the global fallback from
                    // running.
                    aux.setType(auxobj.getString("type"));
                    // The separator is optional and defaults to the global list separator.
                    try{
                        aux.setSeparator(auxobj.getString("separator"));
                    } catch(JSONException e){
                        aux.setSeparator(getLists());
                    }

                    ArrayList<String> vss=new ArrayList<String>();
                    JSONArray arraux=auxobj.getJSONArray("values");
                    for(int ii=0;ii<arraux.length();ii++)
                       {
                           vss.add(arraux.getString(ii));
                       }

                    aux.setValues(vss);
                } catch(JSONException e){
                log.error("JSONException ",e);}
            }
        }

        // Fall back to the global default values when the plan defines no template
        if(aux.getType()==null)
        {
            try{
                    JSONObject obj = new JSONObject(getDefaultValues());
                    JSONObject auxobj=obj.getJSONObject(s);

                    aux.setType(auxobj.getString("type"));
                    try{
                        aux.setSeparator(auxobj.getString("separator"));
                    } catch(JSONException e){
                        aux.setSeparator(getLists());
                    }

                    ArrayList<String> vss=new ArrayList<String>();
                    JSONArray arraux=auxobj.getJSONArray("values");
                    for(int ii=0;ii<arraux.length();ii++)
                       {
                           vss.add(arraux.getString(ii));
                       }

                    aux.setValues(vss);
                } catch(JSONException e){
                log.error("JSONException ",e);}
        }

        log.info("Found cache "+s);

        return aux;

    }

    /**
     * First hides the cd_*_possible_values helper variables in any letter case. It then applies
     * the global mask as a regex that must match the whole key: for example, the mask deploy_.*
     * shows deploy_env but not env. An empty or blank mask shows every other variable.
     */
    public boolean shouldDisplay(String s)
    {
        Object o = bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, Constants.CUSTOM_DEPLOY_KEY);

        if(s.toLowerCase().matches("cd_.*_possible_values"))
        {
            return false;
        }

        if(o!=null && o.toString().trim().length()>0)
        {
            return s.matches(o.toString());
        }
        return true;
    }

    /**
     * Returns the plan's visible variables, followed by the visible global variables when the
     * globals setting is exactly "true". With no buildKey set it returns an empty list.
     */
    public List<VariableDefinition> getVariables()
    {
        Object o = bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, Constants.CUSTOM_DEPLOY_GLOBALS);

        if(buildKey.length()>0)
        {
        ArrayList<VariableDefinition> arr=new ArrayList<VariableDefinition>();

		 for (final VariableDefinition v : variableDefinitionManager.getPlanVariables(getPlanIdentifier()))
		 {
		          if(shouldDisplay(v.getKey()))
		          {
		              arr.add(v);
		          }
		 }
		 if(o!=null && o.toString().equals("true"))
		 {
         for (final VariableDefinition v : variableDefinitionManager.getGlobalVariables())
         {
                  if(shouldDisplay(v.getKey()))
                  {
                      arr.add(v);
                  }
         }
		 }
		 return arr;
        }
        else
        return new ArrayList<VariableDefinition>();
    }
}
