/*
 * Validates a URL form item by running the text checks from its parent first and then matching a
 * non-empty value against LINK_PATTERN.
 */
package com.quaviro.sled.model.form;

import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.util.regex.Pattern;

public class UrlFormItemModel extends TextFormItemModel {

    public static final Pattern LINK_PATTERN = Pattern.compile("(http(s)?://([-;:&=\\+\\$,\\w]+@{1})?([-A-Za-z0-9\\.]+):?(\\d+)?((/[-\\+~%/\\.\\w]+)?\\??([-\\+=&;%@\\.\\w]+)?#?([\\w]+)?)?)");

    @Override
    public boolean validate(OObject<String> errorMsg) {
        if(!super.validate(errorMsg))
            return false;
        // Pattern.matches needs the whole value to match, not just part of it, and an empty value
        // skips this check.
        if(!TextUtils.isEmpty(value) && !Pattern.matches(LINK_PATTERN.pattern(), value))
        {
            errorMsg.set(UITools.getLocaleTextResource(R.string.error_url));
            return false;
        }

        return true;
    }
}
