/*
 * Reads text from either a content Uri or an in-memory byte array and decodes it with the charset
 * that a CharsetDetector reports after seeing all of it. The two create factories choose the
 * source. read calls det.begin with the stored preference, then feed, then end, and only then
 * getCharset, so detection always covers the full input before any decoding happens.
 */
package com.quaviro.sled.text;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextLoader {
    private Context context;
    private Uri uri;
    private byte[] bytes;
    private String charsetpreference;

    public TextLoader(Context context, Uri uri, byte[] bytes, String charsetpreference) {
        this.context = context;
        this.uri = uri;
        this.bytes = bytes;
        this.charsetpreference = charsetpreference;
    }

    public static TextLoader create(Context context, Uri uri, String charsetpreference) {
        return new TextLoader(context, uri, null, charsetpreference);
    }

    public static TextLoader create(Context context, byte[] bytes, String charsetpreference) {
        return new TextLoader(context, null, bytes, charsetpreference);
    }

    /**
     * In the Uri branch, each read of at most 1024 bytes is both fed to the detector and copied to
     * the output buffer. A 2500-byte stream could arrive as feeds of 1024, 1024 and 452 bytes.
     * Only the count actually read is passed on, so stale bytes left in the buffer are never fed
     * or copied.
     */
    public String read(CharsetDetector det) throws IOException {
        if(bytes == null) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[1024];
            int read;
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            det.begin(charsetpreference);
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                det.feed(buffer, read);
                os.write(buffer, 0, read);
            }
            det.end();
            return new String(os.toByteArray(), det.getCharset());
        } else {
            det.begin(charsetpreference);
            det.feed(bytes, bytes.length);
            det.end();
            return new String(bytes, det.getCharset());
        }
    }
}
