package bingo.sso.client.web;

import java.util.Collections;
import java.util.Map;

/** A user the SSO server signed in: the identity and the other attributes of its answer. */
public class Authentication {
	private final String identity;
	private final Map<String, String> attributes;

	public Authentication(String identity, Map<String, String> attributes) {
		this.identity = identity;
		this.attributes = Collections.unmodifiableMap(attributes);
	}

	public String getIdentity() {
		return identity;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
