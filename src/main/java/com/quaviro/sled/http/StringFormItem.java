package com.quaviro.sled.http;

/**
 * A text form field.
 */
public class StringFormItem extends FormItem {
    protected String value;

    public StringFormItem(String key, String value) {
        super(key);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
