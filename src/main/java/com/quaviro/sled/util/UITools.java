/*
 * Chooses which Locale the app shows and reads string resources in it. The locale comes from the
 * language stored in SharedPrefManager, where Locale.ROOT means the system default, and is cached
 * in mCurLocale once changeLocaleLanguage runs. String lookups build a configuration context for
 * the chosen locale rather than changing the app's resources, and on failure fall back to the
 * default resources and then to an empty string.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;

public class UITools {
    /**
     * Cached locale; null until changeLocaleLanguage fills it, after which lookups use it without
     * reading the stored setting again.
     */
    public static Locale mCurLocale = null;
    public static void changeLocaleLanguage(Context ctx){
        if(ctx == null){
            return;
        }
        // Reads the stored language only while the cache is null; later calls reuse mCurLocale as
        // it is.
        Locale locale = mCurLocale == null ? (mCurLocale = getLocaleLanguage(ctx)) : mCurLocale;
        Resources resources = ctx.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Writes the locale into the given context's own Configuration and applies it, so
        // resources reached through that context switch language.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    public static Locale getCurrentLocaleLanguage(Context ctx){
        return mCurLocale != null ? mCurLocale : getLocaleLanguage(ctx);
    }

    public static Locale getLocaleLanguage(Context ctx){
        SharedPrefManager manager = SharedPrefManager.getInstance(ctx);
        Locale locale = manager.getStoreLanguage();

        // A stored Locale.ROOT stands for following the system, so it is replaced by the system
        // default locale.
        if(Locale.ROOT.equals(locale)) {
            locale = ATCompileUtil.getSysDefaultLocale();
        }
        return locale;
    }
    public static String getLocaleTextResource(int id, Object ...paras) {
        return getLocaleTextResource(id, getCurrentLocaleLanguage(BaseApplication.Instance), paras);
    }
    
    /** locale为null时依次使用当前语言、存储的语言 */
    public static String getLocaleTextResource(int id, Locale locale, Object ...paras) {
        String result = null;
        try {
            Resources res = BaseApplication.Instance.getResources();
            // A copy of the application's Configuration, given to a context of its own, so the
            // app-wide configuration and its shared assets keep the app's language.
            Configuration conf = new Configuration(res.getConfiguration());

            if(locale != null) {
                conf.setLocale(locale);
            }else if(mCurLocale != null){
                conf.setLocale(mCurLocale);
            }else {
                conf.setLocale(getLocaleLanguage(BaseApplication.Instance));
            }

            Resources tmpRes = BaseApplication.Instance.createConfigurationContext(conf).getResources();

            // Without arguments the text is returned as it is, so a '%' in it is not treated as a
            // format specifier.
            if(ArrayUtils.isEmpty(paras))
                result = tmpRes.getString(id);
            else {
                result = tmpRes.getString(id, paras);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Falls back to the app's current configuration; if this also throws, the exception
            // leaves the method.
            result = BaseApplication.Instance.getString(id);
        }

        return result;
    }

    public static String getString(int id, Object ...paras) {
        String result;
        try {
            result = UITools.getLocaleTextResource(id, paras);
        }catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return  result;
    }

    public static String getString(String name, Object ...paras) {
        String result;
        try {
            // getIdentifier returns 0 for an unknown name; looking up 0 then throws inside
            // getString(int), so the caller receives an empty string.
            int id = BaseApplication.Instance.getResources().getIdentifier(
                    name,
                    "string",
                    BaseApplication.Instance.getPackageName());

            result = getString(id, paras);
        }catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return  result;
    }

    public static boolean isSameLanguage(Locale locale1, Locale locale2) {
        if(locale1 == null || locale2 == null)
            return false;

        // Only the language code is compared, so en-US and en-GB count as the same; a null on
        // either side gives false.
        if(!locale1.getLanguage().equals(locale2.getLanguage()))
            return false;

        return true;
    }

    /** dp as pixels on this screen. */
    public static float dpToPx(Context context, float dp) {
        // Example: 16 dp on a screen with density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
