package bingo.oauth.client;

/** Holds the OAuth2 client context of the request the current thread serves. */
public class OAuth2ClientContextHolder {
	private static final ThreadLocal<OAuth2ClientContext<?>> CONTEXT = new ThreadLocal<OAuth2ClientContext<?>>();

	public static OAuth2ClientContext<?> getContext() {
		return CONTEXT.get();
	}

	public static void setContext(OAuth2ClientContext<?> context) {
		CONTEXT.set(context);
	}

	public static void clearContext() {
		CONTEXT.remove();
	}
}
