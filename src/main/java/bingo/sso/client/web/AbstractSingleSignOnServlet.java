package bingo.sso.client.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The single sign-on entry of a web application. A request without a login ticket is sent to the
 * SSO server's login page with this servlet as the service to come back to; with a ticket
 * ("login_ticket"), the servlet has the SSO server check it (OpenID v2, credential_type
 * login_ticket), and on success hands the signed-in user to onSuccessSignIn and redirects to
 * "returnUrl" (or the application's root).
 * Settings (init parameters, or sso.properties on the class path): ssoBaseEndpoint, clientId,
 * clientSecret.
 */
public abstract class AbstractSingleSignOnServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected Map<String, Object> initParam = new HashMap<String, Object>();

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		initSingleSignOnConfig(config);
	}

	/** Reads sso.properties from the class path, if there, then the servlet's init parameters over it. */
	protected void initSingleSignOnConfig(ServletConfig config) {
		InputStream in = getClass().getClassLoader().getResourceAsStream("sso.properties");
		if (in != null) {
			Properties properties = new Properties();
			try {
				properties.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			for (String name : properties.stringPropertyNames()) {
				initParam.put(name, properties.getProperty(name));
			}
		}
		Enumeration<String> names = config.getInitParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			initParam.put(name, config.getInitParameter(name));
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String ssoBase = String.valueOf(initParam.get("ssoBaseEndpoint"));
		String ticket = req.getParameter("login_ticket");
		if (ticket == null) {
			resp.sendRedirect(ssoBase + "/login?service=" + URLEncoder.encode(req.getRequestURL().toString(), "UTF-8"));
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("openid.mode", "checkid_setup");
		params.put("credential_type", "login_ticket");
		params.put("login_ticket", ticket);
		params.put("openid.ex.client_id", String.valueOf(initParam.get("clientId")));
		params.put("openid.ex.client_secret", String.valueOf(initParam.get("clientSecret")));
		parseExtendParams4CheckAuthentication(req, params);
		Map<String, String> answer = check(ssoBase + "/v2", params);
		if (!"ok".equals(answer.get("mode"))) {
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, String.valueOf(answer.get("error")));
			return;
		}
		Authentication authentication = new Authentication(answer.get("identity"), answer);
		parseExtendAttributes(authentication, answer);
		onSuccessSignIn(req, resp, authentication);
		String returnUrl = req.getParameter("returnUrl");
		resp.sendRedirect(returnUrl != null && isLocalUrl(req, returnUrl) ? returnUrl : req.getContextPath() + "/");
	}

	/** Whether the url is a path on this site or an http(s) url on this request's host. */
	private boolean isLocalUrl(HttpServletRequest req, String url) {
		if (url.indexOf('\\') >= 0) {
			return false;
		}
		if (!url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return !url.startsWith("//");
		}
		try {
			URL u = new URL(url);
			return ("http".equalsIgnoreCase(u.getProtocol()) || "https".equalsIgnoreCase(u.getProtocol()))
					&& req.getServerName().equalsIgnoreCase(u.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/** POSTs the parameters as a form and reads the key:value lines of the answer. */
	protected Map<String, String> check(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		Map<String, String> answer = new HashMap<String, String>();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = reader.readLine()) != null; ) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				answer.put(line.substring(0, colon), line.substring(colon + 1));
			}
		}
		reader.close();
		return answer;
	}

	/** Adds request parameters of the application's own to the check. */
	@SuppressWarnings("rawtypes")
	protected void parseExtendParams4CheckAuthentication(HttpServletRequest req, Map params) {
	}

	/** Takes further attributes of the SSO server's answer. */
	@SuppressWarnings("rawtypes")
	protected void parseExtendAttributes(Authentication authentication, Map responseData) {
	}

	protected abstract void onSuccessSignIn(HttpServletRequest req, HttpServletResponse response, Authentication authentication);
}
