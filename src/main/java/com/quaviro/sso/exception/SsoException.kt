/*
 * Base sign-on error, left open for subtypes; SsoClient.doAction wraps its failures in it.
 */
package com.quaviro.sso.exception

open class SsoException : Exception {

    constructor(errorMessage: String) : super(errorMessage)

    constructor(e: Throwable) : super(e)

}
