/*
 * Text field that, once the parent's checks pass, requires a non-empty value to match
 * PatternUtil.EMAIL_PATTERN in full.
 */
package com.quaviro.sled.model.form;

import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.UITools;

import java.util.regex.Pattern;

public class EmailFormItemModel extends TextFormItemModel {
    
    public EmailFormItemModel() {
        super();
    }
    
    @Override
    public boolean validate(OObject<String> errorMsg) {
        if(super.validate(errorMsg) == false) {
            return false;
        }
        
        //验证邮箱是否符合规范
        if(!TextUtils.isEmpty(value)) {
            // Empty values skip this check, so an optional field can stay blank; Pattern.matches
            // compiles the pattern text on each call and needs the whole value to match.
            if(!Pattern.matches(PatternUtil.EMAIL_PATTERN.pattern(), value)) {
                errorMsg.set(UITools.getLocaleTextResource(R.string.invalid_email));
                return false;
            }
        }
        
        return true;
    }
}
