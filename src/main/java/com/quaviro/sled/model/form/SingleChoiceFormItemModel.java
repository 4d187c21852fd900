/*
 * Holds a single-select form item whose value is one option key. The key is submitted as is, and
 * its label is looked up in getData() for display.
 */
package com.quaviro.sled.model.form;

import android.text.TextUtils;

import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.OObject;

public class SingleChoiceFormItemModel extends ChoiceFormItemModel<String> {

    public SingleChoiceFormItemModel() {
        super(String.class);
    }

    @Override
    public Object getValueForSubmit() {
        return value;
    }

    @Override
    public boolean validate(OObject<String> errorMsg) {
        // TextUtils.isEmpty treats both null and "" as not chosen.
        if(isRequired() && TextUtils.isEmpty(value)){
            errorMsg.set(makeRequiredErrorMsg());
            return false;
        }
        return true;
    }

    @Override
    public String getDisplayValue() {
        for (KeyValuePair<String, String> pair: getData() ) {
            // A null value equals no key, so it falls through to the empty string.
            if(pair.getKey().equals(value))
                return  pair.getValue();
        }

        return "";
    }
}
