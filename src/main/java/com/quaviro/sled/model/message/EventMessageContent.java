/*
 * Holds an event message as three exposed string fields: key, value and params. They are read and
 * written with Expose-only Gson, and only the value is used as mail text.
 */
package com.quaviro.sled.model.message;

import android.util.Pair;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

import java.io.File;
import java.util.List;

public class EventMessageContent extends MessageContent {
    @Expose(serialize = true, deserialize = true)
    protected String key;
    @Expose(serialize = true, deserialize = true)
    protected String value;
    @Expose(serialize = true, deserialize = true)
    protected String params;

    public EventMessageContent() {
    }

    public EventMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void parseContentString(String content) {
        // Fills this instance in place from the JSON, so members missing from the content leave
        // the current field values as they are.
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(),content,this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        // Mail text is just value, which is null if the content lacked it, and there are no
        // attachments.
        return new Pair<>(value,null);
    }
}
