package bingo.oauth.client.token.grant.serviceaccount;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * A credential of a service account: its token is obtained (and renewed) with a JWT bearer
 * assertion (RFC 7523) that names the account, the user it acts for and the scopes, signed with the
 * account's RSA key from a PKCS#12 file. Without a key it refreshes like any credential.
 */
public class ServiceAccountCredential extends Credential {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	private static final long LIFETIME_SECONDS = 3600;

	private final String serviceAccountId;
	private final String serviceAccountUser;
	private final Collection<String> serviceAccountScopes;
	private final PrivateKey serviceAccountPrivateKey;

	protected ServiceAccountCredential(Builder builder) {
		super(builder);
		serviceAccountId = builder.serviceAccountId;
		serviceAccountUser = builder.serviceAccountUser;
		serviceAccountScopes = builder.serviceAccountScopes;
		serviceAccountPrivateKey = builder.serviceAccountPrivateKey;
	}

	@Override
	protected TokenResponse executeRefreshToken() throws IOException {
		if (serviceAccountPrivateKey == null) {
			return super.executeRefreshToken();
		}
		try {
			TokenRequest request = new TokenRequest(getTransport(), getJsonFactory(), new GenericUrl(getTokenServerEncodedUrl()), JWT_BEARER)
					.setClientAuthentication(getClientAuthentication());
			request.set("assertion", assertion());
			return request.execute();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** header.claims.signature, each part Base64url: RS256 over iss, sub, scope, aud, iat and exp. */
	String assertion() throws GeneralSecurityException {
		long now = getClock().currentTimeMillis() / 1000;
		StringBuilder claims = new StringBuilder("{\"iss\":\"").append(serviceAccountId).append('"');
		if (serviceAccountUser != null) {
			claims.append(",\"sub\":\"").append(serviceAccountUser).append('"');
		}
		if (serviceAccountScopes != null && !serviceAccountScopes.isEmpty()) {
			StringBuilder scope = new StringBuilder();
			for (String s : serviceAccountScopes) {
				scope.append(scope.length() == 0 ? "" : " ").append(s);
			}
			claims.append(",\"scope\":\"").append(scope).append('"');
		}
		claims.append(",\"aud\":\"").append(getTokenServerEncodedUrl()).append("\",\"iat\":").append(now)
				.append(",\"exp\":").append(now + LIFETIME_SECONDS).append('}');
		String content = Base64.encodeBase64URLSafeString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
				+ Base64.encodeBase64URLSafeString(claims.toString().getBytes(UTF_8));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(serviceAccountPrivateKey);
		signature.update(content.getBytes(UTF_8));
		return content + "." + Base64.encodeBase64URLSafeString(signature.sign());
	}

	public static class Builder extends Credential.Builder {
		String serviceAccountId;
		String serviceAccountUser;
		Collection<String> serviceAccountScopes;
		PrivateKey serviceAccountPrivateKey;

		public Builder() {
			super(BearerToken.authorizationHeaderAccessMethod());
		}

		@Override
		public ServiceAccountCredential build() {
			return new ServiceAccountCredential(this);
		}

		@Override
		public Builder setTransport(HttpTransport transport) {
			return (Builder) super.setTransport(transport);
		}

		@Override
		public Builder setJsonFactory(JsonFactory jsonFactory) {
			return (Builder) super.setJsonFactory(jsonFactory);
		}

		@Override
		public Builder setTokenServerUrl(GenericUrl tokenServerUrl) {
			return (Builder) super.setTokenServerUrl(tokenServerUrl);
		}

		@Override
		public Builder setClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
			return (Builder) super.setClientAuthentication(clientAuthentication);
		}

		@Override
		public Builder addRefreshListener(CredentialRefreshListener refreshListener) {
			return (Builder) super.addRefreshListener(refreshListener);
		}

		public Builder setServiceAccountId(String serviceAccountId) {
			this.serviceAccountId = serviceAccountId;
			return this;
		}

		public Builder setServiceAccountUser(String serviceAccountUser) {
			this.serviceAccountUser = serviceAccountUser;
			return this;
		}

		public Builder setServiceAccountScopes(List<String> serviceAccountScopes) {
			this.serviceAccountScopes = serviceAccountScopes;
			return this;
		}

		/** Reads the first private key of a PKCS#12 file that has no password. */
		public Builder setServiceAccountPrivateKeyFromP12File(String p12File) throws GeneralSecurityException, IOException {
			if (p12File == null) {
				return this;
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(p12File);
			try {
				keyStore.load(in, new char[0]);
			} finally {
				in.close();
			}
			String alias = keyStore.aliases().nextElement();
			serviceAccountPrivateKey = (PrivateKey) keyStore.getKey(alias, new char[0]);
			return this;
		}
	}
}
