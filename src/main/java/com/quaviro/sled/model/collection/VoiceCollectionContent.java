/*
 * A stored voice file: it adds an exposed time_long length to the shared file fields, saves under
 * the user voice directory and has no keyword.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoiceCollectionContent extends FileStorageCollectionContent{
    /**
     * Serialised along with the other exposed fields; it stays 0 when the JSON lacks it.
     */
    @Expose
    @SerializedName("time_long")
    protected int timeLong;

    public int getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    public VoiceCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserVoiceDirectory();
    }

    @Override
    public String getKeyword() {
        return null;
    }
}
