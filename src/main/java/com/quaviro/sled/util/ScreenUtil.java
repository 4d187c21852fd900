/*
 * Static display helpers: scaling sizes by density or by screen dimensions, reading width and
 * height, and ranking a screen by pixel area into levels 1 to 5. getScreenLevel caches its result
 * in the static screenLevel. getPixelsScreenLevel applies the same area thresholds to a given
 * pixel count without caching. getScreenLevelMaxPixel maps a level back to its area bound.
 * getStatusBarHeight reads the platform dimension resource.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.LogPrint;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	/**
	 * Type codes for getScreenSize: 1 selects height and 0 selects width.
	 */
	public final static int HEIGHT_TYPE = 1;
	public final static int WIDTH_TYPE = 0;
	/**
	 * LOWEST and HIGHTEST share values with HVGA and WUGA, marking the range bounds.
	 */
	public final static int SCREEN_LEVEL_LOWEST = 1;
	public final static int SCREEN_LEVEL_HVGA = 1;
	public final static int SCREEN_LEVEL_VGA = 2;
	public final static int SCREEN_LEVEL_SVGA = 3;
    public final static int SCREEN_LEVEL_WXGA = 4;
    public final static int SCREEN_LEVEL_WUGA = 5;
    public final static int SCREEN_LEVEL_HIGHTEST = 5;
    public final static int SCREEN_LEVEL_SAFT_LEVEL = 3;
    
    /**
     * 0 means not yet computed. The field is public, so a positive value written here is returned
     * as-is.
     */
    public static int screenLevel = 0;
    
    /**
	 * 获得真实的大小
	 */
	public static int getRealSize(Context context,int size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The cast truncates: size 10 at density 1.5 gives 15, and size 3 at 1.5 gives 4.
		return (int) (size * dm.density);
	}
	
	
	/**
	 * 获取当前屏幕宽高
	 */
	public static int getScreenSize(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (type == 0) {
			return dm.widthPixels;
		} else if (type == 1) {
			return dm.heightPixels;
		}
		// Any type code other than 0 or 1 returns 0.
		return 0;
	}
	
	
	/**
	 * 在不同的屏幕下，同一个值可以得到的宽高
	 */
	public static int getDifferentScrentSize(Context context,int size){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float difW = width / 320f;
		float difH = height / 480f;
		// The smaller of the two ratios to 320x480 is used. A 720x1280 screen gives 2.25 and 2.67,
		// so size 20 becomes 45.
		float dif = Math.min(difW, difH); 
		int result = Math.round(size * dif);
		LogPrint.debug("result", result+":");
		return result;
	}

	/**
	 * 获取屏幕的分辨率等级
	 */
	public static int getScreenLevel(Context context){
		// After the first call the cached level is returned without reading the display again.
		if(screenLevel > 0){
			return screenLevel;
		}else{
			screenLevel = SCREEN_LEVEL_VGA;
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// Thresholds are inclusive areas. 720x1280 = 921600 is at most 1296000, so it is WXGA;
			// 1080x1920 = 2073600 is WUGA.
			if(width*height <= 320*480){
				screenLevel = SCREEN_LEVEL_HVGA;
			}else if(width*height <= 480*640){
				screenLevel = SCREEN_LEVEL_VGA;
			}else if(width*height <= 600*800){
				screenLevel = SCREEN_LEVEL_SVGA;
			}else if(width*height <= 1440*900){
				screenLevel = SCREEN_LEVEL_WXGA;
			}else{
				screenLevel = SCREEN_LEVEL_WUGA;
			}
			return screenLevel;
		}
	}
	
	
	/**
	 * 根据像素来获取屏幕分辨率等级
	 */
	public static int getPixelsScreenLevel(int pixel){
		int screenLevel = SCREEN_LEVEL_VGA;
		if(pixel <= 320*480){
			screenLevel = SCREEN_LEVEL_HVGA;
		}else if(pixel <= 480*640){
			screenLevel = SCREEN_LEVEL_VGA;
		}else if(pixel <= 600*800){
			screenLevel = SCREEN_LEVEL_SVGA;
		}else if(pixel <= 1440*900){
			screenLevel = SCREEN_LEVEL_WXGA;
		}else{
			screenLevel = SCREEN_LEVEL_WUGA;
		}
		return screenLevel;
	}
	
	/**
	 * 根据分辨率等级获取最大的像素
	 */
	public static int getScreenLevelMaxPixel(int level){
		// Returns the area bound for a level. WUGA gives 1920*1080 even though classification puts
		// no upper limit on it, and unknown levels give 0.
		int pixels = 0;
        //宽X高 
		switch(level){
		     case SCREEN_LEVEL_HVGA:
		    	 pixels = 320 * 480;
		    	 LogPrint.debug("320*480");
		    	 break;
		     case SCREEN_LEVEL_VGA:
		    	 pixels = 480 * 640;
		    	 LogPrint.debug("480*640");
		    	 break;
		     case SCREEN_LEVEL_SVGA:
		    	 pixels = 600 * 800;
		    	 LogPrint.debug("600*800");
		    	 break;
		     case SCREEN_LEVEL_WXGA:
		    	 pixels = 1440 * 900;
		    	 LogPrint.debug("1440*900");
		    	 break;
		     case SCREEN_LEVEL_WUGA:
		    	 pixels = 1920 * 1080;
		    	 LogPrint.debug("1920*1080");
		    	 break;
		     default:
		    	break;
         }
		return pixels;
	}
	

    /**
     * 获取状态栏高度
     */
	public static int getStatusBarHeight(Context ctx){
		int statusBarHeight = 0;
		// Looks up the platform "status_bar_height" dimension by name. A missing id yields 0.
		int resId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBarHeight = ctx.getResources().getDimensionPixelSize(resId);
		}else{
			statusBarHeight = 0;
		}
		return statusBarHeight;
	}
}
