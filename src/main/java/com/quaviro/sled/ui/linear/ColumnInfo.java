/*
 * Holds one grid column's title, alignment, width and color, and applies them to TextViews. Widths
 * are percentages of the row; calculateWidth shares whatever the defined widths leave of 100 among
 * the columns without one.
 */
package com.quaviro.sled.ui.linear;

import android.view.Gravity;
import android.widget.TextView;

import com.quaviro.sled.util.ColorUtil;
import com.quaviro.sled.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ColumnInfo {
    String title;
    String align = "center";
    Float width;
    int fontColor =  0xFF333333;

    public void formatToTextView(TextView tv) {
        // Only left and right, in any letter case, are recognized; anything else centers.
        if(align.equalsIgnoreCase("left"))
            tv.setGravity(Gravity.LEFT);
        else if(align.equalsIgnoreCase("right"))
            tv.setGravity(Gravity.RIGHT);
        else
            tv.setGravity(Gravity.CENTER);
        tv.setTextColor(fontColor);
    }

    public void setWidth(float width){
        this.width = width;
    }

    public void setWidth(String widthString){
        if(StringUtil.isNullOrWhiteSpace(widthString))
            return;
        widthString = widthString.trim();
        // A trailing percent sign is dropped, so "30%" and "30" both give 30; a non-numeric string
        // throws NumberFormatException to the caller.
        if(widthString.endsWith("%")){
            widthString = widthString.substring(0, widthString.length() - 1);
        }
        this.width = Float.parseFloat(widthString);
    }

    public void setFontColor(String fontColorString){
        if(StringUtil.isNullOrWhiteSpace(fontColorString))
            return;
        fontColor = ColorUtil.parseColor(fontColorString, fontColor);
    }

    public static void calculateWidth(ColumnInfo[] columnInfos) {
        List<ColumnInfo> undefinedList = new ArrayList<>();
        float totalWidth = 0;
        for(ColumnInfo col : columnInfos){
            if(col.width == null || col.width <= 0){
                undefinedList.add(col);
            }else{
                totalWidth += col.width;
            }
        }

        // Example: widths 30, unset and unset leave 70, so each unset column gets 35. If the
        // defined widths reach 100 or more, the unset columns keep null or their non-positive
        // value.
        if(!undefinedList.isEmpty()){
            float overplusWidth = 100 - totalWidth;
            if(overplusWidth <= 0)
                return;
            float average = overplusWidth / undefinedList.size();
            for(ColumnInfo col : undefinedList)
                col.setWidth(average);
        }
    }
}
