/*
 * Builds an authorization-code provider by assembling an AuthorizationCodeFlow from the resource's
 * token URI, authorization URI, client id and secret and scopes, attached to the given credential
 * store. The static create method does the same through a new factory instance.
 */
package bingo.oauth.client.token.grant.code;

import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.IAccessTokenProvider;
import bingo.oauth.client.token.IAccessTokenProviderFactory;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;

public class AuthorizationCodeAccessTokenProviderFactory implements IAccessTokenProviderFactory {
	public static IAccessTokenProvider create(OAuth2ProtectedResourceDetails resource, CredentialStore credentialStore){
		return new AuthorizationCodeAccessTokenProviderFactory().getAccessTokenProvider(resource,credentialStore);
	}
	
	
	@Override
	public IAccessTokenProvider getAccessTokenProvider(OAuth2ProtectedResourceDetails resource, CredentialStore credentialStore) {
		HttpTransport transport = new NetHttpTransport();
		JsonFactory jsonFactory = new JacksonFactory();
		AuthorizationCodeResourceDetails authorizationCodeResourceDetails = (AuthorizationCodeResourceDetails) resource;
		// The client id serves both in the client authentication sent to the token endpoint and as
		// the client id in authorization URLs.
		AuthorizationCodeFlow.Builder builder = new AuthorizationCodeFlow.Builder(BearerToken.authorizationHeaderAccessMethod(),
					transport, jsonFactory, new GenericUrl(authorizationCodeResourceDetails.getAccessTokenUri()),
					new ClientParametersAuthentication(authorizationCodeResourceDetails.getClientId(), authorizationCodeResourceDetails.getClientSecret()), 
					authorizationCodeResourceDetails.getClientId(), authorizationCodeResourceDetails.getUserAuthorizationUri());
		
		// This store is what loadCredential and createAndStoreCredential in the provider read and
		// write.
		builder.setCredentialStore(credentialStore);
		builder.setScopes(resource.getScope());
		AuthorizationCodeFlow authorizationCodeFlow = builder.build();
			
		AuthorizationCodeAccessTokenProvider authorizationCodeAccessTokenProvider = new AuthorizationCodeAccessTokenProvider(authorizationCodeFlow);
			
		return authorizationCodeAccessTokenProvider;
		
		
	}


	@Override
	public boolean supportsResource(OAuth2ProtectedResourceDetails resource) {
		return resource instanceof AuthorizationCodeResourceDetails && "authorization_code".equals(resource.getGrantType());
	}

}
