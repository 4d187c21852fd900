/*
 * Yes/no field built on the single-choice model that stores its value as the text "true" or
 * "false" and supplies its own two choices when the options gave none.
 */
package com.quaviro.sled.model.form;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

public class BooleanFormItemModel extends SingleChoiceFormItemModel {
    
    @Override
    public void setting() throws Exception {
        super.setting();

        // Runs after super.setting, so the built-in choices are added only when the options list
        // produced no entries; their keys match the stored "true"/"false" text.
        if(getData().size() == 0) {
            KeyValuePair<String, String> trueKVP = new KeyValuePair<String, String>(Boolean.TRUE.toString(), UITools.getLocaleTextResource(R.string.yes)); 
            KeyValuePair<String, String> falseKVP = new KeyValuePair<String, String>(Boolean.FALSE.toString(), UITools.getLocaleTextResource(R.string.no)); 
            data.add(trueKVP);
            data.add(falseKVP);
        }
    }
    
    @Override
    protected void setValueIfSameType(String value) {
        // Text already of the value class is still normalised through Util.getBoolean rather than
        // stored as given.
        setValueIfStringHaveValue(value);
    }
    
    @Override
    protected void setValueIfStringHaveValue(String value) {
        // Passing FALSE as the default and then mapping to Boolean.TRUE or FALSE toString keeps
        // the stored value to exactly two strings.
        Boolean bValue = Util.getBoolean(value, Boolean.FALSE);
        this.value = (bValue ? Boolean.TRUE : Boolean.FALSE).toString();
    }
    
}
