/*
 * Keeps the plugin name strings as shared constants, so every caller refers to a plugin by the
 * same text.
 */
package com.quaviro.sled.atcompile;

public class PluginNames {
    public static final String SPEECH_RECOGNITION = "speech_recognition";
    public static final String SAFE_CLIENT = "safe_client";
    public static final String MSG_ENCRYPTOR = "msg_encryptor";
    public static final String CHAT_RTC = "chat_rtc";
}
