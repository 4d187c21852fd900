/*
 * Makes the delete key remove a whole span of one of the given classes from an EditText at once.
 * If the cursor end lies inside a span or at its end, the span's text is replaced with nothing and
 * the key is consumed. Otherwise normal deletion happens.
 */
package com.quaviro.sled.view;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.EditText;

public class RemoveSpanOnKeyListener implements OnKeyListener {
	protected Class<?>[] specifiedSpanClazzArray;

	public RemoveSpanOnKeyListener(Class<?>... spanCls) {
		this.specifiedSpanClazzArray = spanCls;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The listener must be attached to an EditText, or this cast fails.
		EditText editText = (EditText) v;
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			int position = editText.getSelectionEnd();
			Editable editable = editText.getText();
			
			for(Class<?> spanCls : this.specifiedSpanClazzArray) {
				Object[] spans = editText.getText().getSpans(0, editable.length(), spanCls);
				for (Object span : spans) {
					int start = editable.getSpanStart(span);
					int end = editable.getSpanEnd(span);

					// For example, with a span at 5..10, a cursor at 10 removes the span. A cursor
					// at 5 does not, so the character before the span is deleted normally.
					if (position > start && position <= end) {
						editable.replace(start, end, "");
						return true;
					}
				}
			}
		}
		return false;
	}
}
