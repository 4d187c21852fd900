/*
 * Whole-number field: text is parsed with Integer.parseInt, submitted as decimal text, and
 * validated for required and for a maximum number of characters.
 */
package com.quaviro.sled.model.form;

import com.quaviro.sled.common.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

public class IntegerFormItemModel extends BaseFormItemModel<Integer> {

    
    public IntegerFormItemModel() {
        super(Integer.class);
    }
    
    @Override
    public Object getValueForSubmit() {
        if(value == null) {
            return null;
        }
        return value.toString();
    }
    
    @Override
    public void setValueIfStringHaveValue(String value) throws Exception {
        // Decimals such as "3.5" and values beyond the int range throw NumberFormatException,
        // which setValue catches, keeping the old value.
        this.value = Integer.parseInt(value);
    }
    
    @Override
    public boolean validate(OObject<String> errorMsg) {
        if(isRequired() == true
                && value == null) {
            errorMsg.set(makeRequiredErrorMsg());
            return false;
        }
        
        if(value != null){
            // The length counts the characters of the decimal text, minus sign included: -123
            // gives "-123", four characters, so it fails with a length of 3.
            if(getLength() > 0 && value.toString().length() > getLength()) {
                errorMsg.set(makeMaxLengthErrorMsg());
                return false;
            }
            
            if(value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                LogPrint.error("数据长度溢出");
                errorMsg.set(UITools.getLocaleTextResource(R.string.handle_fail));
                return false;
            }
        }
        
        return true;
    }

}
