// Stand-in for the host (the CI server): loads the plugin from its descriptor and serves its servlet and actions,
// with the plans, environments, versions and global admins of a JSON data file.
package standin;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.deployments.execution.service.DeploymentExecutionService;
import com.atlassian.bamboo.deployments.execution.triggering.EnvironmentTriggeringActionFactory;
import com.atlassian.bamboo.deployments.results.service.DeploymentResultService;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.bamboo.deployments.versions.service.DeploymentVersionService;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
import com.atlassian.bamboo.plan.trigger.TriggerManager;
import com.atlassian.bamboo.security.BambooPermissionManager;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.bamboo.ww2.BambooActionSupport;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.User;

import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Host
{
    public static void main(String[] args) throws Exception
    {
        start(Integer.getInteger("host.port", 6990), System.getProperty("host.data", "stubs/standin/data.json")).join();
    }

    /** Starts the host on 127.0.0.1 (port 0: a free port) and prints the URL of each page the plugin serves. */
    public static Server start(int port, String dataFile) throws Exception
    {
        JSONObject data = new JSONObject(Files.readString(Path.of(dataFile)));
        CachedPlanManager plans = new CachedPlanManager();
        VariableDefinitionManager variables = new VariableDefinitionManager();
        JSONObject planData = data.getJSONObject("plans");
        for (String plan : planData.keySet())
        {
            PlanKey planKey = PlanKeys.getPlanKey(plan);
            plans.addPlan(planKey);
            JSONObject values = planData.getJSONObject(plan);
            values.keySet().forEach(k -> variables.addPlanVariable(planKey, new VariableDefinition(k, values.get(k).toString())));
        }
        JSONObject globals = data.getJSONObject("globalVariables");
        globals.keySet().forEach(k -> variables.addGlobalVariable(new VariableDefinition(k, globals.get(k).toString())));
        EnvironmentService environments = new EnvironmentService();
        for (Object o : data.getJSONArray("environments"))
        {
            JSONObject e = (JSONObject) o;
            environments.addEnvironment(new Environment(e.getLong("id"), e.getString("name"),
                    new Environment.Operations(e.getBoolean("allowedToExecute"), e.getBoolean("canExecute"))));
        }
        DeploymentVersionService versions = new DeploymentVersionService();
        for (Object o : data.getJSONArray("versions"))
        {
            JSONObject v = (JSONObject) o;
            versions.addDeploymentVersion(new DeploymentVersion(v.getLong("id"), v.getString("name")));
        }
        Set<String> admins = new HashSet<>();
        data.getJSONArray("globalAdmins").forEach(a -> admins.add(a.toString()));
        BambooAuthenticationContext authentication = new BambooAuthenticationContext(admins);
        UserManager userManager = new UserManager();
        // Plugin constructors are matched only against these fourteen objects, one of each, shared
        // by every servlet and action for the server's lifetime. The host itself offers plugins
        // many more components.
        List<Object> components = List.of(new BandanaManager(), new TriggerManager(), new DeploymentExecutionService(),
                environments, versions, authentication, new DeploymentResultService(), variables,
                new EnvironmentTriggeringActionFactory(), userManager, new LoginUriProvider(),
                new BambooPermissionManager(), new PluginLicenseManager(), plans);

        Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Host.class.getResourceAsStream("/atlassian-plugin.xml"));
        ServletContextHandler context = new ServletContextHandler();
        // Only servlet and action elements become endpoints here; the host itself loads every
        // module type it supports.
        NodeList servlets = descriptor.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++)
        {
            Element servlet = (Element) servlets.item(i);
            String path = "/plugins/servlet" + servlet.getElementsByTagName("url-pattern").item(0).getTextContent().trim();
            context.addServlet(new ServletHolder((Servlet) create(servlet.getAttribute("class"), components)), path);
        }
        Configuration freemarker = new Configuration(Configuration.VERSION_2_3_34);
        freemarker.setClassForTemplateLoading(Host.class, "/");
        freemarker.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        NodeList actions = descriptor.getElementsByTagName("action");
        for (int i = 0; i < actions.getLength(); i++)
        {
            Element action = (Element) actions.item(i);
            String className = action.getAttribute("class");
            String method = action.getAttribute("method").isEmpty() ? "execute" : "do" + capitalize(action.getAttribute("method"));
            Map<String, String> templates = new HashMap<>();
            NodeList results = action.getElementsByTagName("result");
            for (int j = 0; j < results.getLength(); j++)
            {
                templates.put(((Element) results.item(j)).getAttribute("name"), results.item(j).getTextContent().trim());
            }
            String path = ((Element) action.getParentNode()).getAttribute("namespace") + "/" + action.getAttribute("name") + ".action";
            context.addServlet(new ServletHolder(new HttpServlet()
            {
                @Override
                protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
                {
                    try
                    {
                        BambooActionSupport instance = (BambooActionSupport) create(className, components);
                        instance.setAuthenticationContext(authentication);
                        for (String name : request.getParameterMap().keySet())
                        {
                            try
                            {
                                // Only setters taking a single String are filled. The host's web
                                // framework also converts request parameters to other property
                                // types.
                                instance.getClass().getMethod("set" + capitalize(name), String.class).invoke(instance, request.getParameter(name));
                            }
                            catch (NoSuchMethodException e)
                            {
                                // not a property of the action
                            }
                        }
                        String result = (String) instance.getClass().getMethod(method).invoke(instance);
                        response.setContentType("text/html;charset=utf-8");
                        if (!templates.containsKey(result))
                        {
                            response.getWriter().print("<html><body><h1>Error</h1><p>The action answered: " + result + "</p></body></html>");
                            return;
                        }
                        freemarker.getTemplate(templates.get(result)).process(Map.of("action", instance, "req", request), response.getWriter());
                    }
                    catch (Exception e)
                    {
                        throw new ServletException(e);
                    }
                }
            }), path);
        }

        HandlerWrapper signIn = new HandlerWrapper()
        {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
            {
                // Each request is signed in as whatever name its Basic header carries, whatever
                // the password; the host itself verifies the credentials.
                String name = userManager.getRemoteUsername(request);
                authentication.setUser(name == null ? null : new User(name));
                super.handle(target, base, request, response);
            }
        };
        signIn.setHandler(context);
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(signIn);
        server.start();
        String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        Arrays.stream(context.getServletHandler().getServletMappings()).filter(m -> !m.isDefault()).forEach(m -> System.out.println(base + m.getPathSpecs()[0]));
        return server;
    }

    private static String capitalize(String name)
    {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Creates a plugin class through its @Autowired constructor, with the host's components matched by type. */
    private static Object create(String className, List<Object> components) throws Exception
    {
        for (Constructor<?> constructor : Class.forName(className).getConstructors())
        {
            if (constructor.isAnnotationPresent(Autowired.class))
            {
                return constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(type -> components.stream().filter(type::isInstance).findFirst().orElseThrow()).toArray());
            }
        }
        throw new IllegalArgumentException("No @Autowired constructor in " + className);
    }
}
