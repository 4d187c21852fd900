package bingo.oauth.client;

import static org.junit.Assert.assertTrue;

import bingo.oauth.client.endpoint.AuthorizationCodeCallBackServlet;
import bingo.oauth.client.filter.OAuth2ClientContextFilter;
import bingo.oauth.client.token.grant.code.AuthorizationCodeResourceDetails;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import java.io.IOException;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stubs.server.Backend;

/**
 * The README's example of the OAuth2 client library: a web app (servlets in Jetty) whose page needs
 * the user's data signs its user in at the SSO stand-in with the authorization code flow.
 */
public class AuthorizationCodeFlowTest {

    /** The app's page: the signed-in user, as the user service gives it for the user's token. */
    public static class UserPage extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            AuthorizationCodeResourceDetails sso = (AuthorizationCodeResourceDetails) getServletContext().getAttribute("sso");
            String api = (String) getServletContext().getAttribute("api");
            response.getWriter().write(new WebServerOAuth2ClientTemplate(sso).getForString(api, "/uam/odata/$query?q=getContextUser"));
        }
    }

    @Test
    public void webAppSignsInWithACodeAndReadsTheUser() throws Exception {
        Backend backend = new Backend().start();
        AuthorizationCodeResourceDetails sso = new AuthorizationCodeResourceDetails();
        sso.setId("sso");
        sso.setClientId("todo-app");
        sso.setClientSecret("todo-app-secret");
        sso.setUserAuthorizationUri(backend.url("sso") + "/oauth2/authorize");
        sso.setAccessTokenUri(backend.url("sso") + "/oauth2/token");
        ServletContextHandler app = new ServletContextHandler(ServletContextHandler.SESSIONS);
        app.setAttribute("sso", sso);
        app.setAttribute("api", backend.configUrl());
        app.addFilter(OAuth2ClientContextFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        app.addServlet(AuthorizationCodeCallBackServlet.class, "/servlet/authcodecallback");
        app.addServlet(UserPage.class, "/me");
        Server web = new Server(new InetSocketAddress("127.0.0.1", 0));
        web.setHandler(app);
        web.start();
        try {
            HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
            // the page sends the browser to the SSO's sign-in page
            HttpResponse<String> signIn = browser.send(HttpRequest.newBuilder(URI.create(web.getURI() + "me")).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(signIn.body(), signIn.body().contains("Sign in to To-do"));
            // a wrong password is refused there; with the right one the SSO sends the browser back with a code,
            // the app takes the user's token for it and shows the page
            assertTrue(post(browser, signIn.uri(), "username=alice&password=alice12").contains("wrong password"));
            String page = post(browser, signIn.uri(), "username=alice&password=alice123");
            assertTrue(page, page.contains("\"userId\":\"u-alice\""));
        } finally {
            web.stop();
            backend.stop();
        }
    }

    static String post(HttpClient browser, URI uri, String form) throws Exception {
        return browser.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
