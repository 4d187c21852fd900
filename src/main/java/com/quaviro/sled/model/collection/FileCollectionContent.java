/*
 * A stored file item whose keyword is the bare file_name from the JSON, without the extension that
 * getFileName would add.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;

public class FileCollectionContent extends FileStorageCollectionContent{
    public FileCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    public String getKeyword() {
        return fileName;
    }
}
