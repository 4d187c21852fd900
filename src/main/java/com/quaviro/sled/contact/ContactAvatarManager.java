/*
 * Shows a contact avatar in an ImageView. A locally drawn placeholder chosen by contact type goes
 * in first. A remote avatar is then fetched through BGImageLoader from a URL built by
 * packRequestUrl, unless the type is 4 or the type/id pair is recorded in DEmptyAvatarModel as
 * having no avatar. A load failure caused by EmptyAvatarException adds the pair to that record, so
 * later calls skip the request, and remove clears the record, two cached URL sizes and a shortcut
 * icon file so the next call fetches again. Optional start and end callbacks are handed in through
 * ImageView tags and consumed by a single call.
 */
package com.quaviro.sled.contact;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.EmptyAvatarException;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.model.DEmptyAvatarModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.utils.FontBitmap;
import com.quaviro.sled.util.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;

public class ContactAvatarManager {
    protected volatile Looper looper;
    protected volatile Handler handler;
    protected static ContactAvatarManager instance;
    /**
     * Corner rounding shared by the placeholder drawers and by the display options of the remote
     * load.
     */
    protected int roundSize = CommonStatic.ROUND_SIZE;

    public ContactAvatarManager() {
        HandlerThread th = new HandlerThread("ContactAvatarManager");
        th.start();
        looper = th.getLooper();
        handler = new Handler(looper);
    }

    /**
     * Creates the shared instance on the first call, and each construction starts its own
     * HandlerThread.
     */
    public static ContactAvatarManager getInstance() {
        if (instance==null) {
            instance = new ContactAvatarManager();
        }
        return instance;
    }

    /**
     * Uses 150x150, which is one of the two sizes that remove evicts from the image cache.
     */
    public void setAvatar(final ImageView imageView, int talkWithType, final String talkWithId, final String talkWithName) {
        setAvatar(imageView, talkWithType, talkWithId, talkWithName, 150, 150);
    }

