// Stand-in for Universal Image Loader's ContentLengthInputStream (com.nostra13.universalimageloader.core.assist): a stream that knows its full length.
package com.nostra13.universalimageloader.core.assist;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ContentLengthInputStream extends FilterInputStream {
    private final int length;

    /** length: the whole content length, or -1 when unknown. */
    public ContentLengthInputStream(InputStream stream, int length) {
        super(stream);
        this.length = length;
    }

    /** The whole content length (-1 when unknown). */
    public int getLength() {
        return length;
    }
}
