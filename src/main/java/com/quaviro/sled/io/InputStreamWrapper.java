package com.quaviro.sled.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/** A stream that reads through another; subclasses watch or change the reads. */
public class InputStreamWrapper extends FilterInputStream {
    public InputStreamWrapper(InputStream in) {
        super(in);
    }
}
