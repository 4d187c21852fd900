/*
 * Contract for a grant-specific object that says which resources it handles and obtains a
 * Credential for one.
 */
package bingo.oauth.client.token;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;

import com.google.api.client.auth.oauth2.Credential;

public interface IAccessTokenProvider {
	
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource);
	
	public Credential obtainAccessToken(OAuth2ProtectedResourceDetails resource);

}
