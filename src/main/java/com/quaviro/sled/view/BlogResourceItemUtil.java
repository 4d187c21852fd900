/*
 * Builds the small clickable views that stand for a blog post's attached resources: forwarded
 * posts, links, files, actions, and the image and video thumbnails. Each create method returns
 * null when its required arguments are null. The link, forward, file and action builders fill a
 * BlogResourceItemView with an icon and a caption, then hand it a click listener that starts an
 * activity or opens a detail screen. The image, video and deleted-item builders return a bare view
 * sized to the given width and height. BlogResourceMediaItemView uses those bare views for its
 * thumbnail row.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.fragment.BlogCommentDetailedFragment;
import com.quaviro.sled.fragment.BlogDetailed2Fragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ImageLoaderExtraHelper;
import com.nostra13.universalimageloader.extension.ThumbObject;

import java.io.File;

import org.json.JSONObject;

public class BlogResourceItemUtil{
    /**
     * Builds the quoted block for a forwarded post. The caption goes through setBlogText, and the
     * two listeners let disk and video links inside that text be handled by the caller.
     */
    public static BlogResourceItemView createForwardResItemView(final Context context, final BlogModelV1.BaseBlogModel blogModel,
                                                                Method.Action2<BlogTextView,String> onDiskListener, Method.Action2<BlogTextView,String> onVideoListener){
        if(context == null || blogModel == null)
            return null;

        BlogResourceItemView blogResourceItemView = new BlogResourceItemView(context);
        blogResourceItemView.setImageResource(R.drawable.blog_ic_res_forward);
        // The author handle always comes first on its own line, so a post by "amy" with content
        // "hi" becomes "@amy\nhi". Blank content leaves just "@amy\n".
        String content = "@"+blogModel.getAccountName()+"\n";
        if(!StringUtil.isNullOrWhiteSpace(blogModel.getContent()))
            content += blogModel.getContent();
        BlogTextView textView = blogResourceItemView.getTextView();
        textView.setBlogText(content);
        textView.setOnDiskListener(onDiskListener);
        textView.setOnVideoListener(onVideoListener);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty comment id means the forwarded item is a comment, so the comment
                // detail screen opens with the blog, comment and reply ids and the share flag.
                // Otherwise the blog detail screen opens with only the blog id.
                if(!TextUtils.isEmpty(blogModel.getCommentId())){
                    Intent intent = NormalFragmentActivity.makeIntent(context, BlogCommentDetailedFragment.class);
                    intent.putExtra("intent_blog_id", blogModel.getBlogId());
                    intent.putExtra("intent_comment_id", blogModel.getCommentId());
                    intent.putExtra("intent_reply_id", blogModel.getReplyId());
                    intent.putExtra("intent_from_share", true);
                    context.startActivity(intent);
                }else {
                    Intent intent = NormalFragmentActivity.makeIntent(context, BlogDetailed2Fragment.class);
                    intent.putExtra("intent_blog_id", blogModel.getBlogId());
                    context.startActivity(intent);
                }
            }
        };
        blogResourceItemView.setClickListener(clickListener);
        return blogResourceItemView;
    }

    /**
     * Builds a link item whose click opens the URL in LinkWebviewActivity. The intent also carries
     * the posting account's talk type, id and name.
     */
    public static BlogResourceItemView createUrlResItemView(final Context context, final BlogModelV1<BlogCommentModel> blogModel, final BlogResourceModel resourceModel){
        if(context == null || blogModel == null || resourceModel == null)
            return null;

        BlogResourceItemView blogResourceItemView = new BlogResourceItemView(context);
        blogResourceItemView.setBlogResourceModel(resourceModel);
        blogResourceItemView.setImageResource(R.drawable.blog_ic_res_href);
        // The caption falls back to the raw URL and is replaced by the description only when the
        // description has non-whitespace text. Either value is then trimmed, and that trimmed
        // caption is also used as the web view title.
        String resourceDescription = resourceModel.getResourceUrl();
        if(!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription()))
            resourceDescription = resourceModel.getResourceDescription();
        if(!TextUtils.isEmpty(resourceDescription)){
            resourceDescription = resourceDescription.trim();
        }
        blogResourceItemView.setText(resourceDescription);
        final String title = resourceDescription;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = LinkWebviewActivity.createIntent(context, title, resourceModel.getResourceUrl(), true);
                intent.putExtra("sourceType", CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()));
                intent.putExtra("sourceId", blogModel.getAccountId());
                intent.putExtra("sourceName", blogModel.getAccountName());
                context.startActivity(intent);
            }
        };
        blogResourceItemView.setClickListener(clickListener);
        return blogResourceItemView;
    }

    /**
     * Builds a file item whose icon depends on the file, as chosen by FileUnityUtil. Its caption
     * is the file name, followed by the size string on a second line.
     */
    public static BlogResourceItemView createFileResItemView(final Context context, final BlogModelV1<BlogCommentModel> blogModel, final BlogResourceModel resourceModel){
        if(context == null || blogModel == null || resourceModel == null)
            return null;

        BlogResourceItemView blogResourceItemView = new BlogResourceItemView(context);
        blogResourceItemView.setBlogResourceModel(resourceModel);
        // This instance only picks the icon. The click handler below builds its own FileUnityUtil.
        FileUnityUtil fileUnityUtil = FileUnityUtil.create(context, resourceModel.getResourceUrl(),
                resourceModel.getResourceDescription(),
                FileUtil.resolveFileSize(resourceModel.getResourceSize()));
        blogResourceItemView.setImageResource(fileUnityUtil.getIconResId());
        if(!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription())){
            String sizeText = resourceModel.getResourceSizeString();
            if(!TextUtils.isEmpty(sizeText))
                sizeText = "\n" + sizeText;
            // Names up to 35 characters are shown whole. A longer name keeps its first 15 and last
            // 16 characters around "...". For example, a 40-character name becomes 15 + 3 + 16 =
            // 34 characters, which keeps the extension visible.
            if(resourceModel.getResourceDescription().length() <= 35) {
                blogResourceItemView.setText(resourceModel.getResourceDescription() + sizeText);
            }else {
                String resText = resourceModel.getResourceDescription();
                resText = resText.substring(0,15) + "..." + resText.substring(resText.length() - 16);
                blogResourceItemView.setText(resText + sizeText);
            }
        }else {
            blogResourceItemView.setText(null);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is passed as 0 here. The readable size instead travels as the
                // "sizeString" extra, next to the disk group id and a flag that shows the save
                // button on the detail screen.
                FileUnityUtil fileUnityUtil = FileUnityUtil.create(context, resourceModel.getResourceUrl(),
                        resourceModel.getResourceDescription(),0L);
                fileUnityUtil.putExtra("sizeString",resourceModel.getResourceSizeString());
                fileUnityUtil.putExtra("groupId", BlogHelper.getDiskGroupId(blogModel));
                fileUnityUtil.putExtra("showSaveButton","1");
                fileUnityUtil.openDetail();
            }
        };
        blogResourceItemView.setClickListener(clickListener);
        return blogResourceItemView;
    }

    /**
     * Builds an action item. Its icon is the remote thumbnail when one is given and the built-in
     * action drawable otherwise. Its caption follows the same 35-character truncation rule as file
     * items, without a size line.
     */
    public static BlogResourceItemView createActionResItemView(final Context context, final BlogResourceModel resourceModel){
        if(context == null || resourceModel == null)
            return null;

        BlogResourceItemView blogResourceItemView = new BlogResourceItemView(context);
        if(!TextUtils.isEmpty(resourceModel.getResourceThumb())){
            if(blogResourceItemView.getIconView() != null){
                // Clears any bitmap first. The action drawable is used as the placeholder while
                // loading, for an empty URI and on failure, and the loaded image is cached in
                // memory and on disk.
                blogResourceItemView.getIconView().setImageBitmap(null);
            }
            DisplayImageOptions displayImageOptionsBuilder = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.blog_ic_res_action)
                    .showImageForEmptyUri(R.drawable.blog_ic_res_action)
                    .showImageOnFail(R.drawable.blog_ic_res_action)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(resourceModel.getResourceThumb()),
                    blogResourceItemView.getIconView(), displayImageOptionsBuilder);
        }else {
            blogResourceItemView.setImageResource(R.drawable.blog_ic_res_action);
        }
        if(!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription())){
            if(resourceModel.getResourceDescription().length() <= 35) {
                blogResourceItemView.setText(resourceModel.getResourceDescription());
            }else {
                String resText = resourceModel.getResourceDescription();
                resText = resText.substring(0, 15) + "..." + resText.substring(resText.length() - 16);
                blogResourceItemView.setText(resText);
            }
        }else {
            blogResourceItemView.setText(null);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    String url = resourceModel.getResourceUrl();
                    // action resources carry a JSON object with per-platform targets
                    if(resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_ACTION_MULTI){
                        // For multi-platform actions the resource URL field holds JSON text. The
                        // "android" value replaces it only when that key exists, and otherwise the
                        // whole JSON text is passed on as the URL.
                        JSONObject jsonObject = new JSONObject(url);
                        if(jsonObject.has("android"))
                            url = jsonObject.optString("android");
                    }
                    // Any exception, such as malformed JSON or a failing discovery call, is caught
                    // and printed, so the click simply does nothing visible.
                    ModuleApiManager.getDiscoveryApi().invoke(context, url, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        blogResourceItemView.setBlogResourceModel(resourceModel);
        blogResourceItemView.setClickListener(clickListener);
        return blogResourceItemView;
    }

    /**
     * Returns a grey, fixed-size placeholder for a deleted image or video. Tapping it shows a
     * deleted-image or deleted-video toast, and any other type shows no toast.
     */
    public static android.widget.ImageView createDeletedImgOrVideoItem(final Context context, final int type, int width, int height, int defaultImgRes){
        if(context == null)
            return null;

        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(0xFFD9D9D9);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        imageView.setImageResource(defaultImgRes);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 = image, 1 = video
                if(type == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG){
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.this_image_has_been_deleted), Toast.LENGTH_SHORT);
                }else if(type == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO){
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.this_video_has_been_deleted), Toast.LENGTH_SHORT);
                }
            }
        });
        return imageView;
    }

    /**
     * Loads an image thumbnail at the given size. A URL already in the unlimited disk cache is
     * shown directly through ImageLoader. Otherwise BGImageLoader fetches it with a ThumbObject
     * extra for the downloader.
     */
    public static ImageView createImgItem(Context context, final BlogResourceModel blogResourceModel, int width, int height){
        final ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(0xFFD9D9D9);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        DisplayImageOptions imageOptions = ImageLoaderExtraHelper.createDisplayImageOption(null);
        final String url = blogResourceModel.getResourceUrl();
        File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
        if(file.exists()){
            ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
        }else {
            // This mutates the shared options object, so the fallback load below reuses the same
            // downloader extra.
            imageOptions.setExtraForDownloader(new ThumbObject(0, 140));
            final DisplayImageOptions finalImageOptions = imageOptions;
            BGImageLoader.getInstance().displayImage(blogResourceModel.getResourceUrl(), imageView,
                    imageOptions, new EmptyImageLoadingListener(){
                        String lastImageUri;
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            super.onLoadingStarted(uri, view);
                            this.lastImageUri = uri;
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // The fallback to the plain ImageLoader runs only when the failing URI
                            // matches the one recorded when this listener's load started.
                            if(imageUri.equals(lastImageUri)){
                                ImageLoader.getInstance().displayImage(url, imageView, finalImageOptions);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
        }
        return imageView;
    }

    /**
     * Builds a video thumbnail cell from the blog_item_res_media_video_view layout. It prefers a
     * frame taken from a local copy of the video and falls back to the remote thumbnail URL.
     */
    public static View createVideoItem(final Context context, final BlogResourceModel blogResourceModel, int width, int height){
        if(context == null || blogResourceModel == null)
            return null;

        // The FileModel exists only to work out where a local copy of this video would live. Its
        // disk id is the resource URL, and getFile resolves the path from these fields.
        FileModel fileModel = new FileModel();
        fileModel.setDiskId(blogResourceModel.getResourceUrl());
        fileModel.setExtension("mp4");
        fileModel.setFileType(2);
        fileModel.setThumbPath(blogResourceModel.getResourceThumb());
        fileModel.setFileSize(FileUtil.resolveFileSize(blogResourceModel.getResourceSize()));
        fileModel.setLocatedType(4);
        File file = fileModel.getFile();

        View view = LayoutInflater.from(context).inflate(R.layout.blog_item_res_media_video_view, null);
        // The layout is inflated without a parent, so explicit layout params are needed for the
        // width and height to apply when the caller adds the view.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        ImageView imageView = (ImageView) view.findViewById(R.id.thumb_view);
        if(file.exists()){
            VideoPlayActivity.setVideoThumb2(file.getAbsolutePath(), imageView);
        }else {
            if(blogResourceModel != null && blogResourceModel.getResourceThumb() != null){
                BGImageLoader.getInstance().displayImage(blogResourceModel.getResourceThumb(), imageView);
            }
        }
        return view;
    }
}
