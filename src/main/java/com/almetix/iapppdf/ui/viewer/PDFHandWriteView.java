/*
 * A handwriting signature view built on AlmeTixView that adds pen-style persistence and a settings
 * dialog. Pen width, color and type are read from the SharedPreferences file "pen_info" under
 * three key names held in fields. The same names are handed to an AlmetixSignConfig when the view
 * is constructed. Undo, redo, clear and erase calls pass straight through to the base view, and
 * this class records only the erase flag. resetPenSetting pulls the stored values through the
 * config, or uses built-in defaults when there is none, and applies them with setPenInfo.
 */
package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.almetix.iapppdf.AlmetixSignConfig;
import com.almetix.kinggridsign.AlmeTixView;

/** 手写签名控件
 */
public class PDFHandWriteView extends  AlmeTixView {

    private final static String TAG = "PDFHandwritingController";
    public static final int TYPE_BALLPEN = 0;
    public static final int TYPE_BRUSHPEN = 1;
    public static final int TYPE_PENCIL = 2;
    public static final int TYPE_WATERPEN = 3;


    private AlmetixSignConfig almetixSignConfig;
    private Context context;

    /**
     * Tracks only the erase mode set through doEarseHandwriteInfo and cancelEarseHandwriteInfo,
     * and starts false.
     */
    private boolean isEarseState;
    /**
     * Default key names in "pen_info". setPenSettingInfoName can replace them at any time after
     * construction.
     */
    private String kgSignSizeName = "penMaxSize";
    private String kgSignColorName = "penColor";
    private String kgSignTypeName = "penType";
    public PDFHandWriteView(Context context) {
        super(context);
        init(context);

    }

    public PDFHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        // The config receives the key names current at construction. A later setPenSettingInfoName
        // reassigns these fields, but the config keeps the strings it was given here. The name
        // lookups in resetPenSetting and the getters do use the new names.
        almetixSignConfig = new AlmetixSignConfig(this.context, this,
                kgSignSizeName, kgSignColorName, kgSignTypeName,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }



    /**
     * 设置手写笔迹参数
     * @param penwidht
     * @param penColor
     * @param pentype
     */
    public void setPenInfo(float penwidht,int penColor,int pentype){
        // Color is applied first, then size, then type.
        setPenColor(penColor);
        setPenSize(penwidht);
        setPenType(pentype);
    }



    /**
     * 进入橡皮
     */
    public void doEarseHandwriteInfo() {
        isEarseState = true;
        setErasureMode(isEarseState);
    }


    /**
     * 退出橡皮
     */
    public void cancelEarseHandwriteInfo() {
        isEarseState = false;
        setErasureMode(isEarseState);
    }

    /**
     * 获取橡皮状态
     */
    public boolean getEarseState(){
        return isEarseState;
    }

    /**
     * undo handwrite information
     */
    public void doUndoHandwriteInfo() {

        undo();
    }

    /**
     * judge to check whether to save
     */
    public boolean canSave(){
        // True as soon as the base view reports any content, so a cleared view cannot be saved.
        return !isEmpty();
    }
    /**
     * re do handwrite information
     */
    public void doRedoHandwriteInfo() {

        redo();
    }



    /**
     * open the setting for pen information
     */
    public void doSettingHandwriteInfo() {

        almetixSignConfig.showSettingWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置笔参数设置的sharedprerfence names
     * @param  strTypeName
     * @param  strSizeName
     * @param  strColorName
     */
    public void setPenSettingInfoName(String strTypeName,String strSizeName,String strColorName)
    {
        kgSignTypeName=strTypeName;
        kgSignSizeName=strSizeName;
        kgSignColorName=strColorName;
    }



    /**
     * clear handwrite view
     */
    public void doClearHandwriteInfo() {

        clear();
    }




    public void resetPenSetting(){
        float fpenWidht;
        int penColor2;
        int peninfo;
        if(almetixSignConfig!=null){
            // The values are looked up with the current field names, which may differ from those
            // given to the config in init.
            fpenWidht=almetixSignConfig.getPenMaxSizeFromXML(kgSignSizeName);
            penColor2=almetixSignConfig.getPenColorFromXML(kgSignColorName);
            peninfo=almetixSignConfig.getPenTypeFromXML(kgSignTypeName);
        }else{
            // Fallback when there is no config: opaque black and type 0, which equals
            // TYPE_BALLPEN.
            fpenWidht=31.949999f;
            penColor2=0xff000000;
            peninfo = 0;
        }
        setPenInfo(fpenWidht,penColor2,peninfo);
    }

    protected float getPenWidth() {
        SharedPreferences sharedPreferences_Config = context
                .getSharedPreferences("pen_info", Context.MODE_PRIVATE);
        float penMaxSize = sharedPreferences_Config.getFloat(
                kgSignSizeName, 10f);
        // A missing key or a stored width below 2 yields 10. For example, 1.5 gives 10.0 and 2.0
        // stays 2.0.
        return penMaxSize < 2 ? 10.0f : penMaxSize;
    }
    @Override
    public   int getPenColor() {
        SharedPreferences sharedPreferences_Config = context
                .getSharedPreferences("pen_info", Context.MODE_PRIVATE);
        int penColor = sharedPreferences_Config.getInt(kgSignColorName,
                0xff000000);
        // A stored 0, which is fully transparent, is turned into opaque black so strokes stay
        // visible.
        return penColor == 0x00000000 ? 0xff000000 : penColor;
    }

    @Override
    public int getPenType() {
        SharedPreferences sharedPreferences_Config = context
                .getSharedPreferences("pen_info", Context.MODE_PRIVATE);
        int penType = sharedPreferences_Config.getInt(kgSignTypeName, TYPE_BALLPEN);
        // The stored value is returned as is, because 0 already equals TYPE_BALLPEN.
        return penType == 0 ? TYPE_BALLPEN : penType;
    }

    /**
     * set almetix sign programe info
     * @param act
     * @param appid
     */
    public void setCopyRight(Activity act, String appid){
        // The user label is built from the static IAppPDFView.mUserName at call time, with "1" and
        // "" passed as fixed arguments.
        setAuthorization(act
                ,context,
                appid,
                "1", "",
                "用户名：" + IAppPDFView.mUserName);

    }



}
