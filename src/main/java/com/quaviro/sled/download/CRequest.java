package com.quaviro.sled.download;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query of a URL.
 */
public class CRequest {
    /**
     * The query parameters of the URL, names in lower case, values decoded; e.g.
     * "http://h/get?FileName=a%20b.pdf&x" gives {filename=a b.pdf, x=}. No query gives an empty map.
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null)
            return params;
        int q = url.indexOf('?');
        if (q < 0)
            return params;
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0)
            query = query.substring(0, hash);
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // an undecodable value is kept as it came
            }
            params.put(name.toLowerCase(), value);
        }
        return params;
    }
}
