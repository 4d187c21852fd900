/*
 * Abstract base for OAuth2 resource clients: holds a shared request template and a base URL, both
 * injected through setters, for subclasses to call.
 */
package bingo.oauth.client;

public abstract class OAuth2ClientSupport {
	protected OAuth2ClientTemplate oauthClientTemplate;
	protected String resourceBaseUrl;

	public void setOauthClientTemplate(OAuth2ClientTemplate oauthClientTemplate) {
		this.oauthClientTemplate = oauthClientTemplate;
	}

	public void setResourceBaseUrl(String resourceBaseUrl) {
		this.resourceBaseUrl = resourceBaseUrl;
	}

	protected OAuth2ClientSupport() {
	}

}
