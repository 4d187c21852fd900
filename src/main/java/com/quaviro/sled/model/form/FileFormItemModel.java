/*
 * Holds an attachment or picture field as a JSON array, parsed from text on input and sent back as
 * its JSON text on submit.
 */
package com.quaviro.sled.model.form;

import org.json.JSONArray;

public class FileFormItemModel extends BaseFormItemModel<JSONArray> {
    
    public FileFormItemModel() {
        super(JSONArray.class);
    }
    
    @Override
    public void setValueIfStringHaveValue(String value) throws Exception {
        // Text that is not a JSON array throws; setValue catches it and keeps the previous array.
        this.value = new JSONArray(value);
    }
    
    @Override
    public Object getValueForSubmit() {
        if(value == null) {
            return null;
        }
        return value.toString();
    }
}
