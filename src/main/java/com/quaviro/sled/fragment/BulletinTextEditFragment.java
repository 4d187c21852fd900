/*
 * Edits and sends a text announcement with an expression panel. The face button toggles between
 * the panel and the soft keyboard, and touching the text field hides the panel. A face click
 * either inserts the face text at the cursor or simulates a delete key. The whole text is then
 * re-parsed into spans, and the cursor is restored, shifted by the change in length. Sending
 * requires non-blank text of at most 300 characters and posts msgType 1 through the shared
 * contactParams.
 */
package com.quaviro.sled.fragment;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.LauncherSync;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.ExpressionsLayout;
import com.quaviro.sled.view.ProgressDialog;

public class BulletinTextEditFragment extends BulletinEditFragment {

    protected EditText richContent;
    protected View faceView;
    protected View expressionsLayout;
    protected ExpressionsLayout expressionsView;
    
    @Override
    protected int getResId() {
        return R.layout.leader_bulletin_text_edit_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText(getString2(R.string.writing));

        faceView = findViewById(R.id.face_view);
        richContent = (EditText)findViewById(R.id.rich_content);
        expressionsLayout = findViewById(R.id.expressions_layout);
        expressionsView = (ExpressionsLayout)findViewById(R.id.expressions_view);

        // The cast drops the fractional part of the dimension.
        expressionsView.setExpressionHeight((int) getResources2().getDimension(R.dimen.chat_bottom_menu_height));
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        faceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Panel and keyboard are toggled as a pair, so at most one of them is meant to
                // show.
                if (expressionsLayout.getVisibility() == View.GONE) {
                	expressionsLayout.setVisibility(View.VISIBLE);
                    InputMethodManager.hideSoftInputFromWindow();
                } else {
                	expressionsLayout.setVisibility(View.GONE);
                    InputMethodManager.showSoftInput(richContent);
                }
            }
        });

        expressionsView.setOnFaceClickListener(new ExpressionsLayout.OnFaceClickListener() {
            @Override
            public void faceClick(String faceText) {
                if(TextUtils.isEmpty(faceText)) return;
                // The cursor is captured before the edit so it can be restored after setText
                // resets the selection.
                int index = richContent.getSelectionEnd();
                String text = richContent.getText().toString();
                int originLen = text.length();
                // The panel sends the string "delete" for backspace. The key event goes through
                // EditText's own handling, which removes the character before the cursor or the
                // current selection.
                if(faceText.equals("delete")) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL);
                    
                    richContent.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    text = richContent.getText().toString();
                }else {
                    // The face text is inserted at the selection end without replacing any
                    // selection. For example, "ab" with the cursor at 1 and face text "xyz"
                    // becomes "axyzb".
                    text = text.substring(0, richContent.getSelectionEnd()) + faceText + text.substring(richContent.getSelectionEnd(), text.length());
                    
                }
                SpannableStringBuilder spannableString = ExpressionsFactory.getInstance().parseExpressionsOfContent(text);
                if (spannableString != null) {
                    int newLen = text.length();
                    // The cursor moves by the length change. Inserting three characters at 1 gives
                    // 4, and one deletion moves it back by one. If the parser returns null, the
                    // editor is left as it is: an insertion is dropped, while a delete has already
                    // taken effect.
                    index = index + newLen - originLen;
                    richContent.setText(spannableString);
                    richContent.setSelection(index);
                }
            }
        });
        
        richContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press hides the panel. Returning false lets EditText still place the
                // cursor and open the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	expressionsLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard so it does not stay open after the screen is gone.
        InputMethodManager.hideSoftInputFromWindow();
    }

    @Override
    protected boolean isEmpty(){
    	return StringUtil.isNullOrWhiteSpace(richContent.getText().toString());
    }

    @Override
    protected String validate(){
        if(isEmpty()){
            return getString2(R.string.msg_content_not_null);
        }
        // The 300 limit counts raw characters, including the text behind each face.
        if(richContent.getText().length() > 300){
            return getString2(R.string.text_msg_beyond_limit);
        }
        return super.validate();
    }

    @Override
    protected boolean sendMessageInThread(){
        try {
        	contactParams.put("msgType", 1);
   		 	contactParams.put("content", richContent.getText());
   		 	DataResult<String> dataResult = new DataResult<String>();
   		 	// The fallback failure text is set first and remains unless init replaces it.
   		 	dataResult.setM(getString2(R.string.handle_fail));
   		 	dataResult.init(HttpRequestClient.doRequest("odata/sendAnnouncementWithType?$format=json", HttpRequest.HttpType.POST, contactParams, null).getString("sendAnnouncementWithType"));
   		 	// A failed reply is thrown and then caught below, so the method returns false.
   		 	if(!dataResult.isS())
   		 		throw new CustomException(dataResult.getM());
   		 	return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void testSYnc(){
    	// The dialog cannot be cancelled, so the user waits until the sync thread reports back.
    	final ProgressDialog progressDialog = new ProgressDialog(getActivity());
    	progressDialog.setMessage(getString2(R.string.data_posting));
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	
		new Thread(){
			@Override
			public void run() {
				try {
					LauncherSync.syncLauncherImage(true);
				} catch (Exception e) {
					// A sync exception is only printed, and the success message is shown
					// afterwards regardless.
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.success(
		        				getString2(R.string.submit_success), 
		        				new Method.Action() {
		        					@Override
		        					public void invoke() {
		        					}
		        				});
					}
				});
			}
		}.start();
    }

}
