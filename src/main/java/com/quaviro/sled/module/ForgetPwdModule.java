package com.quaviro.sled.module;

/**
 * The data of a password reset, change or account unlock answer (LinkUser/api/...); the callers
 * read only the envelope's success and message.
 */
public class ForgetPwdModule {
}
