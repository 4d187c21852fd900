package com.quaviro.sled.http;

/**
 * A file form field given as bytes, sent as a multipart file part named after the key unless a
 * file name is given.
 */
public class ByteArrayFormItem extends FormItem {
    protected byte[] data;
    protected String fileName;

    public ByteArrayFormItem(String key, byte[] data) {
        this(key, data, key);
    }

    public ByteArrayFormItem(String key, byte[] data, String fileName) {
        super(key);
        this.data = data;
        this.fileName = fileName;
    }

    public byte[] getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }
}
