package com.quaviro.sled.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.ViewUtil;

import java.util.List;

public class TextSizeChangeUtil {

    public static boolean needChangeTextSize(TextView textView) {
        if(textView == null)
            return false;
        //标记对象
        Object obj = textView.getTag(R.id.text_size_change_tag_id);
        if(obj == null)
            return true;
        float scale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        float oldSize = (float)obj;
        if(oldSize * scale != textView.getTextSize())
            return true;
        return false;
    }

    public static void changeTextSize(View view) {
        onlyChangeSize(view);
        onlyChangeSizeButton(view);
        onlyChangeSizeCheckBox(view);
    }

    public static float getTextSize(float size) {
        float scale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        return size*scale;
    }

    private static void onlyChangeSize(View view) {
        if(view == null)
            return;
        List<TextView> childViews =  ViewUtil.findViewsByType(view,TextView.class);
        for(TextView textView : childViews){
            //标记对象
            Object obj = textView.getTag(R.id.text_size_change_tag_id);
            float scale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
            if(obj == null) {
                textView.setTag(R.id.text_size_change_tag_id, textView.getTextSize());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize()*scale);
            }else {
                float oldSize = (float)obj;
                if(oldSize * scale == textView.getTextSize())
                    continue;
                //设置文字大小
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldSize * scale);
            }
        }
    }

    private static void onlyChangeSizeButton(View view) {
        if(view == null)
            return;
        List<TextView> childViews =  ViewUtil.findViewsByType(view,TextView.class);
        for(TextView textView : childViews){
            //标记对象
            Object obj = textView.getTag(R.id.text_size_change_tag_id);
            float scale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
            if(obj == null) {
                textView.setTag(R.id.text_size_change_tag_id, textView.getTextSize());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize()*scale);
            }else {
                float oldSize = (float)obj;
                if(oldSize * scale == textView.getTextSize())
                    continue;
                //设置文字大小
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldSize * scale);
            }
        }
    }

    private static void onlyChangeSizeCheckBox(View view) {
        if(view == null)
            return;
        List<TextView> childViews =  ViewUtil.findViewsByType(view,TextView.class);
        for(TextView textView : childViews){
            //标记对象
            Object obj = textView.getTag(R.id.text_size_change_tag_id);
            float scale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
            if(obj == null) {
                textView.setTag(R.id.text_size_change_tag_id, textView.getTextSize());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize()*scale);
            }else {
                float oldSize = (float)obj;
                if(oldSize * scale == textView.getTextSize())
                    continue;
                //设置文字大小
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldSize * scale);
            }
        }
    }
}
