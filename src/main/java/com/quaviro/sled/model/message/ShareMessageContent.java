/*
 * Share-card message content: brief is the main title, msgName the subtitle, iconPath the icon,
 * msgContent the body, url the link and actionParam an optional action. The @Expose fields
 * round-trip as JSON through GsonFill and the expose-only Gson. setIconView picks the icon source
 * from actionParam and iconPath and loads it into an ImageView. getShareToMailInfo turns the card
 * into mail text.
 */
package com.quaviro.sled.model.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ThumbObject;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ShareMessageContent extends MessageContent implements Serializable {
    /**
     * Stored under the key action_param. A non-empty value makes isAction true, which changes the
     * icon that setIconView shows.
     */
    @Expose
    @SerializedName("action_param")
    protected String actionParam;

    /**
     * 主标题
     */
    @Expose
    protected String brief;

    /**
     * 图标地址
     */
    @Expose
    protected String iconPath;

    /**
     * 副标题
     */
    @Expose
    protected String msgName;

    /**
     * 内容
     */
    @Expose
    @SerializedName("msg_content")
    protected String msgContent;

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getMsgName() {
        return msgName;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    @Override
    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief){
        this.brief = brief;
    }

    /**
     * The link that getShareToMailInfo appends to the mail text when it is non-empty.
     */
    @Expose
    protected String url;

    public ShareMessageContent() {
    }

    public ShareMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    /**
     * 是否有action，影响显示
     *
     * @return
     */
    public boolean isAction() {
        // Empty and null both count as no action.
        return !TextUtils.isEmpty(getActionParam());
    }

    /**
     * 设置分享图标
     *
     * @param iconView
     */
    public void setIconView(ImageView iconView) {
        Context context = iconView.getContext();
        String iconPath = this.getIconPath();
        if (isAction()) {
            if ((!TextUtils.isEmpty(iconPath)) && iconPath.startsWith("local://")) {
                int resId = context.getResources().getIdentifier(iconPath.replace("local://", ""), "drawable", context.getPackageName());
                iconPath = "drawable://" + resId;
            }
        } else {
            // Without an action, the stored iconPath is ignored and the fixed chat_ic_share_link
            // drawable is shown.
            int resId = context.getResources().getIdentifier("chat_ic_share_link", "drawable", context.getPackageName());
            iconPath = "drawable://" + resId;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(8)) //设置成圆角图片
                .showImageOnLoading(R.drawable.chat_ic_share_default_blog)
                .showImageOnFail(R.drawable.chat_ic_share_default_blog)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Drawable paths load straight through ImageLoader with the RGB_565 options. Any other
        // path, including null or empty, goes through the disk-cache check below.
        if ((!TextUtils.isEmpty(iconPath)) && iconPath.startsWith("drawable://")) {
            ImageLoader.getInstance().displayImage(iconPath, iconView, options);
        } else {
            DisplayImageOptions optionsIm = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(8)) //设置成圆角图片
                    .showImageOnLoading(R.drawable.chat_ic_share_default_blog)
                    .showImageOnFail(R.drawable.chat_ic_share_default_blog)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();

            // If the disk cache already holds a file for this path, ImageLoader displays it.
            // Otherwise BGImageLoader loads it, with a ThumbObject passed as extra downloader
            // data.
            File imageFile = iconPath == null ? null : DirectoryUtil.UNLIMITED_DISC_CACHE.get(iconPath);
            if (imageFile != null && imageFile.exists()) {
                ImageLoader.getInstance().displayImage(iconPath, iconView, optionsIm);
            } else {
                optionsIm.setExtraForDownloader(new ThumbObject(0, 140));
                BGImageLoader.getInstance().displayImage(iconPath, iconView, optionsIm, null);
            }
        }
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        String brief = getBrief();
        if (!TextUtils.isEmpty(url)) {
            brief += "\n" + url;
        }
        // Attachments are null, not an empty list. For brief "Title" and url "u", the text is
        // "Title", a newline, then "u". Without a url it is the brief alone.
        return new Pair<String, List<File>>(brief, null);
    }
}
