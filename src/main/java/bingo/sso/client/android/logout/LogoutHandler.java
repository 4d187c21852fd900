/*
 * Logs a token out at the SSO provider by posting logout mode with the client id, secret and token
 * id, then checking the OpenID-style reply.
 */
package bingo.sso.client.android.logout;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.LogoutException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class LogoutHandler {
	
	protected SSOClient ssoClient;
	
	/**
	 * 创建注销处理器
	 */
	public LogoutHandler(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}
	
	/**
	 * 注销
	 */
	public void logout(Token token) throws LogoutException {
		try {
			String tokenId = token.getId();
			
			Map<String, String> data = new HashMap<String ,String>();
			data.put("openid.mode", "logout");
			data.put("openid.ex.client_id", ssoClient.getClientId());
			data.put("openid.ex.client_secret", ssoClient.getClientSecret());
			data.put("openid.ex.token", tokenId);
			
			HttpResponse res = HttpClientUtils.post(ssoClient.getSsoProviderPath(), data);
			int statusCode = res.getStatusLine().getStatusCode();
			
			Map responseData = OpenIdUtils.parseResult(res.getEntity().getContent());
			// A 200 reply must carry mode "ok", while 400 or 500 raise the provider's error text;
			// any other status returns without an exception.
			if(statusCode == 200) {
				String mode = (String)responseData.get("mode");
				if(!"ok".equals(mode)) {
					throw new AuthenticationException("Not support mode :" + mode);
				}
			} 
			else if(statusCode == 400 ||
					statusCode == 500) {
				throw new AuthenticationException((String)responseData.get("error"));
			}
		} catch(Exception ex) {
			// All failures, including a null token and the exceptions thrown above, leave as
			// LogoutException via causeByException.
			throw LogoutException.causeByException(ex);
		}
	}
}
