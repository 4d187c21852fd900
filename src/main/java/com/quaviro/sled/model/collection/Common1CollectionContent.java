/*
 * Wraps an action-style shared message. It extends the link wrapper but keeps its own
 * Common1MessageContent, read from the model's JSON with Gson. Serialisation, keyword, id, brief,
 * action parameter and icon all go through that object. The icon is loaded from a file URL by
 * Universal Image Loader, with one fixed placeholder image.
 */
package com.quaviro.sled.model.collection;

import android.text.TextUtils;
import android.widget.ImageView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.Common1MessageContent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Common1CollectionContent extends HrefCollectionContent{
    protected Common1MessageContent common1MessageContent;

    public Common1CollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        // super() has already called this class's parseContentString for non-empty content, so
        // this only acts when the content was empty; Gson then reads the empty string as null and
        // the field stays null.
        initMessageContent();
    }

    private void initMessageContent() {
        if(common1MessageContent == null){
            try {
                common1MessageContent = new Gson().fromJson(collectionModel.getContent(), Common1MessageContent.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAction(){
        // By operator precedence this is (own params non-empty) || super.isAction(). The parent
        // check reads the ShareMessageContent that the HrefCollectionContent constructor creates
        // empty, because this override replaces the parent's parsing.
        return common1MessageContent != null && !TextUtils.isEmpty(common1MessageContent.getActionParams()) || super.isAction();
    }

    @Override
    public String getActionParam() {
        return common1MessageContent.getActionParams();
    }

    @Override
    public void parseContentString(String msgContent) {
        // This runs inside the superclass constructor while the field is still null, so the field
        // is first filled from the model's JSON and the same string is then parsed into it again.
        initMessageContent();
        common1MessageContent.parseContentString(msgContent);
    }

    @Override
    public String toContentString() {
        return common1MessageContent.toContentString();
    }

    @Override
    public void setIconView(ImageView iconIv) {
        // One placeholder serves for loading, an empty URL and failure; images are cached in
        // memory and on disk.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blog_ic_res_action)
                .showImageForEmptyUri(R.drawable.blog_ic_res_action)
                .showImageOnFail(R.drawable.blog_ic_res_action)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(common1MessageContent.getIcon()), iconIv, displayOptions);
    }

    @Override
    public String getKeyword() {
        return common1MessageContent.getMsgKeyword();
    }


    @Override
    public String getId() {
        // The id is the re-serialised content, so identical messages share an id.
        return common1MessageContent.toContentString();
    }

    @Override
    public String getBrief() {
        return common1MessageContent.getTitle();
    }
}
