/*
 * Completes the authorization-code flow when the browser comes back. It reads the resource details
 * from the session attribute named by the "resourceSessionKey" request parameter, and obtains an
 * access token through a provider built over a session-backed credential store. It then sends the
 * user on, either by redirect or by writing a stored HTML form. If the provider raises
 * UserRedirectRequiredException, the callback carried no code, and that is reported as an
 * OAuth2Exception.
 */
package bingo.oauth.client.endpoint;

import bingo.oauth.client.exception.OAuth2Exception;
import bingo.oauth.client.exception.UserRedirectRequiredException;
import bingo.oauth.client.token.HttpSessionCredentialStore;
import bingo.oauth.client.token.grant.code.AuthorizationCodeAccessTokenProviderFactory;
import bingo.oauth.client.token.grant.code.AuthorizationCodeResourceDetails;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorizationCodeCallBackServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String resourceSessionKey = req.getParameter("resourceSessionKey");
		AuthorizationCodeResourceDetails resource = (AuthorizationCodeResourceDetails) req.getSession().getAttribute(resourceSessionKey);

		try {
			// 采集accessToken并放入上下文	
			AuthorizationCodeAccessTokenProviderFactory.create(resource, new HttpSessionCredentialStore(resource)).obtainAccessToken(resource);
			
			// A stored returnUrl takes precedence. Otherwise the HTML in postReturnUrlData is
			// written as the body, so that attribute must be present when no returnUrl was saved.
			if (req.getSession().getAttribute(resourceSessionKey + "returnUrl") != null) {
				resp.sendRedirect((String)req.getSession().getAttribute(resourceSessionKey + "returnUrl"));
			} else {
				String strForm = (String) req.getSession().getAttribute(resourceSessionKey + "postReturnUrlData");
				resp.setContentType("text/html;charset=utf-8");
				resp.getOutputStream().write(strForm.getBytes("utf-8"));
			}
			
		} catch (UserRedirectRequiredException e) {
			throw new OAuth2Exception("not parameter code!");
		}
		
	}

}
