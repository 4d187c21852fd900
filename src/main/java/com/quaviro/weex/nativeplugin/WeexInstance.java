/*
 * A WXSDKInstance that keeps the WeexFragment hosting it, so modules can reach the fragment, and
 * nested instances the SDK creates inherit the same fragment.
 */
package com.quaviro.weex.nativeplugin;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

public class WeexInstance extends WXSDKInstance {

    protected WeexFragment weexFragment;

    public WeexInstance(Context context, WeexFragment weexFragment) {
        super(context);
        this.weexFragment = weexFragment;
    }

    public WeexFragment getWeexFragment() {
        return weexFragment;
    }

    @Override
    protected WXSDKInstance newNestedInstance() {
        return new WeexInstance(getContext(), weexFragment);
    }
}