    /**
     * maxWidth and maxHeight become the size query parameter of the avatar URL, and passing 0 for
     * both leaves it out.
     */
    public void setAvatar(final ImageView imageView, int talkWithType, final String talkWithId, final String talkWithName, int maxWidth, final int maxHeight) {
        try {
            // Cancelling any pending load on this view first keeps a reused view from receiving an
            // earlier contact's image on top of the new placeholder.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            // A non-null tag under contact_avatar_default_pic_id suppresses the placeholder,
            // leaving whatever the view already shows.
            if (imageView != null && imageView.getTag(R.id.contact_avatar_default_pic_id) == null) {
                setAvatarDefault(imageView, talkWithType, talkWithId, talkWithName);
            }
            // With no id there is nothing to fetch, so only the placeholder is set, and any
            // callback tags stay on the view for a later call.
            if (TextUtils.isEmpty(talkWithId)) {
                return;
            }
            // The holders let the anonymous listener reach the end callback, and clearing each one
            // after invoke makes it run at most once.
            final AtomicReference<Method.Action> actionEnd = new AtomicReference<>();
            final AtomicReference<Method.Action> actionStart = new AtomicReference<>();
            // Reading a callback clears its tag, so a registered callback belongs to this call
            // only; the start callback runs immediately.
            if (imageView.getTag(R.id.contact_avatar_load_pic_callback_id_end)!=null) {
                actionEnd.set((Method.Action)imageView.getTag(R.id.contact_avatar_load_pic_callback_id_end));
                imageView.setTag(R.id.contact_avatar_load_pic_callback_id_end, null);
            }
            if (imageView.getTag(R.id.contact_avatar_load_pic_callback_id_start)!=null) {
                actionStart.set((Method.Action)imageView.getTag(R.id.contact_avatar_load_pic_callback_id_start));
                imageView.setTag(R.id.contact_avatar_load_pic_callback_id_start, null);
                actionStart.get().invoke();
            }

            // 组织只显示默认图标，不加载远程头像
            if (talkWithType==4)
                return;

            // A pair known to have no avatar skips the network, but the end callback still runs so
            // the caller sees the load finish.
            if (ActiveAndroid.isInitialized() && DEmptyAvatarModel.isExists(talkWithType, talkWithId)) {
                if (actionEnd.get() != null) {
                    actionEnd.get().invoke();
                    actionEnd.set(null);
                }
                return;
            }
            final int type = talkWithType;
            String url = packRequestUrl(talkWithType, talkWithId, maxWidth, maxHeight);
            DisplayImageOptions displayImageOptions;
            // Type 1 gets the user-photo display options and every other type gets the generic
            // ones, both with the same rounding.
            if (talkWithType==1) {
                displayImageOptions = CommonStatic.genUserPhotoDisplayImageOptions(roundSize);
            }
            else {
                displayImageOptions = CommonStatic.genDisplayImageOptions(roundSize);
            }
            BGImageLoader.getInstance().displayImage(url, imageView,
                    displayImageOptions
                    , new EmptyImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Only failures caused by EmptyAvatarException are remembered, so other
                    // failures are requested again on the next call; storage errors are caught so
                    // the listener itself does not throw.
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (actionEnd.get() != null) {
                        actionEnd.get().invoke();
                        actionEnd.set(null);
                    }
                    try {
                        if (failReason.getCause() instanceof EmptyAvatarException) {
                            DEmptyAvatarModel.insert(type, talkWithId);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (actionEnd.get() != null) {
                        actionEnd.get().invoke();
                        actionEnd.set(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1, and other types with a name, get a user photo generated from the name, while types
     * 2, 5 and 7 get fixed corner bitmaps. Type 4 picks the virtual-organization icon when the
     * organization's type is 3 and the deep icon otherwise. Other types without a name get the
     * default user-photo bitmap.
     */
    public void setAvatarDefault(ImageView imageView, int talkWithType, String talkWithId, String talkWithName) {
        if (talkWithType == 1) {
            UserPhotoLoader.getInstance().setImageView(imageView, talkWithName, null, roundSize);
        }
        else if (talkWithType == 2){
            FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_group_icon_gray);
        }
        else if (talkWithType == 4) {
            if (DOrganizationModel.getType(talkWithId) == 3)
                imageView.setImageResource(R.drawable.contact_virtual_organization_icon);
            else
                imageView.setImageResource(R.drawable.contact_organization_icon_deep);
        }
        else if (talkWithType==5) {
                FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_account_icon_light);
        }
        else if (talkWithType==7) {
            FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_robot_default_icon);
        }
        else {
            if (!TextUtils.isEmpty(talkWithName)) {
                UserPhotoLoader.getInstance().setImageView(imageView, talkWithName, null, roundSize);
            } else {
                FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_default_user_photo_bitmap);
            }
        }
    }

    /**
     * Undoes caching for one contact: the empty marker, the cached 150x150 and unsized images, and
     * the icon file named shortcut_<type>_<id>. Images cached under any other size stay in the
     * cache.
     */
    public void remove(int type, String id){
        DEmptyAvatarModel.delete(type, id);
        String url = packRequestUrl(type, id, 150, 150);
        BGImageLoader.getInstance().remove(url);
        url = packRequestUrl(type, id, 0, 0);
        BGImageLoader.getInstance().remove(url);

        // shortcut的图标文件也删除
        File file = new File(DirectoryUtil.IMAGE_DIR_PATH, "shortcut_" + type + "_" + id);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Example: type 1, id u9 and size 150x150 give getAvatarById?type=1&id=u9&size=150x150, while
     * 0x0 omits size. One positive dimension is enough to add it, so 100x0 sends size=100x0.
     */
    public static String packRequestUrl(int type, String id, int maxWidth, int maxHeight) {
        HttpUrl httpUrl = HttpUrl.parse(RequestContext.packUrl(ATCompileUtil.UAM_URL, "api/uam/getAvatarById"));
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder()
                .addQueryParameter("type", "" + type)
                .addQueryParameter("id", id);
        if (maxWidth>0 || maxHeight>0) {
            httpUrlBuilder.addQueryParameter("size", maxWidth+"x"+maxHeight);
        }
        return httpUrlBuilder.build().toString();
    }
}
