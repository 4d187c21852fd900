package org.cyletra.islab.islabv13.inner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Reads a file in blocks of a fixed size (the last one may be shorter). */
public class StreamFileReader {
    private final InputStream in;
    private final byte[] buffer;
    private int length;

    public StreamFileReader(String fileName, int blockSize) throws IOException {
        in = new FileInputStream(fileName);
        buffer = new byte[blockSize];
    }

    /** Reads the next block; returns its length, or -1 at the end of the file. */
    public int read() throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        length = total == 0 ? -1 : total;
        return length;
    }

    /** The block read last. */
    public byte[] getArray() {
        return Arrays.copyOf(buffer, Math.max(length, 0));
    }

    public void close() throws IOException {
        in.close();
    }
}
