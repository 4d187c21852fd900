/*
 * Sends HTTP requests to OAuth2-protected resources and returns the body as a raw stream, a UTF-8
 * string or a Jackson-mapped object. Every typed variant funnels into execute(HttpMethod, ...),
 * which gets a credential, sends the request and retries on 401 or 403. The access token provider
 * comes from the subclass hook initAccessTokenProvider during construction. When canAnonymous is
 * true, a failure to get a token lets the first attempt go out without credentials.
 */
package bingo.oauth.client;

import bingo.oauth.client.exception.OAuth2Exception;
import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;
import bingo.oauth.client.token.HttpSessionCredentialStore;
import bingo.oauth.client.token.IAccessTokenProvider;
import bingo.oauth.client.util.Charsets;
import bingo.oauth.client.util.IO;
import bingo.oauth.client.util.JsonHttpContent;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public abstract class OAuth2ClientTemplate {
	/**
	 * Defaults to true, so a missing token on the first attempt does not abort the call.
	 */
	private boolean canAnonymous = true;
	private OAuth2ProtectedResourceDetails resource;
	private CredentialStore credentialStore;
	private IAccessTokenProvider accessTokenProvider;

	public OAuth2ClientTemplate(OAuth2ProtectedResourceDetails resource,
			CredentialStore credentialStore) {
		this.resource = resource;
		this.credentialStore = credentialStore;
		// The abstract hook runs inside the superclass constructor, before any subclass instance
		// fields are initialised. An implementation may rely only on its arguments or on static
		// state.
		this.accessTokenProvider = initAccessTokenProvider(this.resource,
				this.credentialStore);
		// Fails fast with IllegalArgumentException when the provider cannot serve this resource,
		// so no template is created with an unusable provider.
		if (!this.accessTokenProvider.supportsResource(this.resource)) {
			throw new IllegalArgumentException(
					"cuurent AccessTokenProvider not support!");
		}
	}

	public void setCanAnonymous(boolean canAnonymous) {
		this.canAnonymous = canAnonymous;
	}

	public OAuth2ClientTemplate(OAuth2ProtectedResourceDetails resource) {
		// Without an explicit store, credentials are kept in a HttpSessionCredentialStore built
		// for the resource.
		this(resource, new HttpSessionCredentialStore(resource));
	}

	// text
	public String getForString(String resourceBaseUrl, String resourceUri) {
		return this.executeForString(HttpMethod.GET, resourceBaseUrl,
				resourceUri, null);
	}

	public String postForString(String resourceBaseUrl, String resourceUri,
			Object content) {
		return this.executeForString(HttpMethod.POST, resourceBaseUrl,
				resourceUri, content);
	}

	public String putForString(String resourceBaseUrl, String resourceUri,
			Object content) {
		return this.executeForString(HttpMethod.PUT, resourceBaseUrl,
				resourceUri, content);
	}

	public String deleteForString(String resourceBaseUrl, String resourceUri,
			Object content) {
		return this.executeForString(HttpMethod.DELETE, resourceBaseUrl,
				resourceUri, content);
	}

	public String executeForString(HttpMethod httpMethod,
			String resourceBaseUrl, String resourceUri, Object content) {
		InputStream result = this.execute(httpMethod, resourceBaseUrl,
				resourceUri, content);
		// The stream is closed in finally even if reading fails. An IOException on close is
		// wrapped as OAuth2Exception and replaces any exception thrown while reading.
		try {
			return this.toString(result);
		} finally {
			try {
				result.close();
			} catch (IOException e) {
				throw new OAuth2Exception(e);
			}
		}
	}
	// text end
	
	//stream
	public InputStream get(String resourceBaseUrl, String resourceUri) {
		return this.execute(HttpMethod.GET, resourceBaseUrl, resourceUri, null);
	}

	public InputStream post(String resourceBaseUrl, String resourceUri,
			Object content) {
		return this.execute(HttpMethod.POST, resourceBaseUrl, resourceUri,
				content);
	}

	public InputStream put(String resourceBaseUrl, String resourceUri,
			Object content) {
		return this.execute(HttpMethod.PUT, resourceBaseUrl, resourceUri,
				content);
	}

	public InputStream delete(String resourceBaseUrl, String resourceUri,
			Object content) {
		return this.execute(HttpMethod.DELETE, resourceBaseUrl, resourceUri,
				content);
	}

	// performs the request, retrying with a refreshed credential on 401/403
	public InputStream execute(HttpMethod httpMethod, String resourceBaseUrl,
			String resourceUri, Object content) {
		// Passing false lets a missing token come back as null when anonymous access is allowed.
		// The first attempt then goes out with no credential.
		Credential accessToken = this.tryGetCredential(false);
		HttpResponse response = executeInternal(accessToken, httpMethod,
				resourceBaseUrl, resourceUri, content);
		if ((401 == response.getStatusCode())
				|| (403 == response.getStatusCode())) {
			// With no token sent, the retry uses one obtained in throwing mode. With a token, it
			// is marked expired one second ago so the Credential refreshes it before the retried
			// request.
			if (accessToken == null) {
				accessToken = tryGetCredential(true);
			} else {
				accessToken.setExpirationTimeMilliseconds(System
						.currentTimeMillis() - 1000);
			}
			response = executeInternal(accessToken, httpMethod, resourceBaseUrl,
					resourceUri, content);
			if ((401 == response.getStatusCode())
					|| (403 == response.getStatusCode())) {
				// If the refreshed or first-fetched token is still rejected, a token is fetched
				// again, with failures now thrown, and the request is sent a third and last time.
				accessToken = tryGetCredential(true);
				response = executeInternal(accessToken, httpMethod,
						resourceBaseUrl, resourceUri, content);
			}
		}
		// Any final status outside the 2xx range, including a third 401, becomes an
		// OAuth2Exception carrying the code. The caller must close the returned stream.
		if (!HttpStatusCodes.isSuccess(response.getStatusCode())) {
			throw new OAuth2Exception("remote rest return code:"
					+ response.getStatusCode());
		}
		try {
			return response.getContent();
		} catch (IOException e) {
			throw new OAuth2Exception(e);
		}
	}

	// object
	public <T> T getForObject(Class<T> valueType, String resourceBaseUrl,
			String resourceUri) {
		return this.execute(valueType, HttpMethod.GET, resourceBaseUrl,
				resourceUri, null);
	}

	public <T> T postForObject(Class<T> valueType, String resourceBaseUrl,
			String resourceUri, Object content) {
		return this.execute(valueType, HttpMethod.POST, resourceBaseUrl,
				resourceUri, content);
	}

	public <T> T putForObject(Class<T> valueType, String resourceBaseUrl,
			String resourceUri, Object content) {
		return this.execute(valueType, HttpMethod.PUT, resourceBaseUrl,
				resourceUri, content);
	}

	public <T> T deleteForObject(Class<T> valueType, String resourceBaseUrl,
			String resourceUri, Object content) {
		return this.execute(valueType, HttpMethod.DELETE, resourceBaseUrl,
				resourceUri, content);
	}

	public <T> T execute(Class<T> valueType, HttpMethod httpMethod,
			String resourceBaseUrl, String resourceUri, Object content) {
		InputStream result = this.execute(httpMethod, resourceBaseUrl,
				resourceUri, content);
		try {
			// A new mapper is built per call and ignores JSON properties that valueType lacks, so
			// extra fields from the server do not fail the mapping.
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			return mapper.readValue(result, valueType);
		} catch (Exception ex) {
			throw new OAuth2Exception(ex);
		} finally {
			try {
				result.close();
			} catch (IOException ioex) {
				throw new OAuth2Exception(ioex);
			}
		}
	}

	// object
	public <T> T getForObject(TypeReference<T> valueTypeRef,
			String resourceBaseUrl, String resourceUri) {
		return this.execute(valueTypeRef, HttpMethod.GET, resourceBaseUrl,
				resourceUri, null);
	}

	public <T> T postForObject(TypeReference<T> valueTypeRef,
			String resourceBaseUrl, String resourceUri, Object content) {
		return this.execute(valueTypeRef, HttpMethod.POST, resourceBaseUrl,
				resourceUri, content);
	}

	public <T> T putForObject(TypeReference<T> valueTypeRef,
			String resourceBaseUrl, String resourceUri, Object content) {
		return this.execute(valueTypeRef, HttpMethod.PUT, resourceBaseUrl,
				resourceUri, content);
	}

	public <T> T deleteForObject(TypeReference<T> valueTypeRef,
			String resourceBaseUrl, String resourceUri, Object content) {
		return this.execute(valueTypeRef, HttpMethod.DELETE, resourceBaseUrl,
				resourceUri, content);
	}

	public <T> T execute(TypeReference<T> valueTypeRef, HttpMethod httpMethod,
			String resourceBaseUrl, String resourceUri, Object content) {
		InputStream result = this.execute(httpMethod, resourceBaseUrl,
				resourceUri, content);
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			// Same as the Class-based variant, but a TypeReference keeps generic types such as
			// List<Foo> for Jackson.
			return mapper.readValue(result, valueTypeRef);
		} catch (Exception ex) {
			throw new OAuth2Exception(ex);
		} finally {
			try {
				result.close();
			} catch (IOException ioex) {
				throw new OAuth2Exception(ioex);
			}
		}
	}

	private HttpResponse executeInternal(Credential accessToken,
			HttpMethod httpMethod, String resourceBaseUrl, String resourceUri,
			Object content) {
		// A new transport is built on every call. The Credential, possibly null, is the request
		// initializer that adds the token to the request.
		HttpTransport httpTransport = new NetHttpTransport();
		HttpRequestFactory requestFactory = httpTransport
				.createRequestFactory(accessToken);
		GenericUrl url = new GenericUrl(resourceBaseUrl + resourceUri);
		try {
			HttpRequest request;
			// A non-null body is sent as JSON, otherwise as an empty form body. Both paths build a
			// POST request, and the real verb is set afterwards.
			if (content != null) {
				request = requestFactory.buildPostRequest(url,
						new JsonHttpContent(content));
			} else {
				request = requestFactory.buildPostRequest(url,
						new UrlEncodedContent(java.util.Collections.emptyMap()));
			}
			// Overrides the POST built above with the requested method, such as GET, PUT or
			// DELETE.
			request.setRequestMethod(httpMethod.name());
			// Error statuses return a response instead of throwing, so execute can read 401 or 403
			// and retry.
			request.setThrowExceptionOnExecuteError(false);
			return request.execute();
		} catch (IOException e) {
			throw new OAuth2Exception(e);
		}
	}

	private Credential tryGetCredential(boolean throwException) {
		Credential accessToken = null;
		try {
			// A missing client context throws IllegalStateException, which the catch below does
			// not handle. It propagates whatever canAnonymous says.
			if (OAuth2ClientContextHolder.getContext() == null) {
				throw new IllegalStateException(
						"No OAuth 2 security context has been established. Unable to access resource '"
								+ this.resource.getId() + "'.");
			}
			accessToken = this.accessTokenProvider.obtainAccessToken(resource);
			if (accessToken == null) {
				throw new OAuth2Exception(
						"No OAuth 2 Access Token has been established. Unable to access resource '"
								+ this.resource.getId() + "'.");
			}
		} catch (OAuth2Exception oauth2Ex) {
			// Token failures are swallowed only when anonymous access is on and the caller asked
			// for no throwing. The method then returns null.
			if (!this.canAnonymous || throwException) {
				throw oauth2Ex;
			}
		}

		return accessToken;
	}

	private String toString(InputStream result) {
		try {
			return IO.toString(result, Charsets.UTF_8);
		} catch (IOException e) {
			throw new OAuth2Exception(e);
		}
	}

	/**
	 * Called from the constructor to choose the token provider for the resource and store.
	 */
	protected abstract IAccessTokenProvider initAccessTokenProvider(
			OAuth2ProtectedResourceDetails Resource,
			CredentialStore credentialStore);
}
