/*
 * Exchanges the service ticket that a successful login stored for a login ticket. invoke throws if
 * no ticket is stored or the reply's mode is not ok; otherwise loginTicket holds the result.
 */
package com.quaviro.ssov2.action

internal class LoginTicketAction : BaseAction() {

    var loginTicket: String? = null
        private set

    override fun invoke() {
        val serviceTicket = ssoClient.ssoStore.serviceTicket
        if (null == serviceTicket) {
            throw Exception("serviceTicket required!")
        } else {
            val call =
                authenticationService.getloginTicket(
                    "login_ticket_setup",
                    "clientId",
                    "clientSecret",
                    serviceTicket
                )

            val result = super.resolveResult(call)
            loginTicket = result.exLoginTicket
        }
    }

}
