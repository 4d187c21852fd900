/*
 * Provides the common menu row: a horizontal layout with an icon and a title that takes the
 * remaining width. bindData fills the row from the parsed element map and tags it so
 * EMenuView.refreshNotify can find it. Subclasses add views by overriding initView, which runs
 * from the constructor, before subclass field initializers.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BaseItemView extends LinearLayout implements IItemView {
    public ImageView iconView;
    public TextView titleView;
    protected HashMap<String, String> params;
    protected String tag;
    public BaseItemView(Context context) {
        super(context);
        initalize();
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initalize();
    }

    protected void initalize(){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView();
    }

    protected void initView(){
        iconView = new ImageView(getContext());
        // The bgtheme tag lets EMenuView.setImageCommonBg find and tint this icon.
        iconView.setTag("bgtheme");
        LayoutParams ilp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ilp.rightMargin = UnitConverter.dip2px(getContext(), 12);
        addView(iconView, ilp);

        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.blog_src_content_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.LEFT);
        // Width 0 with weight 1 makes the title fill the free space, pushing views added after it
        // to the right edge.
        LayoutParams tlp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(titleView, tlp);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bindData(HashMap<String, String> params, Object extend) {
        // operateKey open and key DcApp give the tag open->DcApp; a missing value shows as null,
        // as in null->DcApp.
        this.tag = params.get("operateKey") + "->" + params.get("key");
        setTag(this.tag);
        String icon = params.get("icon");
        if(!StringUtil.isNullOrWhiteSpace(icon)) {
            iconView.setImageResource(getIcon(icon));
        }else{
            iconView.setVisibility(GONE);
        }
        // The locale is applied before the text key is resolved through ATCompileUtil.
        UITools.changeLocaleLanguage(BaseApplication.Instance);
        String textStr = params.get("text");
        String text = ATCompileUtil.getString(textStr);
        titleView.setText(text);
    }

    @Override
    public void onViewClick() {

    }

    @Override
    public boolean beforeInvoker() {
        return false;
    }

    @Override
    public void afterInvoker() {

    }

    protected int getTextColor(String colorStr) {
        return Color.parseColor(colorStr);
    }

    /**
     * Prefers the underscore-prefixed drawable: icon wallet tries R.drawable._wallet first and, if
     * that yields the _my_app fallback, R.drawable.wallet; with neither present the result is
     * _my_app.
     */
    protected int getIcon(String icon){
        int iconID;
        iconID = tryGetIcon("_" + icon);
        if(iconID == R.drawable._my_app){
            iconID = tryGetIcon(icon);
        }
        return iconID;
    }

    /**
     * Looks the name up as a public static field of R.drawable by reflection; an absent name
     * throws NoSuchFieldException, which is caught, giving _my_app. The argument to getInt is
     * ignored for a static field.
     */
    protected int tryGetIcon(String icon){
        Class cls = R.drawable.class;
        try {
            Field field = cls.getField(icon);
            if (field != null) {
                return field.getInt(field.getName());
            }else{
                return R.drawable._my_app;
            }
        }catch (Exception ex){}
        return R.drawable._my_app;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // When the icon is hidden because no icon was given, the resource id one above resid is
        // used instead; horizontal padding is set to 15dp while vertical padding is kept.
        super.setBackgroundResource(iconView.getVisibility() != VISIBLE ? resid + 1 : resid);
        int padding = UnitConverter.dip2px(getContext(), 15);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }
}
