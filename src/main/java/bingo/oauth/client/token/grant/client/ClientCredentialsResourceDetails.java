package bingo.oauth.client.token.grant.client;

import bingo.oauth.client.resource.BaseOAuth2ProtectedResourceDetails;

/** Details for the client-credentials grant: the client acts for itself, without a user. */
public class ClientCredentialsResourceDetails extends BaseOAuth2ProtectedResourceDetails {
	private static final long serialVersionUID = 1L;

	public ClientCredentialsResourceDetails() {
		setGrantType("client_credentials");
	}

	@Override
	public boolean isClientOnly() {
		return true;
	}
}
