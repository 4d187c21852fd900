/*
 * Text form field whose value can be typed or filled by scanning a QR code. createContentView
 * inflates the layout and links focus to the form's focus hooks. It shows the full value in a
 * dialog when a read-only, ellipsized field is tapped, and launches CaptureActivity from the scan
 * button. A scanned result goes into the edit box only, and like typed text it reaches the model
 * when fillValueWithViews copies the box into it.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ViewUtil;
import com.google.zxing.CaptureActivity;

public class QrcodeFormItemView extends BaseFormItemView {


    public QrcodeFormItemView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    /**
     * Both fields are set in createContentView, and setting, setViews, fillValueWithViews and
     * readOnly all use them.
     */
    protected EditText editText;
    protected View scanView;

    @Override
    public View createContentView() {
        View convertView = inflate(getContext(),R.layout.form_item_qrcode_view,null);
        editText = (EditText)convertView.findViewById(R.id.text_view);
        scanView = convertView.findViewById(R.id.scan_view);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    tFocus();
                }else{
                    tUnFocus();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears only for a read-only field whose text is cut off, and it
                // shows the model's display value in full. Any other tap does nothing extra.
                if(isReadOnly && ViewUtil.isElipsized(editText)) {
                    new AlertDialog.Builder(getContext())
                            .setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(UITools.getLocaleTextResource(R.string.whole_show))
                            .setMessage(model.getDisplayValue())
                            .show();
                }
            }
        });
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan is started from the current activity, and its result comes back through
                // the ActivityResultAction callback.
                BaseActivity activity = BaseActivity.currentActivity;
                final Intent intent = new Intent(activity, CaptureActivity.class);
                intent.setAction("com.google.zxing.client.android.SCAN");
                int scanSize = UnitConverter.dip2px(activity, 200);
                intent.putExtra("SCAN_HEIGHT",scanSize);
                intent.putExtra("SCAN_WIDTH",scanSize);
                activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        // Any result code other than RESULT_OK, such as a cancelled scan, leaves
                        // the field unchanged.
                        if(resultCode==Activity.RESULT_OK){
                            Bundle bundle = data.getExtras();
                            String result = bundle.getString("result");
                            // A missing or empty result shows the scan_nothing toast and keeps the
                            // old text.
                            if(TextUtils.isEmpty(result)){
                                Toast.makeText(BaseActivity.currentActivity, UITools.getLocaleTextResource(R.string.scan_nothing), Toast.LENGTH_LONG).show();
                            }else{
                                // Only the edit box changes here. The model is updated later, when
                                // fillValueWithViews runs.
                                editText.setText(result);
                            }
                        }
                    }
                });
            }
        });


        return convertView;
    }

    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        super.setting(model);
        // The model's summary becomes the hint only when it is non-empty.
        if(!TextUtils.isEmpty(model.getSummary())){
            editText.setHint(model.getSummary());
        }
    }

    @Override
    protected void setViews() {
        editText.setText(model.getDisplayValue());

    }

    @Override
    public void fillValueWithViews() {
        model.setValue(editText.getText().toString());
    }
    @Override
    public void readOnly() {
        super.readOnly();
        // The box can no longer take focus for typing. Its click listener is kept, so the
        // full-value dialog still works, while the scan button's listener is removed.
        editText.setFocusable(false);
        editText.setOnTouchListener(null);
        editText.setOnKeyListener(null);
        editText.setOnKeyListener(null);
        scanView.setOnClickListener(null);
    }

}
