/*
 * Renders a menu button row: a vertical container holding one inflated Button whose text, text
 * color and background come from the element map. The Button's own click listener calls the
 * discovery API directly, with no before or after callbacks.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import java.util.HashMap;

import org.w3c.dom.DOMException;

public class ButtonItemView extends LinearLayout implements IItemView {
    protected String tag;
    public ButtonItemView(Context context) {
        super(context);
        initalize();
    }

    public ButtonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initalize();
    }

    private void initalize(){
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bindData(final HashMap<String, String> params, Object extend) {
        // The tag joins invoker and key with no separator, e.g. invoker open and key pay give
        // openpay.
        this.tag = params.get("invoker") + params.get("key");
        // Inflating with a null root drops the layout's root params, and addView below supplies a
        // match-parent width instead. Each call adds another button, so bind only once.
        final Button button = (Button)LayoutInflater.from(getContext()).
                inflate(R.layout.menu_view_button_item_view_layout, null);
        setTag(this.tag);

        if(Build.VERSION.SDK_INT >= 14)
            button.setAllCaps(false);
        UITools.changeLocaleLanguage(BaseApplication.Instance);
        String str = params.get("text");
        String text = ATCompileUtil.getString(str);
        button.setText(text);
        // textColor must be present and in a form Color.parseColor accepts, such as #FFFFFF, or
        // binding throws.
        button.setTextColor(getTextColor(params.get("textColor")));
        button.setBackgroundResource(getBackGround(params.get("backgroudColor")));
        button.setGravity(Gravity.CENTER);
        this.addView(button, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        // The element must carry actionParams; without it toString throws NullPointerException
        // during binding.
        final String actionParams = params.get("actionParams").toString();
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), actionParams, params, null);
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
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

    protected int getTextColor(String textColor) {
        return Color.parseColor(textColor);
    }

    /**
     * green and red choose their selectors; any other value, null included, falls back to the blue
     * selector.
     */
    protected int getBackGround(String backgroudColor){
        if("green".equals(backgroudColor)){
            return R.drawable.btn_green_selector;
        }else if("red".equals(backgroudColor)){
            return R.drawable.btn_red_selector;
        }
        return R.drawable.button_blue_ok_selector;
    }
}
