/*
 * Base for typed views of a collected item. The constructor keeps the model and, only when its
 * content is non-empty, calls the subclass's parseContentString.
 */
package com.quaviro.sled.model.collection;

import android.text.TextUtils;

import com.quaviro.sled.model.UnityCollectionModel;

public abstract class CollectionContent {
    protected UnityCollectionModel collectionModel;
    public CollectionContent(UnityCollectionModel collectionModel) {
        this.collectionModel = collectionModel;
        // This runs before the subclass's field initialisers, so an initialiser added to a
        // subclass field would overwrite whatever parseContentString stored in it.
        if(!TextUtils.isEmpty(collectionModel.getContent()))
            parseContentString(collectionModel.getContent());
    }
    public abstract String toContentString();
    public abstract void parseContentString(String msgContent);

    public abstract String getId();

    public abstract String getKeyword();
}
