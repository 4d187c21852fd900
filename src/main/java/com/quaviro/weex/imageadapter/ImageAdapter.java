package com.quaviro.weex.imageadapter;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * The image adapter the Weex engine is configured with.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {
}
