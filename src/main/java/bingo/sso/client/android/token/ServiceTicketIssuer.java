package bingo.sso.client.android.token;

import bingo.sso.client.android.Constants;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.TokenException;

/**
 * Issues a service ticket for a token (mode service_ticket_setup).
 */
public class ServiceTicketIssuer {
	protected SSOClient ssoClient;

	public ServiceTicketIssuer(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}

	public String issueServiceTicket(Token token) throws TokenException {
		return TokenRefresher.call(ssoClient, Constants.MODE_SERVICE_TICKET_SETUP, token.getId()).get(Constants.EX_SERVICE_TICKET);
	}
}
