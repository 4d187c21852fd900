/*
 * Builds the icon and intent extras for launcher shortcuts to a contact, a cloud account or a
 * service, then hands them to a success callback along with the activity class that handles the
 * shortcut. The three core methods check their input, fill the extras map and pick a fallback
 * bitmap, then delegate to createShortcutByTypeAndId or createShortcutByImageUrl. Both of these go
 * through loadImageBitmap, which caches the downloaded image in the image directory under a name
 * built by createShortcutId and reports back through callbacks. Failures reach the caller as a
 * JSON object with a numeric type and a message.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.file.FileDownloadUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.utils.FontBitmap;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateShortcutHelper {
    /**
     * Eagerly created single instance; every other member shown is static and needs no instance.
     */
    private static CreateShortcutHelper instance = new CreateShortcutHelper();

    private CreateShortcutHelper() {

    }

    public static CreateShortcutHelper getInstance() {
        return instance;
    }

    //region 快捷方式-联系人

    public static void createContactCore(Context context, boolean isPinnedShortcuts, SelectorModel model, Method.Action3<Bitmap, Class, Map<String, String>> success, Method.Action1<JSONObject> fail) throws JSONException {
        // Null callbacks are swapped for no-op ones so every later path can invoke them without
        // null checks.
        if (success == null) {
            success = new Method.Action3<Bitmap, Class, Map<String, String>>() {
                @Override
                public void invoke(Bitmap o, Class clz, Map<String, String> stringStringMap) {

                }
            };
        }
        if (fail == null) {
            fail = new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject jsonObject) {

                }
            };
        }
        // One error object serves both checks; type 0 means no context and type 1 means no model,
        // and each is reported before any other work is done.
        JSONObject error = new JSONObject();
        if (context == null) {
            error.put("type", 0);
            error.put("msg", "context is null");
            fail.invoke(error);
            return;
        }
        if (model == null) {
            error.put("type", 1);
            error.put("msg", "model is null");
            fail.invoke(error);
            return;
        }
        // These extras travel with the shortcut to HandleLinkShortcutActionActivity;
        // talk_with_type is stored as its decimal string.
        Map<String, String> extras = new HashMap<>();
        extras.put("_id", model.getId());
        extras.put("_name", model.getName());
        extras.put("talk_with_type", model.getTalkWithType() + "");
        extras.put("action_name", "_chat");
        // Stays null for any talk type not matched below, or for users when last-character
        // rendering is off or the name is empty, so the shortcut then depends entirely on the
        // downloaded avatar.
        Bitmap avatarBitmap = null;
        int iconSize = BaseShortcutHelper.getIconSize(context);
        // Organization, group and public types each get a bundled icon tinted with COMMON_BG as
        // the fallback.
        if (model.getTalkWithType() == CommonStatic.TALK_WITH_TYPE_ORG) {
            Drawable icon = BaseApplication.getInstanceResources().getDrawable(R.drawable.contact_organization_icon_deep);
            avatarBitmap = BGTheme.drawColorForBitmap(GraphicsHelper.drawableToBitmap(icon), ATCompileUtil.ATColor.COMMON_BG);
        } else if (model.getTalkWithType() == CommonStatic.TALK_WITH_TYPE_GROUP) {
            Drawable icon = BaseApplication.getInstanceResources().getDrawable(R.drawable.contact_group_icon_gray);
            avatarBitmap = BGTheme.drawColorForBitmap(GraphicsHelper.drawableToBitmap(icon), ATCompileUtil.ATColor.COMMON_BG);
        } else if (model.getTalkWithType() == CommonStatic.TALK_WITH_TYPE_PUBLIC) {
            Drawable icon = BaseApplication.getInstanceResources().getDrawable(R.drawable.contact_account_icon_light);
            avatarBitmap = BGTheme.drawColorForBitmap(GraphicsHelper.drawableToBitmap(icon), ATCompileUtil.ATColor.COMMON_BG);
        }
        //用户
        else if (model.getTalkWithType() == CommonStatic.TALK_WITH_TYPE_USER) {
            //取姓名中最后一个汉字来生成头像
            String text = model.getName();
            //是否支持用户头像末字渲染
            if (ATCompileUtil.ATContact.IS_SUPPORT_USER_LAST_FONT_IMAGE
                    && !TextUtils.isEmpty(text)) {
                String word = "";
                // Every match of the pattern is appended in order and only the final character is
                // kept; matches "ab" and "c" give "abc" and then "c". With no match the word
                // becomes null and the default user photo is used instead.
                Matcher matcher = PatternUtil.CHINESE_CHAR_PATTERN.matcher(text);
                while (matcher.find()) {
                    MatchResult matchResult = matcher.toMatchResult();
                    word += matchResult.group();
                }
                if (word.length() > 0)
                    word = word.substring(word.length() - 1);
                else
                    word = null;
                if (TextUtils.isEmpty(word)) {//使用默认头像
                    Drawable icon = BaseApplication.getInstanceResources().getDrawable(R.drawable.contact_default_user_photo);
                    avatarBitmap = BGTheme.drawColorForBitmap(GraphicsHelper.drawableToBitmap(icon), ATCompileUtil.ATColor.COMMON_BG);
                } else {
                    //创建带文字的图片
                    ImageView iconView = new ImageView(context);
                    // The view is sized at one and a half times the launcher icon size, so 96
                    // gives 144 by 144 pixels, before FontBitmap renders the character into it.
                    iconView.setLayoutParams(new ViewGroup.LayoutParams((int) (iconSize * 1.5), (int) (iconSize * 1.5)));
                    avatarBitmap = FontBitmap.getInstance().getFontBitmap(iconView, word);
                }
            }
        }

        // Reassigned parameters are not effectively final, so copies are taken for the anonymous
        // callbacks below, which only forward their arguments.
        final Method.Action3<Bitmap, Class, Map<String, String>> finalSuccess = success;
        final Method.Action1<JSONObject> finalFail = fail;
        createShortcutByTypeAndId(context, isPinnedShortcuts, model.getName(), model.getTalkWithType(), model.getId()
                , iconSize, iconSize, avatarBitmap, extras, HandleLinkShortcutActionActivity.class, new Method.Action3<Bitmap, Class, Map<String, String>>() {
                    @Override
                    public void invoke(Bitmap bitmap, Class aClass, Map<String, String> stringStringMap) {
                        finalSuccess.invoke(bitmap, aClass, stringStringMap);
                    }
                }, new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject jsonObject) {
                        finalFail.invoke(jsonObject);
                    }
                });
    }

    //endregion

    //region 快捷方式-云账号

    public static void createAccountCore(Context context, boolean isPinnedShortcuts, DAccountModel model, Method.Action3<Bitmap, Class, Map<String, String>> success, Method.Action1<JSONObject> fail) throws JSONException {
        if (success == null) {
            success = new Method.Action3<Bitmap, Class, Map<String, String>>() {
                @Override
                public void invoke(Bitmap o, Class clz, Map<String, String> stringStringMap) {

                }
            };
        }
        if (fail == null) {
            fail = new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject jsonObject) {

                }
            };
        }
        JSONObject error = new JSONObject();
        if (context == null) {
            error.put("type", 0);
            error.put("msg", "context is null");
            fail.invoke(error);
            return;
        }
        if (model == null) {
            error.put("type", 1);
            error.put("msg", "model is null");
            fail.invoke(error);
            return;
        }
        Map<String, String> extras = new HashMap<>();
        // Invoke type 2 opens a chat stored with talk type 5, matching the shortcut type passed
        // below; any other invoke type launches with ActionParams, and an empty value fails with
        // error type 2.
        if (model.getInvokeType() == 2) {//chat类型
            extras.put("_id", model.getAccountId());
            extras.put("_name", model.getName());
            extras.put("talk_with_type", "5");
            extras.put("action_name", "_chat");
        }
        //标准类型
        else {
            //标准类型的必须有ActionParams
            if (TextUtils.isEmpty(model.getActionParams())) {
                error.put("type", 2);
                error.put("msg", "accountModel ActionParams error");
                fail.invoke(error);
                return;
            }
            extras.put("action_params", model.getActionParams());
        }
        // The decoded bundled icon is the fallback; it is recycled once the result callback
        // returns, so it must not be kept afterwards.
        Bitmap icon = BitmapFactory.decodeResource(BaseApplication.getInstanceResources(), R.drawable.contact_account_icon_light);
        int iconSize = BaseShortcutHelper.getIconSize(context);
        final Method.Action3<Bitmap, Class, Map<String, String>> finalSuccess = success;
        final Method.Action1<JSONObject> finalFail = fail;
        createShortcutByTypeAndId(context, isPinnedShortcuts, model.getName(), 5, model.getAccountId()
                , iconSize, iconSize, icon, extras, HandleLinkShortcutActionActivity.class, new Method.Action3<Bitmap, Class, Map<String, String>>() {
                    @Override
                    public void invoke(Bitmap bitmap, Class aClass, Map<String, String> stringStringMap) {
                        finalSuccess.invoke(bitmap, aClass, stringStringMap);
                    }
                }, new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject jsonObject) {
                        finalFail.invoke(jsonObject);
                    }
                });
    }

    //endregion

    //region 快捷方式-应用列表

    public static void createServiceCore(Context context, boolean isPinnedShortcuts, ServiceModel model, Bitmap icon, Method.Action3<Bitmap, Class,
            Map<String, String>> success, Method.Action1<JSONObject> fail) throws JSONException {
        if (success == null) {
            success = new Method.Action3<Bitmap, Class, Map<String, String>>() {
                @Override
                public void invoke(Bitmap o, Class clz, Map<String, String> stringStringMap) {

                }
            };
        }
        if (fail == null) {
            fail = new Method.Action1<JSONObject>() {
                @Override
                public void invoke(JSONObject jsonObject) {

                }
            };
        }
        JSONObject error = new JSONObject();
        if (context == null) {
            error.put("type", 0);
            error.put("msg", "context is null");
            fail.invoke(error);
            return;
        }
        if (model == null) {
            error.put("type", 1);
            error.put("msg", "model is null");
            fail.invoke(error);
            return;
        }
        Map<String, String> extras = new HashMap<>();
        // The value is stored even when null; unlike the account path, no ActionParams check is
        // made here.
        extras.put("action_params", model.getActionParams());
        final Method.Action3<Bitmap, Class, Map<String, String>> finalSuccess = success;
        final Method.Action1<JSONObject> finalFail = fail;
        // The model's icon path is resolved to a full URL inside createShortcutByImageUrl; the
        // caller's icon, which may be null, is the fallback.
        createShortcutByImageUrl(context, isPinnedShortcuts, 5
                , model.getId(), model.getName(), model.getIcon(), extras
                , HandleLinkShortcutActionActivity.class, icon, new Method.Action3<Bitmap, Class, Map<String, String>>() {
                    @Override
                    public void invoke(Bitmap bitmap, Class aClass, Map<String, String> stringStringMap) {
                        finalSuccess.invoke(bitmap, aClass, stringStringMap);
                    }
                }, new Method.Action1<JSONObject>() {
                    @Override
                    public void invoke(JSONObject jsonObject) {
                        finalFail.invoke(jsonObject);
                    }
                });
    }

    //endregion

    //region 创建快捷方式

    /**
     * 设置类型和id, 然后异步获取图标,执行回调
     *
     * @param defaultBitmap ,可空
     */
    public static void createShortcutByTypeAndId(final Context context, final boolean isPinnedShortcuts, String name, final int type, final String id, final int width, final int height, final Bitmap defaultBitmap, final Map<String, String>
            extras, final Class shortCutClass, final Method.Action3<Bitmap, Class, Map<String, String>> success, final Method.Action1<JSONObject> fail) {
        // The avatar URL comes from the contact module for this type, id and size; width and
        // height are used only to build it.
        String iconUrl = ModuleApiManager.getContactApi().getAvatarUrl(type, id, width, height);
        loadImageBitmap(context, isPinnedShortcuts, type, id, iconUrl, new Method.Action1<Bitmap>() {
            @Override
            public void invoke(Bitmap bitmap) {
                try {
                    if (bitmap == null) {
                        bitmap = defaultBitmap;
                    }
                    success.invoke(bitmap, shortCutClass, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The default bitmap is recycled after success returns, whether or not it was
                    // the one passed on, so callers must finish with it inside the callback.
                    if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        defaultBitmap.recycle();
                    }
                }
            }
        }, new Method.Action1<String>() {
            @Override
            public void invoke(String s) {
                try {
                    // On a failed load a default still yields success; only without one does the
                    // caller get error type 3 carrying the localized message.
                    if (defaultBitmap != null)
                        success.invoke(defaultBitmap, shortCutClass, extras);
                    else {
                        try {
                            JSONObject error = new JSONObject();
                            error.put("type", 3);
                            error.put("msg", s);
                            fail.invoke(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        defaultBitmap.recycle();
                    }
                }
            }
        });
    }

    public static String createShortcutId(boolean isPinnedShortcuts, int type, String id) {
        // Pinned shortcuts use type and id, others get a "d_" prefix: type 5 with id "abc" gives
        // "5_abc" or "d_5_abc".
        return isPinnedShortcuts ? (type + "_" + id) : ("d_" + type + "_" + id);
    }

    private static void loadImageBitmap(final Context context, final boolean isPinnedShortcuts, final int type, final String id, final String imgUrl, final Method.Action1<Bitmap> success, final Method.Action1<String> fail) {
        // With no context or an empty URL it returns without calling either callback, so the
        // caller hears nothing back.
        if (context == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        // No scheduler is set, so the download, the decode and the callbacks all run on the
        // calling thread before this method returns.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                // The cache file is keyed by the shortcut id, for example shortcut_d_5_abc; an
                // existing file skips the download, so a changed image for the same id is not
                // fetched again.
                File targetFile = new File(DirectoryUtil.IMAGE_DIR_PATH, "shortcut_" + createShortcutId(isPinnedShortcuts, type, id));
                if (!targetFile.exists()) {
                    if (!FileDownloadUtil.downloadImageFile(imgUrl, targetFile)) {
                        e.onError(new RuntimeException());
                        return;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (Exception er) {
                    er.printStackTrace();
                }
                // Existence is checked again after the half-second pause; a missing file ends in
                // onError.
                if (!targetFile.exists()) {
                    e.onError(new RuntimeException());
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeFile yields null for an unreadable file; the RxJava 2 emitter turns a null
                // onNext into onError, so that case also reaches the fail path.
                Bitmap bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath(), options);
                e.onNext(bitmap);
            }
        }).subscribe(new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                if (success != null)
                    success.invoke(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                // Every error, whatever its cause, is reported as the same localized icon-download
                // message.
                if (fail != null)
                    fail.invoke(UITools.getLocaleTextResource(R.string.icon_download_exception_please_add_again));
            }

            @Override
            public void onComplete() {
            }
        });
    }


    public static void createShortcutByImageUrl(final Context context, final boolean isPinnedShortcuts, final int type
            , final String id, final String name, final String imgUrl, final Map<String, String> extras, final Class shortCutClass, final Bitmap defaultBitmap, final Method.Action3<Bitmap, Class, Map<String, String>> success, final Method.Action1<JSONObject> fail) {
        // The stored path is resolved to a full URL before loading; an empty result means
        // loadImageBitmap fires no callback at all.
        final String fiUrl = HttpRequestClient.getFileUrl(imgUrl);

        // This wrapper is used only on the failure path: it substitutes the default for a null
        // bitmap and recycles the default after success returns.
        final Method.Action3<Bitmap, Class, Map<String, String>> finalSuccess = new Method.Action3<Bitmap, Class, Map<String, String>>() {
            @Override
            public void invoke(Bitmap bitmap, Class aClass, Map<String, String> stringStringMap) {
                try {
                    if (bitmap == null) {
                        bitmap = defaultBitmap;
                    }
                    success.invoke(bitmap, shortCutClass, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (defaultBitmap != null) {
                        defaultBitmap.recycle();
                    }
                }
            }

        };
        // On a successful load the caller's success is called directly, so the default bitmap is
        // not recycled on this path.
        loadImageBitmap(context, isPinnedShortcuts, type, id, fiUrl, new Method.Action1<Bitmap>() {
            @Override
            public void invoke(Bitmap bitmap) {
                Bitmap targetBitmap = bitmap;
                if (targetBitmap == null)
                    targetBitmap = defaultBitmap;
                success.invoke(targetBitmap, shortCutClass, extras);
            }
        }, new Method.Action1<String>() {
            @Override
            public void invoke(String s) {
                // Error type 0 is sent only when there is a message and no default; with a
                // default, success runs through the wrapper instead, and an empty message with no
                // default produces no callback.
                if (!TextUtils.isEmpty(s) && defaultBitmap == null) {
                    try {
                        JSONObject error = new JSONObject();
                        error.put("type", 0);
                        error.put("msg", s);
                        fail.invoke(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (defaultBitmap != null)
                    finalSuccess.invoke(defaultBitmap, shortCutClass, extras);
            }
        });
    }

    private static Bitmap generatorBitmap(Context context, Bitmap bitmap) {
        int iconSize = BaseShortcutHelper.getIconSize(context);
        Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactIcon);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, iconSize, iconSize);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRect(dst, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return contactIcon;
    }

    //endregion
}
