/*
 * Ties single sign-on to OAuth2 so that signing in also yields tokens. Initialization builds
 * static resource details from servlet init parameters, falling back to the inherited initParam
 * map, and creates a session credential store. The check-authentication request asks the SSO
 * server for an access token. The returned ex.* attributes are turned into a Credential stored
 * under sessionCurrentUserKey. Subclasses only decide, in storeAuthenticationState, how the
 * signed-in user is kept. resource and credentialStore are static, so every instance shares
 * whatever the last initSingleSignOnConfig built.
 */
package bingo.oauth.client.sso;

import bingo.oauth.client.token.CredentialStoreRefreshListener;
import bingo.oauth.client.token.HttpSessionCredentialStore;
import bingo.oauth.client.token.grant.code.AuthorizationCodeAccessTokenProviderFactory;
import bingo.oauth.client.token.grant.code.AuthorizationCodeResourceDetails;
import bingo.sso.client.web.AbstractSingleSignOnServlet;
import bingo.sso.client.web.Authentication;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集成sso和OAuth2
 * 
 */
public abstract class AbstractOAuthSingleSignOnServlet extends AbstractSingleSignOnServlet {

	// 需要提前采集resourceDetails
	protected static AuthorizationCodeResourceDetails resource;
	// 需要提前准备CredentialStore
	protected static HttpSessionCredentialStore credentialStore;
	
	/**
	 * Used only by newCredential, so that stored credentials can refresh themselves against the
	 * token endpoint.
	 */
	protected NetHttpTransport transport = new NetHttpTransport();
	protected JacksonFactory jsonFactory = new JacksonFactory();
	
	// 用户SSO唯一标识走credentialStore
	protected String sessionCurrentUserKey = "sessionCurrentUserKey";
	/** 获得Resource 
	 */
	public static AuthorizationCodeResourceDetails getResource() {
		return resource;
	}
	
	/** 获得applicationResource访问token
	 */
	public static Credential getAccessToken() {
		// Builds a new HttpSessionCredentialStore on each call rather than using the static
		// credentialStore. resource must already be set by initSingleSignOnConfig.
		return AuthorizationCodeAccessTokenProviderFactory.create(resource, new HttpSessionCredentialStore(resource)).obtainAccessToken(resource);
	}
	
	/** 实现sso跳转到应用方后的存储逻辑
	 */
	protected void onSuccessSignIn(HttpServletRequest req, HttpServletResponse response, Authentication authentication) {
		storeAuthenticationState(req, response, authentication);
	}

	protected abstract void storeAuthenticationState(HttpServletRequest req, HttpServletResponse response, Authentication authentication);
	
	/** 获得Resource 
	 */
	protected AuthorizationCodeResourceDetails getAuthorizationCodeResourceDetails(HttpServletRequest req, HttpServletResponse response) {
		return resource;
	}
	

	@Override
	protected void initSingleSignOnConfig(ServletConfig config) {
		super.initSingleSignOnConfig(config);
		// Replaced on every initialization, so the last servlet initialized defines the shared
		// details.
		resource = new AuthorizationCodeResourceDetails();
		
		String param = config.getInitParameter("clientId");
		// An empty or absent init parameter falls back to initParam. If that map lacks the key
		// too, String.valueOf turns the null into the text "null", which is then set as the value.
		// The same pattern repeats for each field below.
		if (param == null || "".equals(param)) {
			param = String.valueOf(initParam.get("clientId"));
		}
		resource.setClientId(param);
		
		param = config.getInitParameter("clientSecret");
		if (param == null || "".equals(param)) {
			param = String.valueOf(initParam.get("clientSecret"));
		}
		resource.setClientSecret(param);
		
		param = config.getInitParameter("oauthResourceId");
		if (param == null || "".equals(param)) {
			param = String.valueOf(initParam.get("oauthResourceId"));
		}
		resource.setId(param);
		
		param = config.getInitParameter("oauthAccessTokenUri");
		if (param == null || "".equals(param)) {
			param = String.valueOf(initParam.get("oauthAccessTokenUri"));
		}
		resource.setAccessTokenUri(param);
		
		param = config.getInitParameter("oauthUserAuthorizationUri");
		if (param == null || "".equals(param)) {
			param = String.valueOf(initParam.get("oauthUserAuthorizationUri"));
		}
		resource.setUserAuthorizationUri(param);
		
		param = config.getInitParameter("oauthScope");
		if (param == null || "".equals(param)) {
			param = String.valueOf(initParam.get("oauthScope"));
		}
		resource.setScope(param);
		
		// Created last because the store takes the resource, which by now is fully populated.
		credentialStore = new HttpSessionCredentialStore(resource);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void parseExtendParams4CheckAuthentication(HttpServletRequest req, Map params) {
		// This flag requests the access token from the SSO server; parseExtendAttributes later
		// reads it from the ex.oauth_* response keys.
		params.put("openid.ex.get_oauth_access_token", "y");
	}
	
	@SuppressWarnings("rawtypes")
	protected void parseExtendAttributes(Authentication authentication, Map responseData) {
		String accessToken = (String)responseData.get("ex.oauth_access_token");
		String refreshToken = (String)responseData.get("ex.oauth_refresh_token");
		String accessTokenExpires = (String)responseData.get("ex.oauth_access_token_expires");
		
		Credential credential = newCredential();
		credential.setAccessToken(accessToken);
		credential.setRefreshToken(refreshToken);
		// Long.parseLong throws NumberFormatException if the expiry attribute is missing or not
		// numeric, so no credential is stored in that case.
		credential.setExpiresInSeconds(Long.parseLong(accessTokenExpires));
		credentialStore.store(sessionCurrentUserKey, credential);
	}
	
	private Credential newCredential() {
		ClientParametersAuthentication clientParametersAuthentication =
				new ClientParametersAuthentication(resource.getClientId(), resource.getClientSecret());
		Credential.Builder builder = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTransport(transport)
				.setJsonFactory(jsonFactory)
				.setTokenServerEncodedUrl(resource.getAccessTokenUri())
				.setClientAuthentication(clientParametersAuthentication);
		
		if (credentialStore != null) {
			// The listener writes refreshed tokens back under the same key. It is skipped while
			// credentialStore is still null, before initialization.
			builder.addRefreshListener(new CredentialStoreRefreshListener(sessionCurrentUserKey, credentialStore));
		}
		return builder.build();
	}
}
