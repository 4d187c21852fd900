package com.quaviro.sled.model.form;

import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;

/**
 * 输入框表单元素
 */
public class TextFormItemModel extends BaseFormItemModel<String> {

    public TextFormItemModel(){
        super(String.class);
    }

    @Override
    public Object getValueForSubmit() {
        return value;
    }

    @Override
    public boolean validate(OObject<String> errorMsg) {
        // Whitespace-only text counts as missing when required.
        if(isRequired() && StringUtil.isNullOrWhiteSpace(value)){
            errorMsg.set(makeRequiredErrorMsg());
            return false;
        }
        // A length of zero or less means no maximum; the check runs after the required check, so a
        // null value reaching here is accepted.
        if(getLength() > 0 && value != null && value.length() > getLength() ){
            errorMsg.set(makeMaxLengthErrorMsg());
            return false;
        }
        return true;
    }
}
