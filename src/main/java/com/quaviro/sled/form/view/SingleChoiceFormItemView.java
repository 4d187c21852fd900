/*
 * Form field for a single-choice item whose value is one key from the model's key/value data.
 * onChoice opens SingleChoiceFormSelectFragment in a separate activity and applies the key it
 * returns. onChoiceWithDialog shows a radio-button dialog that applies the tapped key at once and
 * closes. setting stores the typed model that both paths and setViews read, so it must run first.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.SingleChoiceFormItemModel;
import com.quaviro.sled.util.KeyValuePair;

import java.util.List;

public class SingleChoiceFormItemView extends ChoiceFormItemView {


    public SingleChoiceFormItemView(Context context) {
        super(context);
    }

    protected SingleChoiceFormItemModel singleChoiceFormItemModel;
    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        // Assigned before super.setting, so it is already set during that call.
        singleChoiceFormItemModel = (SingleChoiceFormItemModel)model;
        super.setting(model);

    }

    @Override
    void onChoice() {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), SingleChoiceFormSelectFragment.class);
        intent.putExtra("title", singleChoiceFormItemModel.getDisplayName());
        intent.putExtra("formItemModel", singleChoiceFormItemModel);
        CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Only RESULT_OK applies the returned key, which is a plain string under "value".
                // Any other result code keeps the current value.
                if (resultCode == Activity.RESULT_OK){
                    String value = data.getStringExtra("value");
                    setValue(value);

                }
            }
        });

    }


    protected void onChoiceWithDialog(){
        List<KeyValuePair<String,String>> data = singleChoiceFormItemModel.getData();
        String [] items = new String[data.size()];
        // -1 tells the dialog to preselect no row, which is what happens when the current value
        // matches no key.
        int checkedItem = -1;
        for (int i = 0,len = data.size();i<len;i++){
            KeyValuePair<String,String> pair = data.get(i);
            items[i] = pair.getValue();
            // The loop keeps going after a match, so if several pairs share the key, the last one
            // is preselected.
            if (pair.getKey().equals(singleChoiceFormItemModel.getValue()))
                checkedItem = i;
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyValuePair<String,String> pair = singleChoiceFormItemModel.getData().get(which);
                        // A tap commits the choice at once. The dialog has no OK button.
                        setValue(pair.getKey());
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling keeps the previous value and only drops focus.
                tUnFocus();
            }
        })
                .setTitle(model.getDisplayName())
                .show();
    }

    @Override
    protected void setViews() {
        // Reads the typed field, which holds the same object as the inherited model.
        textView.setText(singleChoiceFormItemModel.getDisplayValue());

    }


}
