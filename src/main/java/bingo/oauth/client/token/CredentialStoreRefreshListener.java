package bingo.oauth.client.token;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;

import java.io.IOException;

/** Stores a credential again under the user's key each time its token is refreshed; a refused refresh removes it. */
public class CredentialStoreRefreshListener implements CredentialRefreshListener {
	private final String userId;
	private final CredentialStore credentialStore;

	public CredentialStoreRefreshListener(String userId, CredentialStore credentialStore) {
		this.userId = userId;
		this.credentialStore = credentialStore;
	}

	@Override
	public void onTokenResponse(Credential credential, TokenResponse tokenResponse) throws IOException {
		credentialStore.store(userId, credential);
	}

	@Override
	public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) throws IOException {
		credentialStore.delete(userId, credential);
	}
}
