/*
 * Keyboard view that, after the standard drawing, draws each non-null key label again with its own
 * Paint, offset from the key's middle. Labels longer than one character use text size 30 and a
 * larger left shift. The Paint starts at size 40 for single-character labels.
 */
package com.dalrobex.pclient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import java.util.List;

public class MKeyboardView extends KeyboardView
{
	private Context context;

	public MKeyboardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setTextSize(40);
		List<Keyboard.Key> listKeys = getKeyboard().getKeys();
		for (Keyboard.Key key : listKeys)
		{

			if (key.label != null)
			{
				if (key.label.toString().length() > 1)
				{
					paint.setTextSize(30);
					canvas.drawText(key.label.toString(), key.x + key.width / 2 - 15, key.y
							+ key.height / 2 + 10, paint);
				} else
					canvas.drawText(key.label.toString(), key.x + key.width / 2 - 10, key.y
							+ key.height / 2 + 10, paint);
			}

		}
	}
}
