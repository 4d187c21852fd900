package bingo.sso.client.android.token;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

import bingo.sso.client.android.Constants;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.TokenException;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

/**
 * Extends a token's life at the SSO provider (mode token_refresh).
 */
public class TokenRefresher {
	protected SSOClient ssoClient;

	public TokenRefresher(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}

	public Token refreshTokenExpires(Token token) throws TokenException {
		Map<String, String> reply = call(ssoClient, Constants.MODE_TOKEN_REFRESH, token.getId());
		return new Token(token.getId(), Long.parseLong(reply.get(Constants.EX_TOKEN_EXPIRES)));
	}

	/** Posts the mode with the client and token to the provider path; the answer when its mode is ok. */
	static Map<String, String> call(SSOClient ssoClient, String mode, String tokenId) throws TokenException {
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put(Constants.OPENID_MODE, mode);
			data.put(Constants.OPENID_EX_CLIENT_ID, ssoClient.getClientId());
			data.put(Constants.OPENID_EX_CLIENT_SECRET, ssoClient.getClientSecret());
			data.put(Constants.OPENID_EX_TOKEN, tokenId);
			HttpResponse res = HttpClientUtils.post(ssoClient.getSsoProviderPath(), data);
			Map<String, String> reply = OpenIdUtils.parseResult(res.getEntity().getContent());
			if (res.getStatusLine().getStatusCode() != 200 || !Constants.MODE_OK.equals(reply.get(Constants.MODE))) {
				String error = reply.get(Constants.ERROR);
				throw new TokenException(error != null ? error : "request error code:" + res.getStatusLine().getStatusCode());
			}
			return reply;
		} catch (TokenException e) {
			throw e;
		} catch (Exception e) {
			throw new TokenException(e.getMessage(), e);
		}
	}
}
