/*
 * Abstract base for creating shortcuts to contacts, accounts, apps and services. The protected
 * create methods pass their model to CreateShortcutHelper's core methods, which report through
 * onCreated with a bitmap, a target class and string extras, or through onFailure with a JSON
 * object. Subclasses implement the four abstract create*Shortcut methods, which take a JSON
 * success callback instead. The static helpers scale an icon to the system app-icon size and build
 * a VIEW intent from a class and an extras map of the same shape onCreated supplies.
 */
package com.quaviro.sled.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseShortcutHelper {
    /**
     * Prefix of the local URL stored in app shortcuts; createApp appends the app code and app URL.
     */
    public static final String OPEN_APP_4_SHORT_CUT = "local://MyOpenApp4Shortcut?appCode=";
    public static final String MSG_TYPE = "type";
    public static final String MESSAGE = "msg";
    protected void createContact(Context context, boolean isCreatePinnedShortcutApi, SelectorModel selectorModel, Method.Action3<Bitmap, Class, Map<String, String>> onCreated, Method.Action1<JSONObject> onFailure) throws Exception {
        CreateShortcutHelper.createContactCore(context, isCreatePinnedShortcutApi, selectorModel, onCreated, onFailure);
    }

    protected void createAccount(Context context, boolean isCreatePinnedShortcutApi, DAccountModel accountModel, Method.Action3<Bitmap, Class, Map<String, String>> onCreated, Method.Action1<JSONObject> onFailure) throws Exception {
        CreateShortcutHelper.createAccountCore(context, isCreatePinnedShortcutApi, accountModel, onCreated, onFailure);
    }

    protected void createApp(Context context, boolean isCreatePinnedShortcutApi, AppModel appModel, Method.Action3<Bitmap, Class, Map<String, String>> onCreated, Method.Action1<JSONObject> onFailure) throws Exception {
        // Stays null when appModel is null, and that null is passed on to createServiceCore.
        ServiceModel serviceModel = null;
        if(appModel != null) {
            serviceModel = new ServiceModel();
            serviceModel.setIcon(appModel.getIcon());
            serviceModel.setName(appModel.getName());
            if(appModel.getAppFrameworkType() == 6 || appModel.getAppFrameworkType() == 2) {
                String url = OPEN_APP_4_SHORT_CUT + appModel.getCode();
                url += "&appUrl="+ appModel.getAppUrl();
                serviceModel.setActionParams(url);
            } else {
                // Any other type reports errorMsg through onFailure when one is given and returns
                // without creating anything; JSONObject.put can throw JSONException, which the
                // method's throws clause allows.
                if(onFailure != null) {
                    JSONObject response = new JSONObject();
                    response.put("errorMsg", "only support bingoTouch or weex app");
                    onFailure.invoke(response);
                }
                return;
            }
        }
        // Fallback icon handed to the core helper together with the model.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(BaseApplication.getInstanceResources(), R.drawable.ic_service_default);
        CreateShortcutHelper.createServiceCore(context, isCreatePinnedShortcutApi, serviceModel, defaultBitmap, onCreated, onFailure);
    }


    protected void createService(Context context, boolean isCreatePinnedShortcutApi, ServiceModel serviceModel, Method.Action3<Bitmap, Class, Map<String, String>> onCreated, Method.Action1<JSONObject> onFailure) throws Exception {
        // Same fallback icon as createApp; the model goes to the core helper unchanged.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(BaseApplication.getInstanceResources(), R.drawable.ic_service_default);
        CreateShortcutHelper.createServiceCore(context, isCreatePinnedShortcutApi, serviceModel, defaultBitmap, onCreated, onFailure);
    }

    protected abstract void createContactShortcut(Context context, boolean isCreatePinnedShortcutApi, SelectorModel selectorModel, Method.Action1<JSONObject> onSuccess, Method.Action1<JSONObject> onFailure) ;

    protected abstract void createAccountShortcut(Context context, boolean isCreatePinnedShortcutApi, DAccountModel accountModel, Method.Action1<JSONObject> onSuccess, Method.Action1<JSONObject> onFailure) ;

    protected abstract void createAppShortcut(Context context, boolean isCreatePinnedShortcutApi, AppModel appModel, Method.Action1<JSONObject> onSuccess, Method.Action1<JSONObject> onFailure) ;

    protected abstract void createServiceShortcut(Context context, boolean isCreatePinnedShortcutApi, ServiceModel serviceModel, Method.Action1<JSONObject> onSuccess, Method.Action1<JSONObject> onFailure) ;

    /**
     * Returns a new square bitmap of the app-icon size with the source stretched to fill it, so
     * the source's aspect ratio is not kept. Example: a 200x100 source drawn into 144x144 is
     * narrowed in width and stretched in height.
     */
    public static Bitmap generatorBitmap(Context context, Bitmap bitmap) {
        // 获取手机默认的图标大小
        int iconSize = getIconSize(context);

        // 新创建一个指定大小的图片
        Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize,
                Bitmap.Config.ARGB_8888);

        // 创建画布
        Canvas canvas = new Canvas(contactIcon);
        // 将画布填充为透明
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 创建画笔
        Paint dstPaint = new Paint();
        dstPaint.setDither(true); // 防止抖动
        dstPaint.setFilterBitmap(true); // 双线性过滤来改善的缩放

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The square is first filled with the default opaque paint, so the SRC_IN draw that
        // follows keeps the bitmap's pixels across the whole square.
        RectF dst = new RectF(0, 0, (float) iconSize, (float) iconSize);

        // 以透明色开始填充
        canvas.drawARGB(0, 0, 0, 0);

        // 绘制矩形
        canvas.drawRect(dst, dstPaint);

        // 设置模式为SRC_IN
        dstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 将图标缩放绘制到目标区域
        canvas.drawBitmap(bitmap, src, dst, dstPaint);

        return contactIcon;
    }

    /**
     * Dimension in pixels for the current density, truncated to int.
     */
    public static int getIconSize(Context context) {
        return (int) context.getResources().getDimension(
                android.R.dimen.app_icon_size);
    }

    /**
     * 获取创建快捷方式的意图
     *
     * @param shortCutClass
     * @param map
     * @return
     */
    @NonNull
    public static Intent createExtraShortcutIntent(Context context, Class shortCutClass, Map<String, String> map) {
        // Explicit component plus VIEW action; entries with null values are skipped, and a null or
        // empty map leaves the intent with no extras.
        Intent intent = new Intent();
        // 设置意图
        intent.setComponent(new ComponentName(context, shortCutClass));

        intent.setAction("android.intent.action.VIEW");

        // 将数据放入意图中
        if (map != null && !map.isEmpty()) {
            Set<String> keys = map.keySet();
            Iterator<String> keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                String value = map.get(key);
                if (value == null) continue;
                intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
