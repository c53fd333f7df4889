/*
 * Handles the POST from the custom deployment run form. It requires a logged-in user and a valid
 * add-on license, then collects request parameters prefixed with variable_ as deployment
 * variables. With those variables it starts a deployment of the requested version to the requested
 * environment through Bamboo's deployment execution service. When the global cache setting is
 * "true", submitted values are also stored in the shared DeploymentCache, split by the configured
 * list separator. Each request ends in one of three ways: a redirect to the new deployment result,
 * a redirect to the environment page, or an error status.
 */
package com.ixmezo.deployments;

import com.atlassian.bamboo.bandana.PlanAwareBandanaContext;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.deployments.execution.service.DeploymentExecutionService;
import com.atlassian.bamboo.deployments.execution.triggering.EnvironmentTriggeringAction;
import com.atlassian.bamboo.deployments.execution.triggering.EnvironmentTriggeringActionFactory;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.results.service.DeploymentResultService;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.bamboo.deployments.versions.service.DeploymentVersionService;
import com.atlassian.bamboo.plan.ExecutionRequestResult;
import com.atlassian.bamboo.plan.trigger.TriggerManager;
import com.atlassian.bamboo.security.BambooPermissionManager;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.User;
import com.ixmezo.conditions.ConditionEvaluator;
import com.ixmezo.conditions.ConditionEvaluatorImpl;
import com.ixmezo.conditions.ConditionType;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring builds this servlet and injects the Bamboo and SAL components. doPost keeps all of its
 * per-request data in local variables.
 */
@Scanned
public class CustomDeploymentServlet extends HttpServlet
{
    private static final Logger log=Logger.getLogger(CustomDeploymentServlet.class);
    private final DeploymentResultService deploymentResultService;
    private final EnvironmentService environmentService;
    private final DeploymentVersionService deploymentVersionService;
    private final BambooAuthenticationContext bambooAuthenticationContext;
    private final EnvironmentTriggeringActionFactory triggeringActionFactory;
    private final DeploymentExecutionService deploymentExecutionService;
    private final VariableDefinitionManager variableDefinitionManager;
    private final TriggerManager triggerManager;
    private final UserManager userManager;
    private final LoginUriProvider loginUriProvider;
    /**
     * Used only to build a license evaluator on each call.
     */
    private final PluginLicenseManager licenseManager;
    /**
     * Source of the global plug-in settings that getValueAsString reads by key.
     */
    private final BandanaManager bandanaManager;
    private final BambooPermissionManager bambooPermissionManager;

    private List<Environment> deploymentEnvironementList = new ArrayList<Environment>();
    private List<DeploymentProject> deploymentProjectList = new ArrayList<DeploymentProject>();
    private List<String> deploymentVersionList = new ArrayList<String>();

    private List<DeploymentObject> deploymentObjects = new ArrayList<DeploymentObject>();

    private String projectName = "";
    private String environmentName = "";
    private Long projectId = 0L;
    private Long environmentId = 0L;
    private Long versionId = 0L;

    @Autowired
    public CustomDeploymentServlet(@ComponentImport BandanaManager bandanaManager, @ComponentImport TriggerManager triggerManager,@ComponentImport DeploymentExecutionService deploymentExecutionService,@ComponentImport EnvironmentService environmentService, @ComponentImport DeploymentVersionService deploymentVersionService, @ComponentImport BambooAuthenticationContext bambooAuthenticationContext,@ComponentImport DeploymentResultService deploymentResultService,@ComponentImport VariableDefinitionManager variableDefinitionManager,@ComponentImport EnvironmentTriggeringActionFactory triggeringActionFactory,@ComponentImport UserManager userManager,@ComponentImport LoginUriProvider loginUriProvider,@ComponentImport BambooPermissionManager bambooPermissionManager,@ComponentImport PluginLicenseManager licenseManager)
    {
        this.deploymentExecutionService=deploymentExecutionService;
        this.environmentService=environmentService;
        this.bandanaManager=bandanaManager;
        this.variableDefinitionManager=variableDefinitionManager;
        this.deploymentVersionService=deploymentVersionService;
        this.bambooAuthenticationContext=bambooAuthenticationContext;
        this.deploymentResultService=deploymentResultService;
        this.triggeringActionFactory=triggeringActionFactory;
        this.triggerManager=triggerManager;
        this.userManager=userManager;
        this.bambooPermissionManager=bambooPermissionManager;
        this.loginUriProvider=loginUriProvider;
        this.licenseManager=licenseManager;

    }

