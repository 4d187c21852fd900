package com.quaviro.weex.imageadapter;

import com.taobao.weex.adapter.IDrawableLoader;

/**
 * The drawable loader the Weex engine is configured with.
 */
public class DrawableLoader implements IDrawableLoader {
}
