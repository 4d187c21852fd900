package bingo.oauth.client.resource;

import bingo.oauth.client.support.AuthenticationScheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The common details of a protected resource: its id, grant type, token endpoint, client and scopes. */
public abstract class BaseOAuth2ProtectedResourceDetails implements OAuth2ProtectedResourceDetails {
	private static final long serialVersionUID = 1L;

	private String id;
	private String grantType;
	private String accessTokenUri;
	private String clientId;
	private String clientSecret;
	private List<String> scope = new ArrayList<String>();
	private AuthenticationScheme clientAuthenticationScheme = AuthenticationScheme.header;
	private AuthenticationScheme authenticationScheme = AuthenticationScheme.header;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getAccessTokenUri() {
		return accessTokenUri;
	}

	public void setAccessTokenUri(String accessTokenUri) {
		this.accessTokenUri = accessTokenUri;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public List<String> getScope() {
		return scope;
	}

	/** Scopes separated by commas or blanks; null or "null" (an unset init parameter) sets none. */
	public void setScope(String scope) {
		this.scope = new ArrayList<String>();
		if (scope != null && !"null".equals(scope) && scope.trim().length() > 0) {
			this.scope.addAll(Arrays.asList(scope.trim().split("[,\\s]+")));
		}
	}

	public boolean isScoped() {
		return !scope.isEmpty();
	}

	public AuthenticationScheme getClientAuthenticationScheme() {
		return clientAuthenticationScheme;
	}

	public AuthenticationScheme getAuthenticationScheme() {
		return authenticationScheme;
	}

	public boolean isClientOnly() {
		return false;
	}

	public boolean isAuthenticationRequired() {
		return true;
	}
}
