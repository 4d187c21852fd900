/*
 * Builds an IAccessTokenProvider for a resource and credential store, and reports whether it can
 * do so for a given resource.
 */
package bingo.oauth.client.token;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;

import com.google.api.client.auth.oauth2.CredentialStore;

public interface IAccessTokenProviderFactory {

	public IAccessTokenProvider getAccessTokenProvider(OAuth2ProtectedResourceDetails resource, CredentialStore credentialStore);
	
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource);
}
