package bingo.oauth.client.token.grant.serviceaccount;

import bingo.oauth.client.resource.BaseOAuth2ProtectedResourceDetails;

/**
 * 服务账户资源；<br>
 * 
 */
public class ServiceAccountAccessResourceDetails extends BaseOAuth2ProtectedResourceDetails {
	private String serviceAccountId;

	private String serviceAccountPrivateKeyP12File;

	private String serviceAccountUser;

	/**
	 * @return the serviceAccountId
	 */
	public String getServiceAccountId() {
		return serviceAccountId;
	}

	/**
	 * @param serviceAccountId
	 *            the serviceAccountId to set
	 */
	public void setServiceAccountId(String serviceAccountId) {
		this.serviceAccountId = serviceAccountId;
	}

	/**
	 * @return the serviceAccountPrivateKeyP12File
	 */
	public String getServiceAccountPrivateKeyP12File() {
		return serviceAccountPrivateKeyP12File;
	}

	/**
	 * @param serviceAccountPrivateKeyP12File
	 *            the serviceAccountPrivateKeyP12File to set
	 */
	public void setServiceAccountPrivateKeyP12File(String serviceAccountPrivateKeyP12File) {
		this.serviceAccountPrivateKeyP12File = serviceAccountPrivateKeyP12File;
	}

	/**
	 * @return the serviceAccountUser
	 */
	public String getServiceAccountUser() {
		return serviceAccountUser;
	}

	/**
	 * @param serviceAccountUser
	 *            the serviceAccountUser to set
	 */
	public void setServiceAccountUser(String serviceAccountUser) {
		this.serviceAccountUser = serviceAccountUser;
	}

	/**
	 * Sets the grant type to "assertion" because both the provider and the factory accept a
	 * resource only when it has this type and is of this class.
	 */
	public ServiceAccountAccessResourceDetails() {
		setGrantType("assertion");
	}

	/**
	 * Always client-only: the token is issued to the service account itself, with no end-user
	 * authorization step.
	 */
	@Override
	public boolean isClientOnly() {
		return true;
	}
}
