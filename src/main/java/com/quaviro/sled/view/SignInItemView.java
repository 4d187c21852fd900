/*
 * Renders one sign-in record as a list row: avatar, user name, check-in time, address, a marker
 * for records that are not public, an optional remark with expressions parsed, and a strip of
 * image thumbnails. setModel fills the text fields and then calls initResLayout, which reads the
 * record's images from a JSON array string and builds one ImageView per entry. Each image shows
 * the full picture when it is already in the disk cache, or else the thumbnail first, falling back
 * to the full picture if the thumbnail fails. Tapping an image opens the picture viewer at that
 * image's index.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.business.SignInBusiness;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses can swap the layout by overriding inflate, but it must still provide every id that
 * initialize looks up.
 */
public class SignInItemView extends FrameLayout {
    /**
     * Side length in pixels of each image tile: 75 dp converted by UnitConverter, using the
     * application instance, once when the class loads.
     */
    public static final int IMAGE_SIZE = (int) UnitConverter.applyDimension(
            CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 75);
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView timeView;
    protected TextView remarkView;
    protected ViewGroup resLayout;
    /**
     * Record last passed to setModel; initResLayout reads its images from here, so setModel must
     * run first.
     */
    protected DSignInModel model;
    protected TextView addressView;
    private View privateView;
    public SignInItemView(Context context) {
        super(context);
        initialize();
    }

    public SignInItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void inflate(){
        LayoutInflater.from(getContext()).inflate(R.layout.signin_item_view,this);
    }
    /**
     * Called from both constructors; inflate must run before the lookups, or every findViewById
     * returns null.
     */
    protected void initialize(){
        inflate();
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        timeView = (TextView) findViewById(R.id.time_view);
        addressView = (TextView) findViewById(R.id.address_view);
        privateView = findViewById(R.id.private_view);
        remarkView = (TextView) findViewById(R.id.remark_view);
        resLayout = (ViewGroup) findViewById(R.id.res_layout);
    }

