package com.quaviro.sled.util;

import android.net.Uri;

import com.quaviro.sled.p2p.FileServer;

/**
 * Checks that a server address takes connections: the host and port of an http(s) address (the
 * scheme's port when the address names none), tried with a plain socket.
 */
public class TelnetClientUtil {
    private static final int TIMEOUT_MILLIS = 3000;
    public final String host;
    public final int port;

    public TelnetClientUtil(String uri) {
        Uri parsed = Uri.parse(uri);
        host = parsed.getHost();
        port = parsed.getPort() > 0 ? parsed.getPort() : "https".equalsIgnoreCase(parsed.getScheme()) ? 443 : 80;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** Whether a connection to the host and port opens in time. */
    public boolean telnet() {
        return host != null && FileServer.telnet(host, port, TIMEOUT_MILLIS);
    }
}
