/*
 * Fills an ImageView with a user's avatar. It first cancels any load pending for that view and
 * sets a placeholder: either the last matched Chinese character of the name drawn as a bitmap, or
 * a shared default photo. When a remote URL is given, the image loader then replaces the
 * placeholder. A single shared instance holds the image loader.
 */
package com.quaviro.sled.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.utils.FontBitmap;
import com.quaviro.sled.util.PatternUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class UserPhotoLoader {
    protected static UserPhotoLoader instance;
    protected static Bitmap defaultUserPhotoBitmap;
    protected ImageLoader imageLoader;

    public static UserPhotoLoader getInstance(){
        if(instance == null) {
            instance = new UserPhotoLoader();
            instance.imageLoader = BGImageLoader.getInstance();
        }
        return instance;
    }

    public void setImageView(ImageView imageView, String name, String remoteUrl){
        setImageView(imageView, name, remoteUrl, 0);
    }

    public void setImageView(ImageView imageView, String name, String remoteUrl, int round){
        // Cancelling first stops a reused view from later receiving an image requested for an
        // earlier user.
        imageLoader.cancelDisplayTask(imageView);
        if(ATCompileUtil.ATContact.IS_SUPPORT_USER_LAST_FONT_IMAGE && !TextUtils.isEmpty(name)){
            String chinese = "";
            // All matches of CHINESE_CHAR_PATTERN are joined, and only the last character is
            // drawn. For a name whose matches are "ab" and "c", "c" is drawn.
            Matcher m = PatternUtil.CHINESE_CHAR_PATTERN.matcher(name);
            String tmp;
            while(m.find()){
                MatchResult result = m.toMatchResult();
                tmp = result.group();
                chinese += tmp;
            }
           String lastName = (chinese.length() > 0 ? chinese.substring(chinese.length() - 1) : null);
           // A name with no matching characters falls back to the default photo.
           if(TextUtils.isEmpty(lastName)) {
               imageView.setImageDrawable(getDefaultDrawable());
           } else {
               Bitmap fontBitmap = FontBitmap.getInstance().getFontBitmap(imageView, lastName);
               imageView.setImageBitmap(fontBitmap);
           }
        } else {
            imageView.setImageDrawable(getDefaultDrawable());
        }
        if(!TextUtils.isEmpty(remoteUrl)){
            // A round of 0 passes null options, leaving the loader's defaults. Any other value
            // builds user-photo options with that rounding.
            imageLoader.displayImage(remoteUrl, imageView,
                    round == 0 ? null : CommonStatic.genUserPhotoDisplayImageOptions(round));
        }
    }

    /**
     * The tinted default bitmap is built once, behind a check and a lock on the class. Each call
     * then wraps the same bitmap in a new RoundedDrawable.
     */
    protected Drawable getDefaultDrawable(){

        if(defaultUserPhotoBitmap == null){
            synchronized (getClass()){
                if(defaultUserPhotoBitmap == null) {
                    Bitmap bm =
                            ((BitmapDrawable)BaseApplication.Instance.getResources().getDrawable(R.drawable.contact_default_user_photo_bitmap))
                                    .getBitmap();
                    defaultUserPhotoBitmap = BGTheme.drawColorForBitmap(bm, ATCompileUtil.ATColor.COMMON_BG);
                }
            }
        }
        Drawable dw = new RoundedBitmapDisplayer.RoundedDrawable(
                defaultUserPhotoBitmap, CommonStatic.ROUND_SIZE, 0);
        return dw;
    }

}
