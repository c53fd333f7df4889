/*
 * Starts the host on a free port before each test and stops it afterwards, so each test begins
 * with an empty settings store. Requests go over HTTP with a Basic header naming the user. The
 * tests cover the settings page's admin check and saving, how the run form renders each variable
 * under the chosen controls, and the deployment servlet's sign-in redirect, licence refusal and
 * rejection of GET.
 */
package com.ixmezo.deployments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Host;

/** Each job of the plugin, through the host stand-in over HTTP, with the shipped data file. */
public class PluginJobsTest
{
    private static final String SETTINGS = "/admin/configureCustomDeployment.action";
    private static final String RUN_FORM = "/build/customRunSetup.action?buildKey=PROJ-PLAN&environmentId=1&versionId=1";
    private static final String DEPLOY = "/plugins/servlet/customdeploy";

    private Server server;

    @Before
    public void startHost() throws Exception
    {
        // Port 0 lets the operating system choose a port; send reads the actual port back from the
        // first connector.
        server = Host.start(0, "stubs/standin/data.json");
    }

    @After
    public void stopHost() throws Exception
    {
        server.stop();
    }

    private HttpResponse<String> send(String user, String path, String form) throws Exception
    {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
        if (user != null)
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":any").getBytes()));
        // A form body turns the request into a POST; without one the builder sends its default
        // GET.
        if (form != null)
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void settingsPageIsForGlobalAdminsOnly() throws Exception
    {
        // admin gets the rendered form; Text is the first control offered.
        assertTrue(send("admin", SETTINGS, null).body().contains("<select name=\"selectedControl\"><option>Text</option>"));

        // For bob the action answers error, which has no template, so the host prints its plain
        // error page instead of the form.
        String denied = send("bob", SETTINGS, null).body();
        assertTrue(denied.contains("The action answered: error"));
        assertFalse(denied.contains("selectedControl"));
    }

    @Test
    public void savedSettingsAreShownAndUsedByTheRunForm() throws Exception
    {
        // The body is URL-encoded: region%7Cfeatures is the mask region|features, and %3B is a
        // semicolon for lists.
        String saved = send("admin", SETTINGS, "mask=region%7Cfeatures&lists=%3B&enableGlobals=false"
                + "&selectedControl=Dropdown&fallbackControl=Text").body();
        assertTrue(saved.contains("name=\"mask\" value=\"region|features\""));
        assertTrue(saved.contains("name=\"lists\" value=\";\""));
        assertTrue(saved.contains("<option selected>Dropdown</option>"));
        // A fresh GET still shows Dropdown selected, so the save was stored and not just echoed
        // back.
        assertTrue(send("admin", SETTINGS, null).body().contains("<option selected>Dropdown</option>"));

        // bob is not an admin, but the run form is still served to him.
        String form = send("bob", RUN_FORM, null).body();
        // Under the Dropdown control, region lists eu selected and then us.
        assertTrue(form.contains("<select name=\"variable_region\"><option selected>eu</option><option>us</option></select>"));
        // features comes out as the fallback Text control, holding its value cache.
        assertTrue(form.contains("<input type=\"text\" name=\"variable_features\" value=\"cache\">"));
        // note does not match the mask region|features, so it is left off the form.
        assertFalse(form.contains("variable_note"));
    }

    @Test
    public void runFormShowsEachVariableWithTheChosenControlAndItsValues() throws Exception
    {
        // The defaultValues parameter decodes to {"log_level":["debug"]}.
        send("admin", SETTINGS, "selectedControl=Custom&fallbackControl=Dropdown&enableGlobals=true"
                + "&defaultValues=%7B%22log_level%22%3A%5B%22debug%22%5D%7D");

        String form = send("bob", RUN_FORM, null).body();
        // Under the Custom control, features becomes checkboxes that feed a hidden field whose
        // values are joined with commas.
        assertTrue(form.contains("<input type=\"hidden\" name=\"variable_features\" data-join=\",\">"));
        assertTrue(form.contains("<input type=\"checkbox\" data-for=\"variable_features\" value=\"metrics\">"));
        assertTrue(form.contains("<select name=\"variable_region\"><option selected>eu</option><option>us</option></select>"));
        // The log_level select lists debug, with no option selected.
        assertTrue(form.contains("<select name=\"variable_log_level\"><option>debug</option></select>"));
        // note gets a select with no options.
        assertTrue(form.contains("<select name=\"variable_note\"></select>"));
        // The possible-values variables themselves never become inputs.
        assertFalse(form.contains("variable_cd_"));
        // The environment id is passed through as a hidden field for the deployment post.
        assertTrue(form.contains("<input type=\"hidden\" name=\"environmentId\" value=\"1\">"));
    }

    @Test
    public void deploymentNeedsASignedInUserAndAValidLicence() throws Exception
    {
        HttpResponse<String> signedOut = send(null, DEPLOY, "environmentId=1&versionId=1&variable_region=us");
        assertEquals(302, signedOut.statusCode());
        // Without a user, the servlet redirects to the login page and puts the deployment URL in
        // returnTo.
        assertTrue(signedOut.headers().firstValue("Location").get().contains("/login?returnTo="));

        String signedIn = send("bob", DEPLOY, "environmentId=1&versionId=1&variable_region=us").body();
        // bob is signed in, but the licence manager given to the host returns no licence, so the
        // deployment is refused with this text.
        assertEquals("Your license for Custom Deployments is invalid or expired !", signedIn);

        // a link from another site must not start a deployment
        assertEquals(405, send("bob", DEPLOY + "?environmentId=1&versionId=1&variable_region=us", null).statusCode());
    }
}
