package bingo.sso.client.android.token;

import bingo.sso.client.android.Constants;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.TokenException;

/**
 * Issues a login ticket for a token (mode login_ticket_setup), for signing a web page in.
 */
public class LoginTicketIssuer {
	protected SSOClient ssoClient;

	public LoginTicketIssuer(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}

	public String issueLoginTicket(String tokenId) throws TokenException {
		return TokenRefresher.call(ssoClient, Constants.MODE_LOGIN_TICKET_SETUP, tokenId).get(Constants.EX_LOGIN_TICKET);
	}
}
