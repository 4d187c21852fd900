// Stand-in for StompProtocolAndroid's StompMessage: one STOMP frame (command, headers, body).
package com.quaviro.weex.wsadapter.stomp.impl.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {
    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getCommand() {
        return command;
    }

    public String findHeader(String key) {
        return headers.get(key);
    }

    public String getPayload() {
        return payload;
    }

    /** Frame text: command, header lines, a blank line, the body and a NUL. */
    public String compile() {
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> h : headers.entrySet()) sb.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        return sb.append('\n').append(payload == null ? "" : payload).append('\0').toString();
    }

    /** null for a heart-beat (an empty frame). */
    public static StompMessage parse(String text) {
        String frame = text.replace("\r\n", "\n");
        int start = 0;
        while (start < frame.length() && frame.charAt(start) == '\n') start++;
        if (start >= frame.length()) return null;
        int headerEnd = frame.indexOf("\n\n", start);
        if (headerEnd < 0) headerEnd = frame.length();
        String[] lines = frame.substring(start, headerEnd).split("\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && !headers.containsKey(lines[i].substring(0, colon))) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        String body = headerEnd + 2 <= frame.length() ? frame.substring(headerEnd + 2) : "";
        int nul = body.indexOf('\0');
        return new StompMessage(lines[0], headers, nul >= 0 ? body.substring(0, nul) : body);
    }
}
