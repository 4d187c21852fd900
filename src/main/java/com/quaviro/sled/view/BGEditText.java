/*
 * An EditText that reports cut, paste and copy from its text context menu to an optional listener
 * once default handling has run.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BGEditText extends EditText {

    private BGEditTextListener editTextListener;

    /**
     * Only the two-argument constructor exists, the one used when inflating from XML.
     */
    public BGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBGEditTextListener(BGEditTextListener editTextListener) {
        this.editTextListener = editTextListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Default handling runs first, so the listener sees the text after the action; the result
        // is returned unchanged, and any other id just passes through.
        boolean consumed = super.onTextContextMenuItem(id);
        if (this.editTextListener != null) {
            switch (id) {
                case android.R.id.cut:
                    this.editTextListener.onTextCut();
                    break;
                case android.R.id.paste:
                    this.editTextListener.onTextPaste();
                    break;
                case android.R.id.copy:
                    this.editTextListener.onTextCopy();
                    break;
            }
        }
        return consumed;
    }

    public interface BGEditTextListener {
        public void onTextPaste();
        public void onTextCut();
        public void onTextCopy();
    }
}
