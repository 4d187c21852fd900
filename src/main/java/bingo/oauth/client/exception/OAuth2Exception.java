package bingo.oauth.client.exception;

/** A failure of the OAuth2 client: a token request that failed or was refused, or a resource call that failed. */
public class OAuth2Exception extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OAuth2Exception(String message) {
		super(message);
	}

	public OAuth2Exception(Throwable cause) {
		super(cause);
	}
}
