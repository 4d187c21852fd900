/*
 * Obtains access tokens with the client_credentials grant. A token cached in the credential store
 * under one fixed user key is reused, and a new one is requested from the token endpoint when none
 * is cached or the cached one has expired. obtainAccessToken builds a fresh Credential carrying
 * the client id and secret, tries to fill it from the store, and on a miss executes a token
 * request and writes the result back. I/O failures surface as OAuth2Exception.
 */
package bingo.oauth.client.token.grant.client;

import bingo.oauth.client.exception.OAuth2Exception;
import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.CredentialStoreRefreshListener;
import bingo.oauth.client.token.IAccessTokenProvider;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.IOException;

public class ClientCredentialsAccessTokenProvider implements IAccessTokenProvider {

	private NetHttpTransport transport = new NetHttpTransport();
	private JacksonFactory jsonFactory = new JacksonFactory();
	/**
	 * Fixed user id under which every token from this provider is stored and loaded, so all
	 * callers sharing a store share one cached token.
	 */
	private String sessionCurrentUserKey = "sessionCurrentUserKey";

	private CredentialStore credentialStore;

	public ClientCredentialsAccessTokenProvider(CredentialStore credentialStore) {
		super();
		this.credentialStore = credentialStore;
	}

	@Override
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return resource instanceof ClientCredentialsResourceDetails && "client_credentials".equals(resource.getGrantType());
	}

	@Override
	public Credential obtainAccessToken(OAuth2ProtectedResourceDetails details) {
		try {
			// The new credential carries only client authentication and configuration; load fills
			// its token fields from the store. A cached token with no expiry time counts as
			// unexpired and is reused.
			Credential credential = newCredential((ClientCredentialsResourceDetails) details);
			// A cached token is reused only while it has not expired. An expired token is replaced
			// by a new token request.
			if (!credentialStore.load(sessionCurrentUserKey, credential)
					|| (credential.getExpiresInSeconds() != null && credential.getExpiresInSeconds() <= 0)) {
				GenericUrl genericUrl = new GenericUrl(details.getAccessTokenUri());
				TokenRequest tokenRequest = new TokenRequest(transport, jsonFactory, genericUrl, "client_credentials");
				tokenRequest.setClientAuthentication(credential.getClientAuthentication());
				tokenRequest.setScopes(details.getScope());

				credential.setFromTokenResponse(tokenRequest.execute());
				credentialStore.store(sessionCurrentUserKey, credential);
			}
			return credential;
		} catch (IOException e) {
			throw new OAuth2Exception(e);
		}
	}

	private Credential newCredential(ClientCredentialsResourceDetails resource) {
		ClientParametersAuthentication clientParametersAuthentication = new ClientParametersAuthentication(resource.getClientId(),
				resource.getClientSecret());

		Credential.Builder builder = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setTransport(transport)
				.setJsonFactory(jsonFactory).setTokenServerEncodedUrl(resource.getAccessTokenUri())
				.setClientAuthentication(clientParametersAuthentication);

		// The listener gets the same user key and store that obtainAccessToken loads from and
		// stores to.
		final CredentialStore credentialStore = this.credentialStore;
		if (credentialStore != null) {
			builder.addRefreshListener(new CredentialStoreRefreshListener(sessionCurrentUserKey, credentialStore));
		}
		return builder.build();
	}
}
