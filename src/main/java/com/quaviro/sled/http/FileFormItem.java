package com.quaviro.sled.http;

/**
 * A file form field, sent as a multipart file part read from the path.
 */
public class FileFormItem extends FormItem {
    protected String filePath;

    public FileFormItem(String key, String filePath) {
        super(key);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
