package com.quaviro.weex.httpadapter;

import com.taobao.weex.adapter.IWXHttpAdapter;

/**
 * The http adapter the Weex engine is configured with.
 */
public class OkHttpAdapter implements IWXHttpAdapter {
}
