package com.quaviro.sled.http;

/**
 * HTTP helpers of the request and response contexts.
 */
public class HttpUtil {

    /** The charset parameter of a Content-Type value, e.g. "UTF-8" of "text/html; charset=UTF-8"; null when absent. */
    public static String getcharsetFromContenttype(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String[] nameValue = part.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].trim().equalsIgnoreCase("charset")) {
                return nameValue[1].trim().replace("\"", "");
            }
        }
        return null;
    }
}
