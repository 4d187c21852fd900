/*
 * Installs a fresh OAuth2ClientContext, holding this request and response, in
 * OAuth2ClientContextHolder before the rest of the chain runs, so downstream code can reach them.
 * Any UserRedirectRequiredException, thrown directly or buried in a cause chain, becomes a trip to
 * the authorization URI with its parameters appended. Ajax callers get a 401 JSON reply instead of
 * a redirect. The holder is cleared in finally, whether the chain succeeds or throws.
 */
package bingo.oauth.client.filter;

import bingo.oauth.client.OAuth2ClientContext;
import bingo.oauth.client.OAuth2ClientContextHolder;
import bingo.oauth.client.exception.UserRedirectRequiredException;
import bingo.oauth.client.util.DefaultThrowableAnalyzer;
import bingo.oauth.client.util.ThrowableAnalyzer;
import bingo.oauth.client.util.UrlUtils;

import com.google.api.client.auth.oauth2.Credential;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 采集并存储OAuth2ClientContextHolder holder
 * 当认证过期后，转向用户授权页面需要的参数存储
 * 
 */
public class OAuth2ClientContextFilter implements Filter {
	/** ajax回调后的url */
	public static String ajaxCallBackUrl = "";
	private ThrowableAnalyzer throwableAnalyzer = new DefaultThrowableAnalyzer();

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		OAuth2ClientContext<Credential> oauth2Context = new OAuth2ClientContext<Credential>();
		oauth2Context.setServletRequest(request);
		oauth2Context.setServletResponse(response);
		
		OAuth2ClientContextHolder.setContext(oauth2Context);
		
		try {
			chain.doFilter(servletRequest, servletResponse);
		} catch (UserRedirectRequiredException redirectEx) {
			redirectUser(redirectEx, request, response);
		} catch (Throwable ex) {
			
			// The redirect exception may be wrapped by other code. The analyzer walks the cause
			// chain, and only when no UserRedirectRequiredException appears is the original
			// wrapped in a ServletException.
			Throwable[] causeChain = throwableAnalyzer.determineCauseChain(ex);
			UserRedirectRequiredException redirect = (UserRedirectRequiredException)throwableAnalyzer.getFirstThrowableOfType(UserRedirectRequiredException.class, causeChain);
			
			if (redirect != null) {
				redirectUser(redirect, request, response);
			} else {
				throw new ServletException(ex);
			}
			
		} finally {
			OAuth2ClientContextHolder.clearContext();
		}
		
	}

	
	protected void redirectUser(UserRedirectRequiredException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String redirectUri = e.getRedirectUri();
		StringBuilder builder = new StringBuilder(redirectUri);
		Map<String, String> requestParams = e.getRequestParams();
		if (requestParams != null && !requestParams.isEmpty()) {
			char c = '?';
			if (redirectUri.indexOf('?') >= 0) {
				c = '&';
			}
			for (Map.Entry<String, String> param : requestParams.entrySet()) {
				try {
					builder.append(c);
					builder.append(param.getKey());
					builder.append('=');
					builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					c = '&';
				} catch (UnsupportedEncodingException uee) {
					throw new IllegalStateException(uee);
				}
			}
		}
		
		// An XHR cannot follow a login redirect usefully, so Ajax requests get status 401 and a
		// JSON body holding redirectUrl for the page script to navigate to.
		if(UrlUtils.isAjax(request)){
			response.setStatus(401);
			response.setContentType("application/json");
			response.getOutputStream().write(("{\"redirectUrl\":\"" + builder.toString() + "\"}").getBytes("UTF-8"));		
		}else{
			response.sendRedirect(builder.toString());
		}
	}
	
	/**
	 * The field is static, so this init parameter changes the value for every filter instance. A
	 * missing parameter leaves the current value untouched.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		String url = filterConfig.getInitParameter("ajaxCallBackUrl");
		if(url != null){
			ajaxCallBackUrl = url;
		}
	}

	public void destroy() {
	}
}
