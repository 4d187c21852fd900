package com.zenmerel.police.auth.sdk;

/** The ways the police authentication client can verify a user; the code is what it is sent as. */
public enum AuthType {
    DEFAULT(0, "default"),
    PWD(1, "password"),
    GESTURE(2, "gesture"),
    FACE(3, "face"),
    VOICE(4, "voice"),
    DIGITAL_CERTIFICATE(5, "digital certificate");

    private final int typeCode;
    private final String type;

    AuthType(int typeCode, String type) {
        this.typeCode = typeCode;
        this.type = type;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public String getType() {
        return type;
    }
}
