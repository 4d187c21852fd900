/*
 * Builds Android view backgrounds in code and supplies related helpers. The selectors are
 * StateListDrawables and the shapes are GradientDrawables, with sizes, strokes and corner radii
 * converted from dp to pixels through dip2px. Image-based selectors load PNG files from the app's
 * assets through getBitmapDrawable, which prints any exception and returns null instead of
 * throwing. Each drawable getter constructs new objects on every call, so views never share a
 * returned drawable. generateViewId hands out view ids from one static atomic counter that is safe
 * to call from several threads.
 */
package com.almetix.iapppdf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class SPLayoutUtil {
    /**
     * Next id that generateViewId returns. It starts at 1 and stays within 1..0x00FFFFFF because
     * the compare-and-set in that method is the only place it changes, so it is never 0.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * 图片按钮的背景
     */
    public static StateListDrawable getImgBtnSelector() {
        // Selector entries are matched in the order they are added, and the first whose states all
        // hold wins. Pressed therefore beats focused, and the empty-state entry, added last, is
        // the fallback; adding it first would hide the others.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#FFD8D8D8")));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Color.parseColor("#FFD8D8D8")));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#00000000")));
        return stateListDrawable;
    }

    public static StateListDrawable getFileItemSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed and selected share one colour, so a selected row looks the same as one being
        // touched, and all other rows fall back to the last entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#E8E8E8")));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor("#E8E8E8")));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#F5F5F5")));
        return stateListDrawable;
    }

    /**
     * SeekBar的ThumbDrawable
     */
    public static GradientDrawable getSeekBarThumb(Context context) {
        GradientDrawable gd = new GradientDrawable();
        // 设置成圆形
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#2572AC"));
        // 设置宽高（单位只能是像素）
        int size = dip2px(context, 24);
        gd.setSize(size, size);
        return gd;
    }

    public static GradientDrawable getSeekBarProgress(Context context) {
        GradientDrawable gd = new GradientDrawable();
        // 设置成线条
        gd.setShape(GradientDrawable.LINE);
        // A line shape draws only its stroke and no fill is set, so this 1 dp black stroke is the
        // whole visible track.
        int stroke = dip2px(context, 1);
        gd.setStroke(stroke, Color.BLACK);
        return gd;
    }

    /**
     * 文字注释的背景
     */
    public static GradientDrawable getTextAnnotBG(Context context) {
        GradientDrawable gd = new GradientDrawable();
        // 设置成矩形
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#FEFEFE"));
        // The border is 2 dp, twice that of getListBoxBG; the fill and border colours are the same
        // as there.
        int stroke = dip2px(context, 2);
        gd.setStroke(stroke, Color.parseColor("#808080"));
        return gd;
    }

    /**
     * TextView的背景
     */
    public static GradientDrawable getTextViewBG(Context context) {
        GradientDrawable gd = new GradientDrawable();
        // 设置成矩形
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#000000"));
        int stroke = dip2px(context, 1);
        gd.setStroke(stroke, Color.parseColor("#D8D8D8"));
        return gd;
    }

    /**
     * 列表框的背景
     */
    public static GradientDrawable getListBoxBG(Context context) {
        GradientDrawable gd = new GradientDrawable();
        // 设置成矩形
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#FEFEFE"));
        int stroke = dip2px(context, 1);
        gd.setStroke(stroke, Color.parseColor("#808080"));
        return gd;
    }

    /**
     * 带圆角的普通Button样式
     */
    public static StateListDrawable getRoundBtnSelector(Context context) {
        // 按钮背景默认样式
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultDrawable.setColor(Color.parseColor("#BCBCBC"));
        // The same pixel radius is used for both states, so the corners keep their shape while
        // pressed. At density 1.5, 5 dp gives (int)(7.5 + 0.5) = 8 px.
        int radiu = dip2px(context, 5);
        defaultDrawable.setCornerRadius(radiu);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setColor(Color.parseColor("#F0F0F0"));
        pressedDrawable.setCornerRadius(radiu);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Only pressed has its own look; focused and every other state use the default entry added
        // after it.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        return stateListDrawable;
    }

    /**
     * EditText的背景样式
     */
    public static StateListDrawable getEditTextBg(Context context) {
        // The widths and radius are computed once and shared by both state drawables, so the two
        // states differ only in border colour.
        int dp3 = dip2px(context, 3);
        int dp1 = dip2px(context, 1);
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(Color.parseColor("#FFFFFF"));// 背景的颜色：白
        defaultDrawable.setCornerRadius(dp3);// 边框的弧度：dp3，如果不希望有弧度，请设置成0f
        // 边框粗细：dp1；边框颜色：#BDC7D8
        defaultDrawable.setStroke(dp1, Color.parseColor("#BDC7D8"));

        GradientDrawable focuseDrawable = new GradientDrawable();
        focuseDrawable.setColor(Color.parseColor("#FFFFFF"));// 背景的颜色：白
        focuseDrawable.setCornerRadius(dp3);// 边框的弧度：dp3，如果不希望有弧度，请设置成0f
        // 边框粗细：dp1；边框颜色：#728EA3
        focuseDrawable.setStroke(dp1, Color.parseColor("#728EA3"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // state_window_focused follows the focus of the window, not of the EditText. Every
        // EditText using this background shows the focused border while its window has focus, and
        // the default only when the window loses it.
        stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, focuseDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        return stateListDrawable;
    }

    /**
     * 红色矩形Button样式，isRadiu为true时带圆角
     */
    public static StateListDrawable getRedRectBtnBackground(Context context, boolean isRadiu) {
        // 按钮背景默认样式
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultDrawable.setColor(Color.parseColor("#FF4081"));
        // The radius is computed even when isRadiu is false. It is applied only under the flag,
        // leaving square corners otherwise.
        int radiu = dip2px(context, 5);
        if (isRadiu) {
            defaultDrawable.setCornerRadius(radiu);
        }

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setColor(Color.parseColor("#972149"));
        if (isRadiu) {
            pressedDrawable.setCornerRadius(radiu);
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        return stateListDrawable;
    }

    /**
     * 蓝色矩形Button样式，isRadiu为true时带圆角
     */
    public static StateListDrawable getBlueRectBtnBackground(Context context, boolean isRadiu) {
        // 按钮背景默认样式
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultDrawable.setColor(Color.parseColor("#3F51B5"));
        // This has the same structure as getRedRectBtnBackground; only the two fill colours
        // differ.
        int radiu = dip2px(context, 5);
        if (isRadiu) {
            defaultDrawable.setCornerRadius(radiu);
        }

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setColor(Color.parseColor("#303F9F"));
        if (isRadiu) {
            pressedDrawable.setCornerRadius(radiu);
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        return stateListDrawable;
    }

    /**
     * 返回按钮的背景
     */
    public static StateListDrawable getBackBtnBg(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Each state decodes its own copy of the asset, so the normal image is loaded twice. A
        // missing file makes getBitmapDrawable return null for that state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getBitmapDrawable(context, "ic_back_arrow_selected"));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getBitmapDrawable(context, "ic_back_arrow_normal"));
        stateListDrawable.addState(new int[]{}, getBitmapDrawable(context, "ic_back_arrow_normal"));
        return stateListDrawable;
    }

    /**
     * 注释图形按钮选中及非选中状态
     */
    public static StateListDrawable getAnnotShapeBtnBg(Context context, String press, String normal) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // press and normal are asset names without the .png suffix, which getBitmapDrawable
        // appends.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getBitmapDrawable(context, press));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getBitmapDrawable(context, normal));
        stateListDrawable.addState(new int[]{}, getBitmapDrawable(context, normal));
        return stateListDrawable;
    }

    /**
     * 文件编辑图标的样式
     */
    public static StateListDrawable getFileEditorSelector(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getBitmapDrawable(context, "ic_edit_selected"));
        // Selected reuses the pressed image, so the icon stays highlighted while its item is
        // selected.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getBitmapDrawable(context, "ic_edit_selected"));
        stateListDrawable.addState(new int[]{}, getBitmapDrawable(context, "ic_edit_normal"));
        return stateListDrawable;
    }

    /**
     * 获取BitmapDrawable
     *
     * @param fileName 文件名
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String fileName) {
        BitmapDrawable bitmapDrawable = null;
        try {
            // String.valueOf turns a null name into "null", so a null fileName looks for null.png
            // instead of throwing here.
            String bitMapFileName = new StringBuilder(String.valueOf(fileName)).append(".png").toString();
            Bitmap tv1Bmp = BitmapFactory.decodeStream(context.getAssets().open(bitMapFileName));
            bitmapDrawable = new BitmapDrawable(context.getResources(), tv1Bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapDrawable;
    }

    /**
     * 获取Bitmap
     *
     * @param fileName 文件名
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        // This does the same lookup as getBitmapDrawable but returns the raw Bitmap. Only
        // IOException is caught, so a missing asset yields null.
        String bitMapFileName = new StringBuilder(String.valueOf(fileName)).append(".png").toString();
        Bitmap tv1Bmp = null;
        try {
            tv1Bmp = BitmapFactory.decodeStream(context.getAssets().open(bitMapFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tv1Bmp;
    }

    public static Bitmap getBitmapByStream(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            // fileName is used as the full asset path with no .png appended, unlike getBitmap.
            InputStream is = context.getResources().getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 获取指定类型文件的图标
     *
     * @param resID 指定的文件类型
     */
    public static BitmapDrawable getFileIconDrawable(Context context, int resID) {
        String fileName = "";
        // resID is a file-type code from 0 to 12 mapped to an icon asset name: 0 to 3 are folder
        // icons, 4 to 12 are file icons, and 12 is the unknown-file icon. For example, 9 loads
        // ic_file_pdf.png.
        switch (resID) {
            case 0:
                fileName = "ic_folder";
                break;
            case 1:
                fileName = "ic_folder_picture";
                break;
            case 2:
                fileName = "ic_folder_video";
                break;
            case 3:
                fileName = "ic_folder_music";
                break;
            case 4:
                fileName = "ic_file_text";
                break;
            case 5:
                fileName = "ic_file_doc";
                break;
            case 6:
                fileName = "ic_file_ppt";
                break;
            case 7:
                fileName = "ic_file_xls";
                break;
            case 8:
                fileName = "ic_file_music";
                break;
            case 9:
                fileName = "ic_file_pdf";
                break;
            case 10:
                fileName = "ic_file_html";
                break;
            case 11:
                fileName = "ic_file_movie";
                break;
            case 12:
                fileName = "ic_file_unknown";
                break;
            default:
                break;
        }
        BitmapDrawable bitmapDrawable = null;
        try {
            // This repeats getBitmapDrawable's steps, so a failure here also prints the exception
            // and returns null.
            String bitMapFileName = new StringBuilder(String.valueOf(fileName)).append(".png").toString();
            Bitmap tv1Bmp = BitmapFactory.decodeStream(context.getAssets().open(bitMapFileName));
            bitmapDrawable = new BitmapDrawable(context.getResources(), tv1Bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapDrawable;
    }

    /**
     * Generate a value suitable for use in {@link //setId(int)}. This value
     * will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        for (; ; ) {
            // The loop reads the counter, computes its successor and stores it only if no other
            // thread changed the counter in between. After a lost race it retries with the fresh
            // value, so concurrent callers get distinct ids within one cycle.
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                // The method returns the value before the increment. With the counter at
                // 0x00FFFFFF, the call returns 0x00FFFFFF and stores 1.
                return result;
            }
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // density is the pixels-per-dp factor. Adding 0.5 before the int cast rounds positive
        // values to the nearest integer; for example, 36 px at density 1.5 gives (int)(24 + 0.5) =
        // 24 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        // This is the inverse of px2dip with the same rounding. At density 2.75, 1 dp gives
        // (int)(2.75 + 0.5) = 3 px, and for any density of at least 0.5 a 1 dp stroke rounds to at
        // least 1 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
