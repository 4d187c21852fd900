// Stand-in for the Baidu map SDK's BaiduMap: the state of a stand-in MapView (centre, zoom,
// overlays, info window); every change redraws the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    final List<OverlayOptions> overlays = new ArrayList<>();
    private boolean myLocationEnabled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        mapView.postInvalidate();
        mapView.post(mapView::requestLayout);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void addOverlay(OverlayOptions options) {
        synchronized (overlays) {
            overlays.add(options);
        }
        mapView.postInvalidate();
    }

    /** Removes every overlay. */
    public void clear() {
        synchronized (overlays) {
            overlays.clear();
        }
        mapView.postInvalidate();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mapView.showInfoWindow(infoWindow);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
