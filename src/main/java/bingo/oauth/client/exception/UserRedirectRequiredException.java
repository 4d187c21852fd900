package bingo.oauth.client.exception;

import java.util.Map;

/**
 * Thrown when the user has to be sent to the authorization server first; the client context filter
 * turns it into a redirect to the redirect URI with the request parameters added.
 */
public class UserRedirectRequiredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String redirectUri;
	private final Map<String, String> requestParams;

	public UserRedirectRequiredException(String redirectUri, Map<String, String> requestParams) {
		super("A redirect is required to get the user's approval");
		this.redirectUri = redirectUri;
		this.requestParams = requestParams;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public Map<String, String> getRequestParams() {
		return requestParams;
	}
}