    public UserManager getUserManager() {
        return this.userManager;
    }

    /**
     * Builds a fresh evaluator over the license manager on each call and returns its LICENSED
     * verdict unchanged.
     */
    public boolean getLicense()
    {
        ConditionEvaluator eval = new ConditionEvaluatorImpl(licenseManager);

        if (!eval.evaluate(ConditionType.LICENSED))
        {
            return false;
        }
        return true;
    }

    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException
    {
        // This is null when no user is authenticated for the request, and that case sends the
        // browser to the login page.
        final String username = getUserManager().getRemoteUsername(request);

        HashMap<String,String> variables=new HashMap<String,String>();

        // The Bamboo user is fetched before the null check and is handed to the triggering action
        // as the deploying user.
        User user=bambooAuthenticationContext.getUser();
        if (username == null)
            {
                redirectToLogin(request, response);
                return;
            }

        ConditionEvaluator eval = new ConditionEvaluatorImpl(licenseManager);

        // The license is checked on every POST. When the check fails, a plain message is written
        // with the default status and no deployment starts.
        if (!eval.evaluate(ConditionType.LICENSED))
        {
            response.setContentType("text/html;charset=utf-8");
            response.getWriter().append("Your license for Custom Deployments is invalid or expired !");
            return ;
        }

        response.setContentType("text/html;charset=utf-8");

        // Request parameters prefixed with "variable_" become deployment variables
        for(String s:request.getParameterMap().keySet())
        {
            // Example: the parameter variable_env=prod becomes the variable env with the value
            // prod.
            if(s.startsWith("variable_"))
            {
                variables.put(s.substring("variable_".length()),request.getParameter(s));

                // Caching runs only when the global cache setting is exactly "true".
                // getValueAsString returns an empty string when the setting is unset, which fails
                // this test.
                if(this.getEnableCache()!=null && this.getEnableCache().equals("true"))
                {
                    // With a list separator configured, it is trimmed and the value is split on it
                    // literally, because Pattern.quote removes any regex meaning. For example,
                    // with separator "," the value "a,b" caches "a" and "b" separately under env.
                    // DeploymentCache.add drops blank pieces.
                    if(this.getLists() !=null && this.getLists().trim().length()>0)
                    {
                        String str = request.getParameter(s);
                        String[] aux = str.split(Pattern.quote(this.getLists().trim()));

                        for(String a:aux)
                        {
                            DeploymentCache.getInstance().add(s.substring("variable_".length()),a);
                        }
                    }
                    else
                    DeploymentCache.getInstance().add(s.substring("variable_".length()),request.getParameter(s));
                }

            }
        }

        try{
            // A missing or non-numeric environmentId or versionId makes Long.parseLong throw
            // NumberFormatException, which the catch below turns into a 400 response.
            Environment env = environmentService.getEnvironment(Long.parseLong(request.getParameter("environmentId")));

            DeploymentVersion version = deploymentVersionService.getDeploymentVersion(Long.parseLong(request.getParameter("versionId")));

            // The triggering action carries the version, the deploying user and the collected
            // variables into the execution.
            final EnvironmentTriggeringAction environmentTriggeringAction = new CustomEnvironmentTriggeringAction(deploymentExecutionService,triggerManager, env, version, user,variables);

        // A deployment already running on this environment is refused with 503 before any
        // permission check.
        if (deploymentExecutionService.isEnvironmentBeingDeployedTo(env.getId()))
            {
                response.setContentType("text/html;charset=utf-8");
                response.getWriter().append("The environment is busy and cannot be deployed.");
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,"The environment is busy and cannot be deployed.");
                return;
            }

            // Without permission to execute on the environment, the request ends with 403.
            if(!env.getOperations().isAllowedToExecute())
            {
                response.setContentType("text/html;charset=utf-8");
                response.getWriter().append("You don't have the required permissions to deploy");
                response.sendError(HttpServletResponse.SC_FORBIDDEN,"You don't have the required permissions to deploy");
                return ;
            }

            // Repeats both checks and adds isCanExecute. Only when all three pass does the
            // deployment start; otherwise the browser is sent to the environment page instead.
            if (!deploymentExecutionService.isEnvironmentBeingDeployedTo(env.getId()) && env.getOperations().isAllowedToExecute() && env.getOperations().isCanExecute())
            {
              ExecutionRequestResult executionRequestResult = deploymentExecutionService.execute(env, environmentTriggeringAction) ;
              // A null result id means no deployment result was created, and then no redirect is
              // sent.
              if (executionRequestResult.getDeploymentResultId() != null)
              {
                  sendDeployRedirect(request, response, executionRequestResult.getDeploymentResultId());
              }
            }
            else
            sendEnvironmentRedirect(request,response,env.getId());}
            catch(Exception e)
            {
                // Any failure in lookup, triggering or execution is logged with its stack trace
                // and reported as 400 with a generic message.
                log.error("Could not start the deployment", e);
                response.sendError(HttpServletResponse.SC_BAD_REQUEST,"The deployment could not be started.");
            }
    }

    /**
     * Every GET answers 405, so opening the servlet URL directly starts nothing.
     */
    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException
    {
        // A deployment starts only from the run form's POST, never from a link
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,"A deployment is started with POST");
    }


    /**
     * Asks SAL for a login URI that carries the full current URL, so after logging in the user
     * comes back to this address.
     */
    public void redirectToLogin(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        response.sendRedirect(loginUriProvider.getLoginUri(getUri(request)).toASCIIString());
    }

    /**
     * The URL is relative to the web-app context path, and id is the deployment result id returned
     * by the execution service.
     */
    public void sendDeployRedirect(final HttpServletRequest request, final HttpServletResponse response,long id) throws IOException {
        response.sendRedirect(request.getContextPath() + "/deploy/viewDeploymentResult.action?deploymentResultId=" + id);
    }

    /**
     * Used when the environment reports it cannot execute; id is the environment id.
     */
    public void sendEnvironmentRedirect(final HttpServletRequest request, final HttpServletResponse response,long id) throws IOException {
        response.sendRedirect(request.getContextPath() + "/deploy/viewEnvironment.action?id=" + id);
    }

    /**
     * Rebuilds the absolute request URL and appends the query string when present, for example
     * .../deploy?x=1. URI.create throws IllegalArgumentException if the result is not a valid URI.
     */
    public URI getUri(HttpServletRequest request) {
        StringBuffer builder = request.getRequestURL();
        if (request.getQueryString() != null) {
            builder.append("?");
            builder.append(request.getQueryString());
        }
        return URI.create(builder.toString());
    }

    /**
     * Global list separator. An empty string means submitted values are cached whole.
     */
    public String getLists() {
        return getValueAsString(Constants.CUSTOM_DEPLOY_LISTS_KEY);
    }

    /**
     * Global cache switch. Only the exact text "true" enables caching in doPost.
     */
    public String getEnableCache(){
        return getValueAsString(Constants.CUSTOM_DEPLOY_CACHE_KEY);
    }

    /**
     * Reads a global Bandana setting and returns "" when it is unset. A stored value that is not a
     * String would throw ClassCastException at the cast.
     */
    public String getValueAsString(String key) {
        Object o = bandanaManager.getValue(PlanAwareBandanaContext.GLOBAL_CONTEXT, key);
        if (o == null)
            return "";
        return (String)o;
    }
}
