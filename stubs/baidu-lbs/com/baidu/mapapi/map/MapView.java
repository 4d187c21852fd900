// Stand-in for the Baidu map SDK's MapView: no map tiles; a plain surface that draws the overlays
// and the info window around the centre of its BaiduMap, and pans when dragged.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private InfoWindow infoWindow;
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 236, 224));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    private PointF toScreen(LatLng point) {
        LatLng c = map.getMapStatus().target;
        double ppd = pixelsPerDegree();
        return new PointF((float) (getWidth() / 2.0 + (point.longitude - c.longitude) * ppd),
                (float) (getHeight() / 2.0 - (point.latitude - c.latitude) * ppd / Math.cos(Math.toRadians(c.latitude))));
    }

    void showInfoWindow(InfoWindow window) {
        post(() -> {
            if (infoWindow != null) removeView(infoWindow.view);
            infoWindow = window;
            addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            View v = infoWindow.view;
            PointF p = toScreen(infoWindow.position);
            v.setX(p.x - v.getMeasuredWidth() / 2f);
            v.setY(p.y - v.getMeasuredHeight() - infoWindow.yOffset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng c = map.getMapStatus().target;
        double metersPerPixel = 111320 * Math.cos(Math.toRadians(c.latitude)) / pixelsPerDegree();
        ArrayList<OverlayOptions> overlays;
        synchronized (map.overlays) {
            overlays = new ArrayList<>(map.overlays);
        }
        for (OverlayOptions o : overlays) {
            LatLng at = o instanceof MarkerOptions ? ((MarkerOptions) o).position : ((CircleOptions) o).center;
            if (at != null) o.draw(getContext(), canvas, toScreen(at), metersPerPixel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            LatLng c = map.getMapStatus().target;
            double ppd = pixelsPerDegree();
            LatLng moved = new LatLng(c.latitude + (event.getY() - lastY) * Math.cos(Math.toRadians(c.latitude)) / ppd,
                    c.longitude - (event.getX() - lastX) / ppd);
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(moved));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
