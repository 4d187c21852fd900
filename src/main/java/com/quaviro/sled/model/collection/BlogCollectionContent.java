/*
 * Turns a stored blog item into short display text. The item's JSON is kept as it is:
 * parseContentString does nothing, so the constructor's parse call has no effect and
 * toContentString returns the model content unchanged. getKeyword parses the JSON on each call,
 * from rawBlogContent when a caller has set it and otherwise from the model. displayContent passes
 * that keyword to the microblog module to build the text shown.
 */
package com.quaviro.sled.model.collection;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.dao.R;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;

import java.util.List;

public class BlogCollectionContent extends CollectionContent {
    /**
     * When set, getKeyword parses this instead of the model content; toContentString still returns
     * the model content.
     */
    private String rawBlogContent;
    public BlogCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    public String toContentString() {
        return this.collectionModel.getContent();
    }

    /**
     * Does nothing, because getKeyword parses the JSON itself each time it is called.
     */
    @Override
    public void parseContentString(String content) {
    }

    @Override
    public String getKeyword() {
        String contentStr = rawBlogContent != null ? rawBlogContent : this.collectionModel.getContent();
        BlogModelV1 blogModel = null;
        try {
            blogModel = new Gson().fromJson(contentStr, BlogModelV1.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Content that is not valid blog JSON is shown as the raw string.
            return contentStr;
        }
        // Content without a blog id, or empty content (which Gson reads as no model), is treated as
        // plain text and returned unchanged.
        if (blogModel == null || TextUtils.isEmpty(blogModel.getBlogId()))
            return contentStr;

        // Body text, when present, wins over any resource summary.
        if (!TextUtils.isEmpty(blogModel.getContent()))
            return blogModel.getContent();

        List<BlogResourceModel> blogResourceList = blogModel.getResourceList();
        // Each flag becomes 1 if any resource in the list has that type, whatever its position.
        int isFile = 0;
        int isHref = 0;
        int isVideo = 0;
        int isImage = 0;
        if (blogResourceList != null && !blogResourceList.isEmpty()) {
            // resource types: 4 = hyperlink, 3 = file, 0 = image, 1 = video
            for (int i = 0; i < blogResourceList.size(); i++) {
                BlogResourceModel blogResourceModel = blogResourceList.get(i);
                if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_URL) {
                    isHref = 1;
                } else if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_FILE) {
                    isFile = 1;
                } else if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG) {
                    isImage = 1;
                } else if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO) {
                    isVideo = 1;
                }
            }
            // Priority is file, then link, then video, then image, whatever the list order; for
            // example, a list holding an image and then a file gives the file label. If no
            // resource has one of these types, the first resource's display name is used.
            if (isFile == 1) {
                return "[" + UITools.getLocaleTextResource(R.string.file) + "]";
            } else if (isHref == 1) {
                return "[" + UITools.getLocaleTextResource(R.string.href) + "]";
            } else if (isVideo == 1) {
                return "[" + UITools.getLocaleTextResource(R.string.video) + "]";
            } else if (isImage == 1) {
                return "[" + UITools.getLocaleTextResource(R.string.image) + "]";
            } else {
                return blogResourceList.get(0).getDisplayResName();
            }
        } else {
            // A blog with neither text nor resources gives null, and displayContent passes that
            // on.
            return null;
        }
    }

    @Override
    public String getId() {
        return collectionModel.getItemId();
    }
    public SpannableStringBuilder displayContent() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // getKeyword can be null here when the blog has neither text nor resources.
        stringBuilder.append(ModuleApiManager.getMicroblogApi().transformBlogContent(BaseApplication.Instance, getKeyword()));
        return stringBuilder;
    }

    public String getRawBlogContent() {
        return rawBlogContent;
    }

    public void setRawBlogContent(String rawBlogContent) {
        this.rawBlogContent = rawBlogContent;
    }
}
