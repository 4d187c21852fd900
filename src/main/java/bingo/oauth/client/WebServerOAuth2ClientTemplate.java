/*
 * Concrete template that picks its access token provider from a chain of factories for
 * authorization-code, client-credentials and service-account grants. The constructors pass
 * straight to the base class, which calls initAccessTokenProvider during construction.
 */
package bingo.oauth.client;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.AccessTokenProviderFactoryChain;
import bingo.oauth.client.token.IAccessTokenProvider;
import bingo.oauth.client.token.IAccessTokenProviderFactory;
import bingo.oauth.client.token.grant.client.ClientCredentialsAccessTokenProviderFactory;
import bingo.oauth.client.token.grant.code.AuthorizationCodeAccessTokenProviderFactory;
import bingo.oauth.client.token.grant.serviceaccount.ServiceAccountAccessTokenProviderFactory;

import com.google.api.client.auth.oauth2.CredentialStore;

public class WebServerOAuth2ClientTemplate extends OAuth2ClientTemplate {
	/**
	 * Static, so the chain is already built when the superclass constructor calls
	 * initAccessTokenProvider, before instance fields would exist. One chain is shared by all
	 * instances.
	 */
	private static IAccessTokenProviderFactory accessTokenProviderFactory = new AccessTokenProviderFactoryChain()
			.addProviderFactory(new AuthorizationCodeAccessTokenProviderFactory())
			.addProviderFactory(new ClientCredentialsAccessTokenProviderFactory())
			.addProviderFactory(new ServiceAccountAccessTokenProviderFactory());

	public WebServerOAuth2ClientTemplate(
			OAuth2ProtectedResourceDetails Resource) {
		super(Resource);
	}

	public WebServerOAuth2ClientTemplate(
			OAuth2ProtectedResourceDetails Resource,
			CredentialStore credentialStore) {
		super(Resource, credentialStore);
	}

	@Override
	protected IAccessTokenProvider initAccessTokenProvider(
			OAuth2ProtectedResourceDetails Resource,
			CredentialStore credentialStore) {
		// Which factory serves a given resource depends on the chain's own selection, which is not
		// shown here.
		return accessTokenProviderFactory.getAccessTokenProvider(Resource,
				credentialStore);
	}

}
