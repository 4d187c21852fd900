/*
 * Obtains tokens with the authorization_code grant across two requests. When the flow's store has
 * no token and the request carries no valid code, it saves the resource details, callback redirect
 * URI, a random state and a return address in the session, then throws
 * UserRedirectRequiredException with the authorization URL. When a later request brings a code
 * whose state matches the saved one, it exchanges the code using the saved redirect URI and stores
 * the credential under a fixed user key.
 */
package bingo.oauth.client.token.grant.code;

import bingo.oauth.client.OAuth2ClientContext;
import bingo.oauth.client.OAuth2ClientContextHolder;
import bingo.oauth.client.exception.OAuth2Exception;
import bingo.oauth.client.exception.UserRedirectRequiredException;
import bingo.oauth.client.filter.OAuth2ClientContextFilter;
import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.IAccessTokenProvider;
import bingo.oauth.client.util.UrlUtils;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.AuthorizationCodeResponseUrl;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

public class AuthorizationCodeAccessTokenProvider implements IAccessTokenProvider {
	
	private AuthorizationCodeFlow authorizationCodeFlow = null;
	
	private String sessionCurrentUserKey = "sessionCurrentUserKey";
	/**
	 * Path appended to the server base URL to form the redirect URI sent to the authorization
	 * server.
	 */
	private String authorizationCodeCallbackUrl = "/servlet/authcodecallback";
	
	public AuthorizationCodeAccessTokenProvider( AuthorizationCodeFlow authorizationCodeFlow) {
		super();
		this.authorizationCodeFlow = authorizationCodeFlow;
	}

	@Override
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return resource instanceof AuthorizationCodeResourceDetails && "authorization_code".equals(resource.getGrantType());
	}

	@Override
	public Credential obtainAccessToken(OAuth2ProtectedResourceDetails details) {
		
		OAuth2ClientContext<Credential> context = (OAuth2ClientContext<Credential>) OAuth2ClientContextHolder.getContext();
		HttpServletRequest request = context.getServletRequest();
		context.getServletResponse();
		AuthorizationCodeResourceDetails authorizationCodeDetails = (AuthorizationCodeResourceDetails) details;
		
		Credential credential;
		try {
			credential = authorizationCodeFlow.loadCredential(sessionCurrentUserKey);
		} catch (IOException e) {
			throw new OAuth2Exception(e);
		}
		
		if(credential == null || credential.getAccessToken() == null) {
				
			String code = parseAuthorizationCode(request);
			
			if(code == null) {	
				String resourceSessionKey = getUUID("oauth");
				String redirectUri = UrlUtils.buildServerBaseUrl(request)+ authorizationCodeCallbackUrl+"?resourceSessionKey="+resourceSessionKey;
				// The details are saved under a random "oauth"-prefixed key, which is also placed
				// in the redirect URI's query string as resourceSessionKey.
				request.getSession().setAttribute(resourceSessionKey, details);
				request.getSession().setAttribute("AuthorizationCodeAccessTokenProvider:redirectUri", redirectUri);
				String state = getUUID(null);
				request.getSession().setAttribute("AuthorizationCodeAccessTokenProvider:state", state);
				// For a non-Ajax POST the session keeps form data built from the return URL and
				// request parameters under key + "postReturnUrlData"; otherwise it keeps a return
				// URL under key + "returnUrl".
				if ("POST".equalsIgnoreCase(request.getMethod()) && !UrlUtils.isAjax(request)) {
					request.getSession().setAttribute(resourceSessionKey + "postReturnUrlData",calculatePostReturnUrlData(request));
				}
				else{
					request.getSession().setAttribute(resourceSessionKey + "returnUrl",calculateReturnUri(request));
				}
				throw new UserRedirectRequiredException(authorizationCodeFlow.newAuthorizationUrl().setRedirectUri(redirectUri).setState(state).build(),null);
			}
			else {
				TokenResponse tokenResponse;
				try {
					// The token request must repeat the redirect URI sent with the authorization
					// request, and rebuilding it would produce a new random key, so it is read
					// back from the session.
					String redirectUri = (String)request.getSession().getAttribute("AuthorizationCodeAccessTokenProvider:redirectUri");
					
					 tokenResponse = authorizationCodeFlow.newTokenRequest(code).setRedirectUri(redirectUri).execute();
				} catch (IOException e) {
					  throw new OAuth2Exception(e);
				}
				
				try {
					return authorizationCodeFlow.createAndStoreCredential(tokenResponse, sessionCurrentUserKey);
				} catch (IOException e) {
					throw new OAuth2Exception(e);
				}
			}
		}
		
		return credential;
		
	}
	
	private String calculatePostReturnUrlData(HttpServletRequest request) {
		return UrlUtils.preparePostForm(calculateReturnUri(request), UrlUtils.buildPostData(request));
	}
	
	/**
	 * Returns the code only when the request has a code parameter and its state equals the state
	 * saved in the session; otherwise null, which sends the caller into the redirect branch.
	 */
	private String parseAuthorizationCode(HttpServletRequest request) {
		if (request.getParameter("code") == null) {
			return null;
		}
		StringBuffer buf = request.getRequestURL();
    	if (request.getQueryString() != null) {
      		buf.append('?').append(request.getQueryString());
    	}
		AuthorizationCodeResponseUrl responseUrl = new AuthorizationCodeResponseUrl(buf.toString());
		Object expectedState = request.getSession().getAttribute("AuthorizationCodeAccessTokenProvider:state");
		if (expectedState == null || !expectedState.equals(responseUrl.getState())) {
			return null;
		}
		// The saved state is removed after one match, so a second request with the same code and
		// state yields null.
		request.getSession().removeAttribute("AuthorizationCodeAccessTokenProvider:state");
		return responseUrl.getCode();
	}
	
	/**
	 * Ajax requests return to the filter's Ajax callback URL; others return to the full request
	 * URL plus any non-empty query string, so query a=1 gives URL + "?a=1".
	 */
	private String calculateReturnUri(HttpServletRequest request) {
		if (UrlUtils.isAjax(request) ) {
			return UrlUtils.buildServerBaseUrl(request) + OAuth2ClientContextFilter.ajaxCallBackUrl;
		}
		String queryString = request.getQueryString();
		if (queryString != null && !"".equals(queryString)) {
			queryString = "?" + queryString;
		}
		else {
			queryString = "";
		}
		return request.getRequestURL() + queryString;
	}
	
	/**
	 * The UUID loses its dashes, leaving 32 hex characters after the optional prefix.
	 */
	private String getUUID(String prefix) {
		return (prefix == null ? "" : prefix) + UUID.randomUUID().toString().replaceAll("-", "");
	}
}
