package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.google.gson.annotations.Expose;

/**
 * A saved video with its thumbnail; videos are saved in the user video directory and provide no
 * search keyword.
 */
public class VideoCollectionContent extends FileStorageCollectionContent {
    @Expose
    protected String thumbnail;

    public VideoCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserVideoDir();
    }

    @Override
    public String getKeyword() {
        return null;
    }
}
