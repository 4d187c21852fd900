// Stand-in for the Baidu map SDK's OverlayOptions: something the stand-in map draws.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

public abstract class OverlayOptions {
    /** Draws at the given screen point; metersPerPixel is the map's current scale. */
    abstract void draw(Context context, Canvas canvas, PointF at, double metersPerPixel);
}
