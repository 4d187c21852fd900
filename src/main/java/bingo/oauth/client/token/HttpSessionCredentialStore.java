/*
 * Keeps OAuth2 credentials in the HTTP session of the request held by OAuth2ClientContextHolder,
 * one session attribute per user id and resource id. store copies the token fields into a
 * serializable snapshot, load copies them back onto a Credential the caller supplies, and delete
 * removes the attribute. Each operation needs a servlet request bound to the current context, and
 * each runs under this instance's lock.
 */
package bingo.oauth.client.token;

import bingo.oauth.client.OAuth2ClientContextHolder;
import bingo.oauth.client.resource.OAuth2ProtectedResourceDetails;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;

import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;

public class HttpSessionCredentialStore implements CredentialStore {
	
	/**
	 * Prefix of each session attribute name; the full key is prefix + userId + "_" + resource id,
	 * so one session can hold separate credentials for several resources.
	 */
	private static String CredentialStoreSessionKey = HttpSessionCredentialStore.class.getName() + ":CredentialStoreSessionKey";
	private final Lock lock = new ReentrantLock();
	private OAuth2ProtectedResourceDetails resource;
	public HttpSessionCredentialStore(OAuth2ProtectedResourceDetails resource) {
		super();
		this.resource = resource;
	}

	@Override
	public void store(String userId, Credential credential) {
		lock.lock();
		try {
			MemoryPersistedCredential item = new MemoryPersistedCredential();
			item.store(credential);
			HttpServletRequest request = OAuth2ClientContextHolder.getContext().getServletRequest();
			request.getSession().setAttribute(CredentialStoreSessionKey + userId + "_" + resource.getId(), item);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void delete(String userId, Credential credential) {
		lock.lock();
		try {
			HttpServletRequest request = OAuth2ClientContextHolder.getContext().getServletRequest();
			request.getSession().removeAttribute(CredentialStoreSessionKey + userId + "_" + resource.getId());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean load(String userId, Credential credential) {
		MemoryPersistedCredential item;
		lock.lock();
		try {
			HttpServletRequest request = OAuth2ClientContextHolder.getContext().getServletRequest();
			// A missing attribute leaves the passed credential untouched and makes load return
			// false.
			item = (MemoryPersistedCredential) request.getSession().getAttribute(CredentialStoreSessionKey + userId + "_" + resource.getId());
			if(item != null) {
			  item.load(credential);
			}
		} finally {
			lock.unlock();
		}
		
		return item != null;
	}
	
	/**
	 * Only the access token, refresh token and expiry time are kept, so the session holds plain
	 * values and not the Credential with its transport and listeners.
	 */
	static class MemoryPersistedCredential implements Serializable{

		private static final long serialVersionUID = -2575916668082317159L;
		private String accessToken;
		
		private String refreshToken;
		
		private Long expirationTimeMillis;
		void store(Credential credential) {
			accessToken = credential.getAccessToken();
			refreshToken = credential.getRefreshToken();
			expirationTimeMillis = credential.getExpirationTimeMilliseconds();
		}
		
		void load(Credential credential) {
			credential.setAccessToken(accessToken);
			credential.setRefreshToken(refreshToken);
			credential.setExpirationTimeMilliseconds(expirationTimeMillis);
		}
	}
}
