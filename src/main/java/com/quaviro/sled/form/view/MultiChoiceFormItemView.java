/*
 * Form field for a multi-choice item whose value is a list of selected keys from the model's
 * key/value data. There are two ways to choose. onChoice opens MultiChoiceFormSelectFragment in a
 * separate activity and applies the key list it returns. onChoiceWithDialog shows a checkbox
 * dialog that edits the model's list in place and redraws after each tick. setting must run before
 * either path, because both read the typed model it stores.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.MultiChoiceFormItemModel;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;

public class MultiChoiceFormItemView extends ChoiceFormItemView {


    public MultiChoiceFormItemView(Context context) {
        super(context);
    }

    /**
     * Holds the same object as the inherited model, under its concrete type. It is assigned before
     * super.setting, so it is already set during that call.
     */
    protected MultiChoiceFormItemModel multiChoiceFormItemModel;
    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        multiChoiceFormItemModel = (MultiChoiceFormItemModel)model;
        super.setting(model);

    }

    @Override
    void onChoice() {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), MultiChoiceFormSelectFragment.class);
        // The selection comes back only through the "value" extra of the activity result, not
        // through this model reference.
        intent.putExtra("formItemModel", multiChoiceFormItemModel);
        intent.putExtra("title", multiChoiceFormItemModel.getDisplayName());
        CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Only RESULT_OK applies the returned list. Any other result code keeps the
                // current value.
                if (resultCode == Activity.RESULT_OK){
                    // The fragment puts the model's ArrayList of keys under "value", which is why
                    // this cast is unchecked.
                    ArrayList<String> value = (ArrayList<String>)data.getSerializableExtra("value");
                    setValue(value);

                }
            }
        });
        
    }

    protected void onChoiceWithDialog(){
        int len = multiChoiceFormItemModel.getData().size();
        String [] items = new String[len];
        // checkedItems[i] is true when item i's key is already selected. For example, keys [a,b,c]
        // with value [c] give [false,false,true].
        boolean[] checkedItems = new boolean[len];
        for (int i = 0;i<len;i++){
            KeyValuePair<String,String> pair = multiChoiceFormItemModel.getData().get(i);
            items[i] = pair.getValue();
            checkedItems[i] = multiChoiceFormItemModel.getValue().contains((pair.getKey()));
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items,checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, and it matches the data index because the items
                        // array was built in data order.
                        String key = multiChoiceFormItemModel.getData().get(which).getKey();

                        if (isChecked){
                            // Edits the model's list directly without going through setValue, so
                            // handleSetViews below is what redraws the shown text.
                            multiChoiceFormItemModel.getValue().add(key);
                        }else{
                            multiChoiceFormItemModel.getValue().remove(key);
                        }
                        handleSetViews();
                    }
                })
                .setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog, because each tick was already stored as it
                        // was clicked.
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling drops focus but keeps the ticks already applied to the model.
                        tUnFocus();
                    }
                })
                .setTitle(model.getDisplayName())
                .show();
    }
    @Override
    protected void setViews() {
        textView.setText(model.getDisplayValue());
    }

}
