package bingo.oauth.client.support;

import java.io.Serializable;

/**
 * Selects how a token is attached to outgoing resource requests. The constant names are lowercase,
 * so names stored or configured as text must match that case exactly.
 */
public enum AuthenticationScheme implements Serializable{
	
	/**
	 * With this scheme the OAuth2 token is passed to the resource server in the 'Authorization' header. 
	 * The value of the header is 'Bearer '.
	 */
	header, 
	
	/**
	 * With this scheme the OAuth2 token is passed to the resource server as an access_token parameter in the query portion of the URL.
	 */
	query,
	
	/**
	 * With this scheme the OAuth2 token is passed to the resource server in the body of the request as an access_token, 
	 * and the MIME type of the request is set accordingly as "application/x-www-form-urlencoded".
	 */
	form, 
	
	/**
	 * With this scheme the OAuth2 token must parsed from the request by the resource server. It could be either header, query, form, or any combination of these where allowed. 
	 */
	none;
}
