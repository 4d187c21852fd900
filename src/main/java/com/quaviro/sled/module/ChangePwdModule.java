package com.quaviro.sled.module;

/**
 * The data of a password change answer (LinkUser/api/Password/change); the callers read only the
 * envelope's success and message.
 */
public class ChangePwdModule {
}
