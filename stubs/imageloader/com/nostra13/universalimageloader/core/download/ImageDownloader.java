// Stand-in for Universal Image Loader's ImageDownloader (com.nostra13.universalimageloader.core.download), with the app's own
// uri schemes STORE (file storage ids), NEW_DISK (cloud disk ids) and LOCAL (drawables by name) beside the usual ones.
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDownloader {

    InputStream getStream(String imageUri, Object extra) throws IOException;

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), ASSETS("assets"), DRAWABLE("drawable"),
        STORE("store"), NEW_DISK("new_disk"), LOCAL("local"), UNKNOWN("");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        /** The scheme of a uri; UNKNOWN for null or a uri with none of these schemes. */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.regionMatches(true, 0, uriPrefix, 0, uriPrefix.length());
        }

        /** Puts this scheme in front of a path. */
        public String wrap(String path) {
            return uriPrefix + path;
        }

        /** Takes this scheme off a uri. */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, name()));
            }
            return uri.substring(uriPrefix.length());
        }
    }
}
