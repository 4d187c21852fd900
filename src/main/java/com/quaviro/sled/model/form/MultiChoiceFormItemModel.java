/*
 * Holds a multi-select form item as a list of chosen keys. Strings are split into that list, and
 * the list is joined with commas for submit. Validation and display both walk the option pairs in
 * data and match their keys against the list.
 */
package com.quaviro.sled.model.form;

import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.OObject;

import java.util.ArrayList;

public class MultiChoiceFormItemModel extends ChoiceFormItemModel<ArrayList<String>> {
    public MultiChoiceFormItemModel() {
        super(ArrayList.class);
        // Starts empty so that the split below appends to a list and the contains checks never see
        // null.
        value = new ArrayList<>();
    }

    @Override
    public ArrayList<KeyValuePair<String, String>> getData() {
        return data;
    }

    @Override
    public Object getValueForSubmit() {
        return ArrayUtil.join(value, ",");
    }

    @Override
    public boolean validate(OObject<String> errorMsg) {
        if(isRequired()){
            boolean hasChoose = false;
            for (KeyValuePair<String, String> pair: data ) {
                // Only chosen keys that also exist among the options count, so a value holding
                // only unknown keys fails the required check.
                if(value.contains(pair.getKey())){
                    hasChoose = true;
                    break;
                }
            }

            if(!hasChoose){
                errorMsg.set(makeRequiredErrorMsg());
                return false;
            }

            return true;
        }

        return true;
    }

    @Override
    protected void setValueIfStringHaveValue(String v) {
        // The split accepts ASCII and full-width commas and semicolons, so "a，b;c" gives a, b and
        // c, which are appended to whatever is already chosen.
        String[] items = v.split(",|，|;|；");
        for (String item : items) {
            value.add(item);
        }
    }

    @Override
    public String getDisplayValue() {
        ArrayList<String> list = new ArrayList<>();
        for (KeyValuePair<String, String> pair: data ) {
            if(value.contains(pair.getKey())){
               list.add(pair.getValue());
            }
        }

        return ArrayUtil.join(list,",");
    }
}
