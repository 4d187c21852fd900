/*
 * EditText for chat input that inserts emoticon codes and renders them as images through
 * ExpressionsFactory. It also watches every text change for an inserted string that names an
 * existing file and decodes to a bitmap. In that case it shows a preview popup and removes the
 * inserted path text. Confirming in the popup hands the path to the OnPasteImgListener, which must
 * be set before a paste is confirmed.
 */
package com.quaviro.sled.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonPopupWindow;

import java.io.File;

public class ChatEditText extends AppCompatEditText{
    private OnPasteImgListener pasteImgListener;
    private String imgPath = null;
    private CommonPopupWindow popupWindow;

    /**
     * The "delete" code simulates a backspace, and any other code is inserted at the cursor. The
     * cursor then moves by the change in length. For example, with text "ab", cursor 1 and face
     * "[smile]", the length goes from 2 to 9, so the selection becomes 8, just after the code. If
     * parsing returns null, an inserted face is dropped, but a delete has already taken effect
     * through onKeyDown.
     */
    public void addFace(String face) {
        if(face != null&&!face.equals("")) {
            //光标的位置
            int selection = getSelectionEnd();

            String newStr = getText().toString();
            int origLength = newStr.length();

            //删除表情
            if(face.equals("delete")) {
                //模拟按下删除键
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);

                newStr = getText().toString();
            }
            else {
                newStr = newStr.substring(0, getSelectionEnd()) + face + newStr.substring(getSelectionEnd(), newStr.length());
            }
            //把文本中的表情解析成图片
            SpannableStringBuilder spannableString = ExpressionsFactory.getInstance()
                    .parseExpressionsOfContent(newStr);

            if(spannableString != null) {
                int newLength = newStr.length();
                selection += newLength - origLength;

                //重新给EditText设置新值
                setText(spannableString);

                //按文本长度变化调整光标位置
                setSelection(selection);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public interface OnPasteImgListener {
        void imgPaste(String path);
    }

    /**
     * The popup is created once and reused for every paste preview.
     */
    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        popupWindow = new CommonPopupWindow(context);
        addTextChangedListener(new TextWatcher() {
            // "Yes" sends the last previewed path and closes the popup, and "no" only closes it.
            // Taps on the preview layout match neither id, so they are absorbed without closing
            // the popup.
            private OnClickListener btnClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    LogPrint.mark();
                    if(v.getId() == R.id.msgctr_chat_paste_img_btn_yes) {

                        pasteImgListener.imgPaste(imgPath);
                        popupWindow.dismiss();
                    }
                    else if(v.getId() == R.id.msgctr_chat_paste_img_btn_no) {
                        popupWindow.dismiss();
                    }
                }
            };

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks only at the range just inserted. Typing one character checks that
                // character, while pasting a whole path checks the full path.
                String changedText = s.toString().substring(start, start + count);

                File file = new File(changedText);

                if(file.exists()) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View child = inflater.inflate(R.layout.ui_chat_edittext_paste_img, null);

                    ImageView pasteImg = (ImageView) child.findViewById(R.id.msgctr_chat_paste_img_iv);
                    // Only a file that BitmapUtils decodes to a non-null bitmap counts as an
                    // image. imgPath is updated only then, so a confirm always sends the path
                    // shown in the preview.
                    Bitmap bm = BitmapUtils.getBitmap(changedText, 350.0F, 350.0F);

                    if(bm != null) {
                        imgPath = changedText;
                        View viewLayout = child.findViewById(R.id.msg_ctr_paste_img_view_layout);

                        View btnYes = child.findViewById(R.id.msgctr_chat_paste_img_btn_yes);
                        View btnNo = child.findViewById(R.id.msgctr_chat_paste_img_btn_no);

                        pasteImg.setImageBitmap(bm);
                        viewLayout.setOnClickListener(btnClickListener);
                        btnYes.setOnClickListener(btnClickListener);
                        btnNo.setOnClickListener(btnClickListener);

                        popupWindow.showPasteImgWindow(ChatEditText.this, child);
                        // Removing the inserted path fires this watcher again with an empty
                        // inserted range, which is then ignored.
                        getText().delete(start, start + count);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnPasteImgListener(OnPasteImgListener listener) {
        pasteImgListener = listener;
    }

    /**
     * Runs UITools.changeLocaleLanguage before the standard long-click handling.
     */
    @Override
    public boolean performLongClick(float x, float y) {
        UITools.changeLocaleLanguage(getContext());
        return super.performLongClick(x, y);
    }
}
