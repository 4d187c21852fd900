package bingo.oauth.client.token.grant.client;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.IAccessTokenProvider;
import bingo.oauth.client.token.IAccessTokenProviderFactory;

import com.google.api.client.auth.oauth2.CredentialStore;

public class ClientCredentialsAccessTokenProviderFactory implements IAccessTokenProviderFactory {
	@Override
	public IAccessTokenProvider getAccessTokenProvider(OAuth2ProtectedResourceDetails resource, CredentialStore credentialStore) {
		return new ClientCredentialsAccessTokenProvider(credentialStore);
	}

	@Override
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return resource instanceof ClientCredentialsResourceDetails;
	}
}
