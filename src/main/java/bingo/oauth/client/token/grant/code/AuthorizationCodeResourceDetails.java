/*
 * Configuration of a resource for the authorization_code grant, adding the user authorization URI
 * and a pre-established redirect URI to the base details. The constructor sets the grant type that
 * the authorization-code provider and factory test for.
 */
package bingo.oauth.client.token.grant.code;

import bingo.oauth.client.resource.BaseOAuth2ProtectedResourceDetails;

public class AuthorizationCodeResourceDetails extends BaseOAuth2ProtectedResourceDetails {
	
	private String preEstablishedRedirectUri;
	
	private String userAuthorizationUri;
	
	public AuthorizationCodeResourceDetails(){
		super();
		setGrantType("authorization_code");
	}

	public String getUserAuthorizationUri() {
		return userAuthorizationUri;
	}

	public void setUserAuthorizationUri(String userAuthorizationUri) {
		this.userAuthorizationUri = userAuthorizationUri;
	}

	public String getPreEstablishedRedirectUri() {
		return preEstablishedRedirectUri;
	}

	public void setPreEstablishedRedirectUri(String preEstablishedRedirectUri) {
		this.preEstablishedRedirectUri = preEstablishedRedirectUri;
	}
}
