/*
 * Runs an embedded Jetty server whose GET /login builds fields from the request with
 * RightNowFieldBuilder, adds the domain parameter as DOMAIN and signs in through
 * RightnowSSOAuthenticator. A signed-in user is written back as plain text; an authentication
 * failure answers 401 with its message.
 */
package com.renrevia.services.ldapservices;

import com.renrevia.infra.IRoleBasedUser;
import com.renrevia.infra.security.FieldValue;
import com.renrevia.infra.security.RenreviaAuthenticationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Example host: does the web application's part, serving GET /login on the port given (8080 by default).
 */
public class RightNowLoginServer extends HttpServlet
{
    public static void main(String[] args) throws Exception
    {
        // The first argument, when given, must parse as an integer, or startup throws
        // NumberFormatException.
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(RightNowLoginServer.class, "/login");
        server.setHandler(context);
        server.start();
        server.join();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        new RightNowFieldBuilder().buildFieldValue(fields, request);
        // Set after the builder runs, so the domain parameter always decides DOMAIN; it is null
        // when the parameter is absent.
        fields.put("DOMAIN", request.getParameter("domain"));
        FieldValue[] values = fields.entrySet().stream()
                .map(field -> new FieldValue(field.getKey(), field.getValue())).toArray(FieldValue[]::new);
        response.setContentType("text/plain");
        try
        {
            // Each request gets a new authenticator, and the current clock is passed as the
            // request time.
            IRoleBasedUser user = (IRoleBasedUser) new RightnowSSOAuthenticator().authenticate(values, null,
                    System.currentTimeMillis());
            response.getWriter().println(user.getUserId() + "; " + user.getName() + "; " + user.getEmailAddress()
                    + "; " + user.getRoles());
        }
        catch (RenreviaAuthenticationException e)
        {
            // The status is set before the body is written, since it cannot change once the
            // response is committed.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.getWriter().println(e.getMessage());
        }
    }
}
