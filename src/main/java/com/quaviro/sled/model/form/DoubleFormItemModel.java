/*
 * Decimal number field: text is parsed with Double.parseDouble, submitted as the number's toString
 * text, and checked for required and for a maximum text length.
 */
package com.quaviro.sled.model.form;

import com.quaviro.sled.util.OObject;

public class DoubleFormItemModel extends BaseFormItemModel<Double> {

    
    public DoubleFormItemModel() {
        super(Double.class);
    }
    
    @Override
    public Object getValueForSubmit() {
        if(value == null) {
            return null;
        }
        return value.toString();
    }
    
    @Override
    public void setValueIfStringHaveValue(String value) {
        // Text that is not a number throws NumberFormatException, which setValue catches, leaving
        // the value unchanged.
        this.value = Double.parseDouble(value);
    }
    
    @Override
    public boolean validate(OObject<String> errorMsg) {
        if(isRequired() == true
                && value == null) {
            errorMsg.set(makeRequiredErrorMsg());
            return false;
        }
        
        // The length counts the characters of Double.toString, including the point and any sign:
        // 12.5 gives "12.5", four characters, so it fails with a length of 3, and 7.0 counts as
        // "7.0".
        if(value != null && getLength() > 0){
            String strValue = value.toString();
            if(strValue.length() > getLength()) {
                errorMsg.set(makeMaxLengthErrorMsg());
                return false;
            }
        }
        
        return true;
    }

}
