package bingo.oauth.client.token.grant.serviceaccount;

import bingo.oauth.client.OAuth2ClientContextHolder;
import bingo.oauth.client.exception.OAuth2Exception;
import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.CredentialStoreRefreshListener;
import bingo.oauth.client.token.IAccessTokenProvider;

import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * 服务账号请求凭证提供器；<br>
 * 
 */
public class ServiceAccountAccessTokenProvider implements IAccessTokenProvider {
	private NetHttpTransport transport = new NetHttpTransport();
	private JacksonFactory jsonFactory = new JacksonFactory();
	private String sessionCurrentUserKey = "sessionCurrentUserKey";
	private CredentialStore credentialStore;

	/**
	 * credentialStore may be null; newCredential then adds no refresh listener, and
	 * obtainAccessToken skips the load.
	 */
	public ServiceAccountAccessTokenProvider(CredentialStore credentialStore) {
		this.credentialStore = credentialStore;
	}

	/**
	 * Same test as the factory's supportsResource; the two must stay in step or a resource could
	 * reach a provider that cannot handle it.
	 */
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return (resource instanceof ServiceAccountAccessResourceDetails)
				&& "assertion".equals(resource.getGrantType());
	}

	public Credential obtainAccessToken(OAuth2ProtectedResourceDetails details) {
		OAuth2ClientContextHolder.getContext();
		try {
			// The cast relies on supportsResource having accepted this resource first; any other
			// type throws ClassCastException.
			Credential credential = newCredential((ServiceAccountAccessResourceDetails) details);

			// 获取凭证；因为本处是必须获取的，所以，实际上不考虑context
			if (this.credentialStore != null) {
				this.credentialStore.load(sessionCurrentUserKey, credential);
			}

			return credential;
		} catch (GeneralSecurityException e) {
			throw new OAuth2Exception(e);
		} catch (IOException e) {
			throw new OAuth2Exception(e);
		}
	}

	private Credential newCredential(ServiceAccountAccessResourceDetails resource)
			throws GeneralSecurityException, IOException {
		// A null client secret becomes the empty string before it is passed on, so the client
		// authentication always gets a non-null secret.
		ClientParametersAuthentication clientParametersAuthentication =

		new ClientParametersAuthentication(resource.getServiceAccountId(),
				resource.getClientSecret() == null ? "" : resource.getClientSecret());

		ServiceAccountCredential.Builder builderr = new ServiceAccountCredential.Builder().setTransport(
				this.transport).setTokenServerUrl(new GenericUrl(resource.getAccessTokenUri()))
				.setJsonFactory(this.jsonFactory).setClientAuthentication(
						clientParametersAuthentication).setServiceAccountId(
						resource.getServiceAccountId()).setServiceAccountUser(
						resource.getServiceAccountUser()).setServiceAccountScopes(
						resource.getScope()).setServiceAccountPrivateKeyFromP12File(
						resource.getServiceAccountPrivateKeyP12File());

		// The listener saves refreshed tokens under the same fixed key that obtainAccessToken
		// loads from, so every caller shares one stored credential.
		if (this.credentialStore != null) {
			builderr.addRefreshListener(new CredentialStoreRefreshListener(
					this.sessionCurrentUserKey, this.credentialStore));
		}

		return builderr.build();
	}
}
