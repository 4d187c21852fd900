package bingo.oauth.client.resource;

import bingo.oauth.client.support.AuthenticationScheme;

import java.io.Serializable;
import java.util.List;

/**
 * OAuth protected resource details
 */
public interface OAuth2ProtectedResourceDetails extends Serializable {

	/**
	 * @return 此服务器标识
	 */
	String getId();

	/**
	 * Getter for the grant type.
	 * 
	 * @return The grant type.
	 */
	String getGrantType();

	/**
	 * Getter for the access token URI.
	 * 
	 * @return The access token URI.
	 */
	String getAccessTokenUri();

	/**
	 * Getter for the client id.
	 * 
	 * @return The client id.
	 */
	String getClientId();
	
	/**
	 * 应用账号接入秘钥
	 */
	String getClientSecret();

	/**
	 * Gets the client authentication scheme.
	 * 
	 * @return The client authentication scheme.
	 */
	AuthenticationScheme getClientAuthenticationScheme();

	/**
	 * @return true if this is for client authentication only.
	 */
	boolean isClientOnly();

	/**
	 * @return The supported scope of this resource.
	 */
	List<String> getScope();

	/**
	 * @return True if there are scopes defined for this resource.
	 */
	boolean isScoped();

	/**
	 * @return True if authentication is required for this resource.
	 */
	boolean isAuthenticationRequired();

	/**
	 * @return The authentication scheme for this resource.
	 */
	AuthenticationScheme getAuthenticationScheme();

}
