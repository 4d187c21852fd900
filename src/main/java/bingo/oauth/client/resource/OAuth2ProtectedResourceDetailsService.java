package bingo.oauth.client.resource;

/**
 * 采集OAuth protected resource details，根据id提供resource
 */
public interface OAuth2ProtectedResourceDetailsService {

	/**
	 * Load OAuth protected resource details by ID.
	 */
	OAuth2ProtectedResourceDetails loadProtectedResourceDetailsById(String id) throws IllegalArgumentException;

}
