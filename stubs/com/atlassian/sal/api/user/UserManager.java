// Stand-in for the host's API: the signed-in user is the name in the request's Basic authorization header.
package com.atlassian.sal.api.user;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public class UserManager
{
    public String getRemoteUsername(HttpServletRequest request)
    {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic "))
            return null;
        String name = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)[0];
        return name.isEmpty() ? null : name;
    }
}
