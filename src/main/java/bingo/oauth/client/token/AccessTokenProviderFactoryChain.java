/*
 * Picks an access-token provider for a resource by asking each registered factory in turn, in the
 * order they were added, and delegating to the first one whose supportsResource accepts it. The
 * chain itself reports support for every resource.
 */
package bingo.oauth.client.token;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;

import com.google.api.client.auth.oauth2.CredentialStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccessTokenProviderFactoryChain implements IAccessTokenProviderFactory {

	private List<IAccessTokenProviderFactory> factories = new ArrayList<IAccessTokenProviderFactory>();
	
	public IAccessTokenProvider getAccessTokenProvider(OAuth2ProtectedResourceDetails resource,CredentialStore credentialStore) {
		
		Iterator<IAccessTokenProviderFactory> it = factories.iterator();
		while(it.hasNext()){
			IAccessTokenProviderFactory providerFactory = it.next();
			if(providerFactory.supportsResource(resource)){
				return providerFactory.getAccessTokenProvider(resource,credentialStore);
			}
		}
		
		// Reached when no factory accepts the resource, including when the chain is empty; callers
		// get null rather than an exception.
		return null;
	}

	public AccessTokenProviderFactoryChain addProviderFactory(IAccessTokenProviderFactory accessTokenProvider) {
		factories.add(accessTokenProvider);
		return this;
	}

	@Override
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return true;
	}

}
