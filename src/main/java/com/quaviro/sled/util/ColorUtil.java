/*
 * Parses a color string, falling back to a default when the string is null or empty or when
 * Color.parseColor rejects it. The one-argument form defaults to 0, which is fully transparent.
 */
package com.quaviro.sled.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtil {
    public static int parseColor(String colorString){
        return parseColor(colorString,0);
    }
    public static int parseColor(String colorString,int defaultColor){
        int color = defaultColor;
        try {
            if(!TextUtils.isEmpty(colorString)){
                color = Color.parseColor(colorString);
            }
        }catch (Exception ex){}

        return color;
    }
}
