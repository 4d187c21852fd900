/*
 * Performs an OpenID-style SSO login. login posts the credential fields plus the client id and
 * secret to the SSO provider and reads the reply body once. On HTTP 200 it hands both the raw text
 * and the parsed map to parseAuthentication. That method builds the result through the overridable
 * createAuthentication factory, fills it with staticParseAuthentication, then calls the
 * parseExtendAttributes hook. The static methods work without a handler instance, and
 * isNetworkThrowable decides which parse failures keep their original cause.
 */
package bingo.sso.client.android.login;

import android.text.TextUtils;
import android.util.Log;

import bingo.sso.client.android.AppSpecifiedSecret;
import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.AuthenticationFailModeException;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.Principal;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.ServiceTicket;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.sso.R;
import com.quaviro.sled.util.UITools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class LoginHandler{
	
	protected SSOClient ssoClient;
	
	/**
	 * 创建登录处理器
	 */
	public LoginHandler(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}
	
	public Authentication login(Credentials credentials) throws AuthenticationException {
		try {
			Map<String, String> params = credentials.credentialsToMap();
			
			// A mode already supplied by the credentials is kept; only a missing one defaults to
			// checkid_setup.
			if(!params.containsKey("openid.mode")) {
				params.put("openid.mode", "checkid_setup");
			}
			params.put("openid.ex.client_id", ssoClient.getClientId());
			params.put("openid.ex.client_secret", ssoClient.getClientSecret());
			
			HttpResponse res = HttpClientUtils.post(ssoClient.getSsoProviderPath(), params);
			int statusCode = res.getStatusLine().getStatusCode();
			
			// The body is read into a string once because the entity stream can be consumed only
			// once, yet both the parsed map and the raw text are needed.
			String response = InputStreamUtil.readToEnd(res.getEntity().getContent());
			Map responseData = OpenIdUtils.parseResult(new ByteArrayInputStream(response.getBytes()));
			if(statusCode == 200) {
				Authentication auth = parseAuthentication(response, responseData);
				return auth;
			}
			else {
				// A non-200 reply uses the provider's error field when present, otherwise a
				// message built from the status, e.g. "request error code:503".
				String errMsg = (String) responseData.get("error");
				if(TextUtils.isEmpty(errMsg)) {
					errMsg = "request error code:" + statusCode;
				}
				throw new AuthenticationException(errMsg);
			}
		} catch (Exception ex) {
			throw AuthenticationException.causeByException(ex);
		}
	}
	
	protected Authentication parseAuthentication(String response, Map responseData) 
			throws AuthenticationException {
		Authentication auth = staticParseAuthentication(
				createAuthentication(), response, responseData);
		parseExtendAttributes(auth, responseData);
		return auth;
	}
	
	/**
	 * Empty hook that runs after standard parsing; subclasses override it to read extra fields
	 * from the response map.
	 */
	protected void parseExtendAttributes(Authentication auth,
			Map responseData) {
		
	}
	
	/**
	 * 静态解析 认证信息
	 */
	public static Authentication staticParseAuthentication(Authentication auth,
			String response, Map responseData) 
					throws AuthenticationException {
		try {
			String mode = (String)responseData.get("mode");
			Log.d("DEBUG", "mode: " + mode);
			// Only mode "ok" produces a result. The principal, mode, eCode and cipher token are
			// always set, while each token, ticket and secret is set only when its value is
			// present.
			if("ok".equals(mode)) {
				String identity = (String)responseData.get("identity");
				String token = (String)responseData.get("ex.token");
				String tokenExpires = (String)responseData.get("ex.token_expires");
				String serviceTicket = (String)responseData.get("ex.service_ticket");
				
				String appSpecifiedSecret = (String)responseData.get("ex.spec_secret");
				String appSpecifiedSecretExpires = (String)responseData.get("ex.spec_secret_expires");
				
				String oauthRefreshToken = (String)responseData.get("ex.oauth_refresh_token");
				String oauthAccessToken = (String)responseData.get("ex.oauth_access_token");
				String oauthAccessTokenExpires = (String)responseData.get("ex.oauth_access_token_expires");
				String eCode = (String)responseData.get("ex.eCode");
				String cipherToken = (String)responseData.get("ex.cipher_token");

				auth.setPrincipal(new Principal(identity));
				// When a token is present its expiry must parse as a long; a missing or
				// non-numeric expiry throws NumberFormatException, which the generic catch below
				// turns into the localized-message exception.
				if(token != null) {
					auth.setToken(new Token(token, Long.parseLong(tokenExpires)));
				}
				
				if(oauthAccessToken != null) {
					auth.setAccessToken(new Token(
							oauthAccessToken, Long.parseLong(oauthAccessTokenExpires)));
				}
				
				if(oauthRefreshToken != null) {
					auth.setRefreshToken(new Token(oauthRefreshToken, -1702967296L));
				}
                auth.setCipherToken(cipherToken);
				auth.setMode(mode);
				auth.seteCode(eCode);
				
				if(serviceTicket != null) {
					auth.setServiceTicket(new ServiceTicket(serviceTicket));
				}
				
				if(appSpecifiedSecret != null) {
					auth.setAppSpecifiedSecret(new AppSpecifiedSecret(
							appSpecifiedSecret, 
							Long.parseLong(appSpecifiedSecretExpires)));
				}
				return auth;
			}
			else if("fail".equals(mode)) { // 认证失败
				String errorMsg = (String)responseData.get("error");
				throw new AuthenticationFailModeException(errorMsg);
			}
			else { // 其他错误
				throw new AuthenticationException(
						"解析数据出错，请与管理员联系");
			}
		}catch(AuthenticationException ex) {
			throw ex;
		}
		catch(Exception e) {
			// Network-like failures are wrapped with their cause; anything else becomes an
			// exception carrying a localized string resource.
			if(isNetworkThrowable(e)) {
				throw AuthenticationException.causeByException(e);
			} else {
				throw new AuthenticationException(UITools.getString(R.string.please_open_the_unified_authentication_app_for_network_authentication));
			}
		}
	}
	
	public static boolean isNetworkThrowable(Throwable e) {
		// Any IOException counts, which covers the three named subclasses as well; otherwise a
		// message containing "Unable to resolve host" still marks the error as network related.
		if(e instanceof UnknownHostException
				|| e instanceof SocketTimeoutException
				|| e instanceof NoRouteToHostException
				|| e instanceof IOException)
			return true;
		
		String msg = e.getMessage();
		return msg != null && msg.contains("Unable to resolve host");
	}
	
	protected Authentication createAuthentication() {
		return staticCreateAuthentication();
	}
	
	public static Authentication staticCreateAuthentication() {
		return new Authentication();
	}
}
