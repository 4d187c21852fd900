/*
 * A stored image file, saved under the user image directory instead of the file directory;
 * getKeyword returns null, so it gives no keyword text.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.DirectoryUtil;

public class ImageCollectionContent extends FileStorageCollectionContent{
    public ImageCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserImageDirectory();
    }

    @Override
    public String getKeyword() {
        return null;
    }
}