    /**
     * Expects a non-null model. It can be called again on the same view, as when rows are reused,
     * because initResLayout clears the old images and every text and visibility is reset.
     */
    public void setModel(DSignInModel model) {
        this.model = model;
        ModuleApiManager.getContactApi().setAvatar(photoView, 1, model.getCheckinUserId(),
                model.getCheckinUserName());
        nameView.setText(model.getCheckinUserName());
        timeView.setText(DateUtil.dateToString(model.getCheckinTime()));
        addressView.setText(model.getAddress());
        // The private marker shows only when the record is not public.
        privateView.setVisibility(model.isPublic() ? GONE : VISIBLE);
        initResLayout();
        // An empty or null description hides the remark, so a reused row shows no stale text.
        if (TextUtils.isEmpty(model.getDescription())) {
            remarkView.setVisibility(GONE);
        } else {
            remarkView.setVisibility(VISIBLE);
            remarkView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(model.getDescription()));
        }
    }
    /**
     * Starts by clearing and hiding the strip so a row with no images, or one whose JSON fails
     * before any tile is added, shows nothing. Any exception stops the build where it happened.
     */
    protected void initResLayout() {
        resLayout.removeAllViews();
        resLayout.setVisibility(GONE);
        try {
            // The images field is parsed as a JSON array of objects, each with a "url" and an
            // optional "thumb".
            JSONArray imageArray = new JSONArray(model.getImages());
            if (imageArray.length() == 0) return;
            // The three lists are passed whole to the picture viewer on every tap. urls and
            // groupIds get one entry per image, but thumbs gets only the images that have a
            // "thumb", so its size can be smaller.
            final ArrayList<String> urls = new ArrayList<String>();
            final ArrayList<String> thumbs = new ArrayList<String>();
            final ArrayList<String> groupIds = new ArrayList<String>();
            int len = imageArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject imageObject = imageArray.getJSONObject(i);
                urls.add(imageObject.getString("url"));
                if (imageObject.has("thumb")) {
                    thumbs.add(imageObject.getString("thumb"));
                }
                groupIds.add(CommonStatic.getDiskPublicGroupId());
            }
            // Shown only after the array parses and every entry has a "url"; a missing "url"
            // throws before this line, so the strip stays hidden.
            resLayout.setVisibility(VISIBLE);
            // A single image takes this branch, which also caps the view's size with the
            // SignInBusiness limits; two or more images use the loop below.
            if (imageArray.length() == 1) {
                JSONObject imageObject = imageArray.getJSONObject(0);
                final ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setBackgroundColor(0xffd9d9d9);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));
                imageView.setMaxWidth(SignInBusiness.SIGNIN_IMAGE_MAX_IMAGE_WIDTH);
                imageView
                        .setMaxHeight(SignInBusiness.SIGNIN_IMAGE_MAX_IMAGE_HEIGHT);
                resLayout.addView(imageView);
                // If no entry has a thumb, the stored url is used unchanged as both the full and
                // the thumbnail address. Otherwise both go through HttpRequestClient.getFileUrl.
                // With one image, a non-empty thumbs list means that image has a "thumb", so the
                // getString call below finds it.
                final String url = thumbs.isEmpty() ? urls.get(0)
                        : HttpRequestClient.getFileUrl(urls.get(0));
                final String thumbUrl = thumbs.isEmpty() ? urls.get(0)
                        : HttpRequestClient.getFileUrl(imageObject
                        .getString("thumb"));
                // The disk cache is checked by the full-size address; when that file exists, the
                // full image is shown at once and no thumbnail is loaded.
                File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
                if (imageRawFile.exists()) {
                    ImageLoader.getInstance().displayImage(url, imageView);
                } else {
                    ImageLoader.getInstance().displayImage(thumbUrl,
                            imageView, null, new EmptyImageLoadingListener() {
                                // Holds the URI of the most recent load on this listener, so only
                                // a failure of that load triggers the fallback.
                                String lastImageUri;

                                @Override
                                public void onLoadingStarted(String imageUri,
                                        View view) {
                                    super.onLoadingStarted(imageUri, view);
                                    lastImageUri = imageUri;
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                        View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view,
                                            failReason);
                                    // When the thumbnail fails, the full-size picture is loaded
                                    // into the same view instead.
                                    if (imageUri.equals(lastImageUri)) {
                                        ImageLoader.getInstance()
                                                .displayImage(url, imageView);
                                    }
                                }
                            });
                }
                // The cast requires the view's context to be an Activity. The viewer opens at
                // index 0 with all lists.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity(
                                (Activity) getContext(), null, 0, urls, thumbs,
                                groupIds, false);
                    }
                });
            } else {
                int size = imageArray.length();
                for (int i = 0; i < size; i++) {
                    // Captured copy of the index for the click listener, which opens the viewer at
                    // this image's position.
                    final int finalI = i;
                    JSONObject imageObject = imageArray.getJSONObject(i);
                    final ImageView imageView = new ImageView(getContext());
                    imageView.setAdjustViewBounds(true);
                    imageView.setBackgroundColor(0xffd9d9d9);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));
                    resLayout.addView(imageView);

                    final String url = thumbs.isEmpty() ? urls.get(finalI)
                            : HttpRequestClient.getFileUrl(urls.get(finalI));
                    // optString falls back to the entry's own url when this entry has no "thumb",
                    // even if other entries have one. For example, with entry 0 carrying a thumb
                    // and entry 1 not, entry 1 loads getFileUrl of its own url for both.
                    final String thumbUrl = thumbs.isEmpty() ? urls.get(finalI)
                            : HttpRequestClient.getFileUrl(imageObject
                            .optString("thumb", urls.get(finalI)));
                    File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
                    if (imageRawFile.exists()) {
                        ImageLoader.getInstance().displayImage(url, imageView);
                    } else {
                        ImageLoader.getInstance().displayImage(thumbUrl,
                                imageView, new EmptyImageLoadingListener() {
                                    String lastImageUri;

                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                        super.onLoadingStarted(imageUri, view);
                                        lastImageUri = imageUri;
                                    }

                                    @Override
                                    public void onLoadingFailed(
                                            String imageUri, View view,
                                            FailReason failReason) {
                                        super.onLoadingFailed(imageUri, view,
                                                failReason);
                                        if (imageUri.equals(lastImageUri)) {
                                            ImageLoader.getInstance()
                                                    .displayImage(url, imageView);
                                        }
                                    }
                                });
                    }


                    // Each tile passes its own index, so tapping the third tile opens the viewer
                    // at position 2.
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity(
                                    (Activity) getContext(), null, finalI,
                                    urls, thumbs, groupIds,
                                    false);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Errors are only logged; tiles added before the failure stay on screen.
            e.printStackTrace();
        }
    }
    /**
     * When a load completes, it sets the view's width and height to -2, the wrap-content value, so
     * the view takes the image's own size instead of the fixed tile size.
     */
    protected EmptyImageLoadingListener fitSizeImageLoadingListener = new EmptyImageLoadingListener(){
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ViewGroup.LayoutParams vlp = view.getLayoutParams();
            vlp.width = -2;
            vlp.height = -2;
            view.setLayoutParams(vlp);
        }
    };
}
