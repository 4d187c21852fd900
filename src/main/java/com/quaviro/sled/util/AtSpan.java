/*
 * Renders @-mentions as inline images. fillSpannableStringBuilder finds markers with
 * PatternUtil.LINK_AT_PATTERN and parses the JSON in capture group 1. It then lays an AtSpan,
 * whose bitmap of "@name" comes from createAtDrawable, over each marker, plus an optional
 * ClickableSpan. replaceDisplay uses the same pattern and group to turn markers into plain "@name"
 * text. createTextDrawable repeats the draw-to-bitmap steps for any text, without inflating a
 * layout or shortening the text.
 */
package com.quaviro.sled.util;
import com.quaviro.json.JsonUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class AtSpan extends VerticalSpan {
	
	public static final String AT_ALL = "@#{_AT__ALL___FLAG____}#";
	
	protected String name;
	
	public AtSpan(Context context, String name, float textSize) {
		super(createAtDrawable(context, name, textSize));
		
		this.name = name;
	}
	
	public AtSpan(Context context, String name, int color, float textSize) {
		super(createAtDrawable(context, name, color, textSize));
		
		this.name = name;
	}
	
	public static Drawable createAtDrawable(Context context, String name, float textSize) {
		return createAtDrawable(context, name, 0xFF5691BD, textSize);
	}
	
	public static Drawable createAtDrawable(Context context, String name, int color, float textSize) {
		// The layout is inflated with no parent and its root is cast straight to TextView, so that
		// root must be a TextView.
		View atView = LayoutInflater.from(context).inflate(com.quaviro.sled.common.R.layout.at_span_drawable, null);
		TextView atTextView = (TextView) atView;
		atTextView.setText(parseEllipsize("@" + name));
		atTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		atTextView.setTextColor(color);
		atTextView.setIncludeFontPadding(false);
		
		// An UNSPECIFIED spec lets the view take its natural size; layout must follow measure so
		// that the view has the size its drawing cache is built at.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		
		atView.measure(spec, spec);
		atView.layout(0, 0, atView.getMeasuredWidth(), atView.getMeasuredHeight()); 
		
		Bitmap b = Bitmap.createBitmap(atView.getMeasuredWidth(), atTextView.getLineHeight(), Bitmap.Config.ARGB_8888); 
		Canvas c = new Canvas(b); 
		
		c.translate(-atView.getScrollX(), -atView.getScrollY()); 
		atView.draw(c); 
		
		// The returned image comes from the drawing cache and is copied before
		// destroyDrawingCache, so the drawable does not keep the cache bitmap the view releases.
		atView.setDrawingCacheEnabled(true); 
		Bitmap cacheBmp = atView.getDrawingCache(); 
		Bitmap viewBmp = Bitmap.createBitmap(cacheBmp); 
		atView.destroyDrawingCache();
		
		BitmapDrawable drawable = new BitmapDrawable(CMBaseApplication.Instance.getResources(), viewBmp);
		// Setting bounds to the intrinsic size gives the span a real width and height; without
		// this the image would take no space.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
	
	protected static String parseEllipsize(String name) {
		if(name.length() > 25) {
			return name.substring(0, 11) + "..." + name.substring(name.length()-11);
		}
		return name;
	}
	
	public static void fillSpannableStringBuilder(Context context, SpannableStringBuilder ssb, float textSize) {
		fillSpannableStringBuilder(context, ssb, textSize, null);
	}
	
	public static void fillSpannableStringBuilder(Context context, SpannableStringBuilder ssb, float textSize, Method.Action3<String, String, Integer> clickAction) {
		// Matching runs on a String snapshot, and setSpan does not change the text, so each start
		// and end stays valid for later matches.
		Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(ssb.toString());
		while(matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			//获取需要替换的字符串在所有字符串中的位置  
			int start = result.start();
			int end = result.end();
			
			try {
				String jsonString = result.group(1);
				JSONObject json = new JSONObject(jsonString);
				final String id = JsonUtil.getString(json, "id");
				// getString throws when name is missing, so that marker is skipped by the catch
				// and stays raw text; id and type go through JsonUtil, type defaulting to -1.
				final String name = json.getString("name");
				final int type = JsonUtil.getInteger(json, "type", -1);
				AtSpan imageSpan = new AtSpan(context, name, textSize);
				ssb.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				if (clickAction != null) {
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							clickAction.invoke(id, name, type);
						}
					};
					
					// The clickable span covers the same range as the image, so tapping the image
					// calls clickAction with the parsed id, name and type.
					ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String replaceDisplay(String str) {
		Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(str);
		while(matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			//获取需要替换的字符串在所有字符串中的位置  
			int start = result.start();
			int end = result.end();
			
			try {
				String jsonString = result.group(1);
				JSONObject json = new JSONObject(jsonString);
				final String name = json.getString("name");
				// The matcher keeps scanning the original input while str is rewritten;
				// String.replace swaps every copy of the marker, so a repeated marker is already
				// gone when its later match arrives.
				str = str.replace(result.group(0), "@" + name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return str;
	}
	
	public static Drawable createTextDrawable(Context context, String text, int color, float textSize) {
		TextView atTextView = new TextView(context);
		atTextView.setText(text);
		atTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		atTextView.setTextColor(color);
		atTextView.setIncludeFontPadding(false);
		
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		
		atTextView.measure(spec, spec);
		atTextView.layout(0, 0, atTextView.getMeasuredWidth(), atTextView.getMeasuredHeight()); 
		
		Bitmap b = Bitmap.createBitmap(atTextView.getMeasuredWidth(), atTextView.getLineHeight(), Bitmap.Config.ARGB_8888); 
		Canvas c = new Canvas(b); 
		
		c.translate(-atTextView.getScrollX(), -atTextView.getScrollY()); 
		atTextView.draw(c); 
		
		atTextView.setDrawingCacheEnabled(true); 
		Bitmap cacheBmp = atTextView.getDrawingCache(); 
		Bitmap viewBmp = Bitmap.createBitmap(cacheBmp); 
		atTextView.destroyDrawingCache();
		
		BitmapDrawable drawable = new BitmapDrawable(CMBaseApplication.Instance.getResources(), viewBmp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	public String getName() {
		return name;
	}
}
