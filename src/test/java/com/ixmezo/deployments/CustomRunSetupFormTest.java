/*
 * Exercises CustomRunSetupForm against in-memory services. Plan PROJ-PLAN has three ordinary
 * variables, two variables that hold JSON lists of possible values, and one global variable.
 * Settings are written into a BandanaManager under the global context. The tests pin down which
 * variables the form offers, where its possible values come from and in what order, how a
 * variable's control template is chosen, and that malformed settings JSON does not stop the form.
 */
package com.ixmezo.deployments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.bamboo.bandana.PlanAwareBandanaContext;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
import com.atlassian.bamboo.plan.trigger.TriggerManager;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.bandana.BandanaManager;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class CustomRunSetupFormTest
{
    /**
     * Held as a field because the form is given this same manager, so each test's saved settings
     * are what the form reads.
     */
    private final BandanaManager bandanaManager = new BandanaManager();
    private final CustomRunSetupForm form;

    public CustomRunSetupFormTest()
    {
        CachedPlanManager plans = new CachedPlanManager();
        VariableDefinitionManager variables = new VariableDefinitionManager();
        PlanKey key = PlanKeys.getPlanKey("PROJ-PLAN");
        plans.addPlan(key);
        variables.addPlanVariable(key, new VariableDefinition("app_region", "eu"));
        variables.addPlanVariable(key, new VariableDefinition("app_size", "s"));
        variables.addPlanVariable(key, new VariableDefinition("build_tag", "1"));
        // Possible-values variables are named cd_ plus the variable plus _possible_values, and
        // both the lower-case and upper-case prefix are read. Their value maps the variable either
        // to a plain array or to an object with type and values.
        variables.addPlanVariable(key, new VariableDefinition("cd_app_region_possible_values", "{\"app_region\":[\"us\"]}"));
        variables.addPlanVariable(key, new VariableDefinition("CD_app_size_possible_values",
                "{\"app_size\":{\"type\":\"Dropdown\",\"values\":[\"s\",\"m\"]}}"));
        variables.addGlobalVariable(new VariableDefinition("app_global", "g"));
        // No global admins and no signed-in user are set; these tests use only the variable and
        // settings lookups.
        form = new CustomRunSetupForm(new TriggerManager(), new BambooAuthenticationContext(Set.of()), variables, bandanaManager, plans);
        // Selects the plan whose variables getVariables reads; the first test later blanks it.
        form.setBuildKey("PROJ-PLAN");
    }

    private void save(String key, String value)
    {
        bandanaManager.setValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key, value);
    }

    private List<String> variableKeys()
    {
        return form.getVariables().stream().map(VariableDefinition::getKey).collect(Collectors.toList());
    }

    @Test
    public void variablesFollowTheMaskAndTheGlobalsSetting()
    {
        // With no mask saved, the plan's variables come back in the order they were added, without
        // the possible-values entries and without globals.
        assertEquals(List.of("app_region", "app_size", "build_tag"), variableKeys());

        // The mask is a regular expression matched against keys: app_.* keeps app_region and
        // app_size and drops build_tag.
        save(Constants.CUSTOM_DEPLOY_KEY, "app_.*");
        assertEquals(List.of("app_region", "app_size"), variableKeys());

        save(Constants.CUSTOM_DEPLOY_GLOBALS, "true");
        // Enabling globals appends the matching global after the plan variables.
        assertEquals(List.of("app_region", "app_size", "app_global"), variableKeys());

        form.setBuildKey("");
        // A blank build key gives no variables at all, even with globals enabled.
        assertTrue(form.getVariables().isEmpty());
    }

    @Test
    public void possibleValuesJoinTheCacheTheDefaultValuesAndThePlan()
    {
        DeploymentCache.getInstance().add("app_region", "cached");
        save(Constants.CUSTOM_DEPLOY_defaultValues_KEY, "{\"app_region\":[\"ap\"]}");
        // The exact order is cached values, then the saved defaultValues, then the plan's
        // possible-values list; the plan's current value eu is not included.
        assertEquals(List.of("cached", "ap", "us"), form.getPossibleValues("app_region"));
    }

    @Test
    public void templateTakesThePlanBeforeTheDefaultValues()
    {
        // The lists setting supplies the separator when the chosen template names none.
        save(Constants.CUSTOM_DEPLOY_LISTS_KEY, ",");
        save(Constants.CUSTOM_DEPLOY_defaultValues_KEY, "{\"app_size\":{\"type\":\"Text\",\"values\":[]},"
                + "\"build_tag\":{\"type\":\"CheckBox\",\"values\":[\"1\",\"2\"],\"separator\":\";\"}}");

        // app_size has both a plan template (Dropdown) and a defaultValues entry (Text); the
        // plan's template wins.
        VariableElement plan = form.getTemplate("app_size");
        assertEquals("Dropdown", plan.getType());
        assertEquals(",", plan.getSeparator());
        assertEquals(List.of("s", "m"), plan.getValues());

        // build_tag has only a defaultValues entry, so that entry's own type and separator are
        // used.
        VariableElement defaults = form.getTemplate("build_tag");
        assertEquals("CheckBox", defaults.getType());
        assertEquals(";", defaults.getSeparator());
    }

    @Test
    public void badDefaultValuesDoNotStopTheForm()
    {
        // The settings value is not valid JSON, yet the form still reads the plan's possible
        // values and templates.
        save(Constants.CUSTOM_DEPLOY_defaultValues_KEY, "{not json");
        assertTrue(form.getPossibleValues("app_region").contains("us"));
        assertEquals("Dropdown", form.getTemplate("app_size").getType());
    }
}
