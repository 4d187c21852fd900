package com.quaviro.sled.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reading a stream to its end, as bytes or text, or into a file. Each closes the stream it reads. */
public class InputStreamUtil {
    public static byte[] toBytes(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toByteArray();
        } finally {
            is.close();
        }
    }

    public static String readToEnd(InputStream is, String charset) throws IOException {
        return new String(toBytes(is), charset == null ? "UTF-8" : charset);
    }

    public static String readToEnd(InputStream is) throws IOException {
        return readToEnd(is, "UTF-8");
    }

    /** Writes the stream to path, replacing the file and making its folder. */
    public static void saveToFile(InputStream is, String path) throws IOException {
        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            is.close();
        }
    }
}
