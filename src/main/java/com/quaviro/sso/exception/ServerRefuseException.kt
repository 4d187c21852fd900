/*
 * A kind of SsoException, built from either a message or a wrapped cause.
 */
package com.quaviro.sso.exception

class ServerRefuseException : SsoException {

    constructor(errorMessage: String) : super(errorMessage)

    constructor(e: Throwable) : super(e)

}
