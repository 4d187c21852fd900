/*
 * Loads pictures for app messages into ImageViews with Universal Image Loader, using memory and
 * disc caching, and first sets a default drawable. Each bitmap that loads is also written to the
 * app directory as a file named after the url or message code plus ".jpg". setAppMsgPhoto decodes
 * that file when it exists and downloads only when it does not. One shared instance holds the
 * options and loader, which are set only inside getInstance, so callers have to get the instance
 * through it.
 */
package com.quaviro.sled.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.AppMessageModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppPictuerLoader {
    protected static AppPictuerLoader instance;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;

    /**
     * Builds the instance on the first call and sets up display options that cache in memory and
     * on disc.
     */
    public static AppPictuerLoader getInstance() {
        if (instance == null) {
            instance = new AppPictuerLoader();
            instance.options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
            instance.imageLoader = ImageLoader.getInstance();
        }

        return instance;
    }

    public void setAppMsgPhotoUrl(final ImageView imageView, String url) {
        // The placeholder drawable depends on which project is compiled.
        if(ATCompileUtil.PROJECT == ATCompileUtil.ATProject.ZGF) {
            imageView.setImageResource(R.drawable.app_message_img_default_bg);
        }
        else{
            imageView.setImageResource(R.drawable._app_icon);
        }

        if (!TextUtils.isEmpty(url)) {

            final String name;

            // Uses the last path segment as the file name: "img/icon.png" gives "icon.png", which
            // is saved as "icon.png.jpg". A url that ends in "/" gives an empty name.
            if (url.contains("/")) {
                name = url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                name = url;
            }

            imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri,
                                              View view, Bitmap loadedImage) {
                    imageView.setImageBitmap(loadedImage);

                    if (loadedImage != null) {
                        // Writing to a FileOutputStream replaces any earlier file with the same
                        // name.
                        File file = new File(DirectoryUtil.getAppDirectory(), name + ".jpg");
                        saveBitmap(loadedImage, file);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    public void setAppMsgPhoto(final ImageView imageView, String msgCode) {
        // A missing message gives a null model, which the overload handles by keeping the default
        // icon.
        AppMessageModel model = AppMessageModel.getAppMsgModel(msgCode);
        setAppMsgPhoto(imageView, model);
    }

    public void setAppMsgPhoto(final ImageView imageView, final AppMessageModel model) {
        // Sets the default icon first, so it stays when the model is null, the icon is empty or it
        // has no "||".
        imageView.setImageResource(R.drawable._app_icon);

        if (model != null && !TextUtils.isEmpty(model.getMsgIcon())) {

            File file = new File(DirectoryUtil.getAppDirectory(), model.getMsgCode() + ".jpg");

            // Only icons that contain "||" are loaded: "p/x.png||extra" gives download path +
            // "p/x.png".
            if (model.getMsgIcon().contains("||")) {

                String url = HttpRequestClient.getDownloadFilePath() + model.getMsgIcon().substring(0, model.getMsgIcon().indexOf("||"));

                // A saved file for this message code is used instead of the network, and it is
                // never refreshed while it exists.
                if (file.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(DirectoryUtil.getAppDirectory() + "/" + model.getMsgCode() + ".jpg");
                    imageView.setImageBitmap(bmp);
                } else {
                    imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);

                            if (loadedImage != null) {
                                File file = new File(DirectoryUtil.getAppDirectory(), model.getMsgCode() + ".jpg");
                                saveBitmap(loadedImage, file);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG; the quality value of 100 has no effect for the lossless PNG
     * format. If the stream cannot be opened, the error is printed and nothing is written. Flush
     * and close errors are caught and printed separately, and the result of compress is not
     * checked.
     */
    private void saveBitmap(Bitmap bitmap, File file) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fos != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
