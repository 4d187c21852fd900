/*
 * Draws a text string by hand onto a TextView, wrapping it into lines by measuring growing
 * substrings with its own Paint, and resizes the view to fit. The paint's text size is picked from
 * the screen level. setText stores the string and clears the line cache. The first onDraw splits
 * and draws the text and rewrites the view's height, and later passes redraw the cached lines.
 * setParentType must match the parent layout before the first draw, because the layout params are
 * cast to that parent's class.
 */
package com.quaviro.sled.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DiskNameTextView extends TextView
{
	private Paint paint;
	private int textSize = 25;
	private String text;
	private int textColor = R.color.black;
	private List<String> lines;
	/**
	 * Set once wrapped lines have been drawn; while false, onDraw rewrites the layout params so
	 * the height matches the line count.
	 */
	private boolean hasDrawed = false;
	/**
	 * 0 means the parent is a LinearLayout; any other value is treated as a RelativeLayout when
	 * onDraw sets the height.
	 */
	int type = 0;//0普通的，1Relation
	
	public void setParentType(int t){
		type = t;
	}
	
	public DiskNameTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int textSize = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "textSize", 28);
		int textColor = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "textColor", context.getResources().getColor(R.color.black));
		init(textSize, textColor);
	}

	public DiskNameTextView(Context context)
	{
		super(context);
		init(28, context.getResources().getColor(R.color.black));
	}

	private void init(int txtSize, int color)
	{
		textColor = color;
		// Screen levels 1 to 5 map to sizes 15, 18, 25, 30 and 40; any other level keeps the
		// field's initial 25.
		int level = ScreenUtil.getScreenLevel(getContext());
		if(level == 1){
			textSize = 15;
		}else if(level == 2){
			textSize = 18;
		}else if(level == 3){
			textSize = 25;
		}else if(level == 4){
			textSize = 30;
		}else if(level == 5){
			textSize = 40;
		}
		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(text == null || text.trim().equals("")){
			return;
		}
		// Once lines have been split, later draws reuse them until setText clears this cache.
		if(lines != null){
			for (int i = 0; i < lines.size(); i++) {
				canvas.drawText(lines.get(i),0,textSize * (i+1),paint);
			}
			return;
		}
		int width = getWidth();
		int textWidth = (int)paint.measureText(text,0, text.length());
		// This is the integer quotient plus one: textWidth 450 and width 200 give 2, so lineCount
		// is 3 and, at textSize 25, the height set below is 25*3 + 12 = 87.
		int lineCount = (int)Math.ceil(textWidth/width);
		lineCount += 1;
		
		if(!hasDrawed){
			//设置高
			if(type==0){
				// Setting new params requests another layout pass with the new height.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.getLayoutParams();
				lp.width = width;
				lp.height = (textSize*lineCount) + (textSize/2);	
				this.setLayoutParams(lp);		
			}else{
				RelativeLayout.LayoutParams relp = (RelativeLayout.LayoutParams)this.getLayoutParams();
				relp.width = width;
				relp.height = (textSize*lineCount) + (textSize/2);
				this.setLayoutParams(relp);	
			}
		}		
		// Text narrower than the view is drawn as a single line and is not cached.
		if(textWidth < width){
			canvas.drawText(text,0,textSize, paint);
		}else{
			int perLineContentLen = 0;
			int beforeLoc = 0, rowNum = 1;
			String before = "";
			lines = new ArrayList<>();
			float f = (float)textWidth/width;
			// First guess at characters per line, kept short of the limit: length 60 with f 2.25
			// gives 60/4.25, so 14.
			perLineContentLen = (int)(text.length()/(f+2));
			// Each step extends the candidate line by one character from beforeLoc until it
			// measures at least the view width.
			for(int i = perLineContentLen; i < text.length(); i++){				
				String subStr = text.substring(beforeLoc, i);
				int perWidth = (int)paint.measureText(subStr,0,subStr.length());
				if(perWidth < width){
					before = subStr;//保存之前的换行了
					if(i == text.length() -1){//最后
						subStr = text.substring(beforeLoc, i+1);
						// The last character closes the final line, which takes everything from
						// beforeLoc to the end.
						canvas.drawText(subStr, 0, (textSize+2)*rowNum,paint);
						lines.add(subStr);
					}					
				}else{
					// The previous candidate, which still fit, becomes a line; the next line
					// starts at the character that made it too wide, and the scan jumps ahead by
					// the per-line guess while that stays inside the text.
					canvas.drawText(before,0,(textSize+2) * rowNum,paint);
					lines.add(before);
					beforeLoc = i-1;//下一行是i-1
					rowNum += 1;
					i -= 1;
					if((i+perLineContentLen) < text.length()){
						i += perLineContentLen;//跳过一些
					}
				}
			}
			hasDrawed =true;
		}	
	}
	
	@Override
	public String getText()
	{
		return text;
	}

	/**
	 * Clearing lines and hasDrawed makes the next onDraw re-split the text and resize the view.
	 */
	public void setText(String text)
	{
		this.text = text;
		lines = null;
		hasDrawed = false;
		invalidate();
	}

}
