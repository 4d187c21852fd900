/*
 * Base for placeholder module APIs: subclasses supply a module name and call doNothing, and
 * isEnable reports false.
 */
package com.quaviro.sled.module.empty;

import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

public abstract class EmptyApi {

    /**
     * return none module name;
     */
    public abstract String getModuleName();

    protected void doNothing()
    {
        // The toast shows only when LOG_PRINT_ENABLED is true; its localized message is formatted
        // with the subclass's getModuleName().
        if(ATCompileUtil.LOG_PRINT_ENABLED)
            CMBaseApplication.Instance.postToast(StringUtil.format(UITools.getLocaleTextResource(R.string.not_support_module), getModuleName()), Toast.LENGTH_SHORT);
    }

    public boolean isEnable() {
        return false;
    };
}
