// Stand-in for the host's API: the host's login page, returning to the given page.
package com.atlassian.sal.api.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginUriProvider
{
    public URI getLoginUri(URI returnUri)
    {
        return URI.create("/login?returnTo=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }
}
