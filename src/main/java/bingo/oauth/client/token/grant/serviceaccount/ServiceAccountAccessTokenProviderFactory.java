package bingo.oauth.client.token.grant.serviceaccount;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.IAccessTokenProvider;
import bingo.oauth.client.token.IAccessTokenProviderFactory;

import com.google.api.client.auth.oauth2.CredentialStore;

/**
 * 服务账号请求凭证提供器工厂类；<br>
 * 
 */
public class ServiceAccountAccessTokenProviderFactory implements
		IAccessTokenProviderFactory {
	/**
	 * Returns a new provider on every call; the resource argument is not read, only
	 * credentialStore is passed on.
	 */
	public IAccessTokenProvider getAccessTokenProvider(
			OAuth2ProtectedResourceDetails resource,
			CredentialStore credentialStore) {
		return new ServiceAccountAccessTokenProvider(credentialStore);
	}

	/**
	 * Must match ServiceAccountAccessTokenProvider.supportsResource.
	 */
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return (resource instanceof ServiceAccountAccessResourceDetails)
				&& "assertion".equals(resource.getGrantType());
	}
}
