/*
 * Hosts a map inside a relative layout and lets the user pick a point, either from a one-shot
 * device fix or by dragging the map under a fixed centre marker. The chosen point lives in a
 * LocationInfo observable that this view observes, so each setLocation or setAddress call reenters
 * update, which recentres the map and toggles the address spinner. Fixes come from one lazily
 * created location client: each request registers a listener, and after the first usable result it
 * unregisters that listener and stops the client. In drag mode a touch listener waits for the map
 * to settle, reads the map centre into the shared LocationInfo and asks a geocoder for its
 * address. Results reach the host through OnBDLocationViewListener and an optional raw location
 * listener, and the host must forward onResume, onPause, onSaveInstanceState and destory to the
 * map.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.common.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.szga.SzgaGpsController;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that the LocationInfo passed to setSelectorLocationInfo can drive map
 * movement and the address spinner through update.
 */
public class BDLocationView extends RelativeLayout implements Observer {
    private static final String TAG = "BDLocationView";

    static {
        // Runs once when the class loads, so it always precedes every constructor and therefore
        // every MapView built in initialize.
        BaiduInit.checkBdSdkInit();
    }

    /**
     * Id of the zero-size anchor that initSelectorView centres; the marker is laid out ABOVE it,
     * so the marker's bottom edge sits at the map centre.
     */
    protected static final int CENTER_VIEW_ID = 99;

    /**
     * Created on the first getLocationClient call and then reused by both the locate button and
     * loadCurrentLocationInfo.
     */
    protected LocationClient locationClient;
    /**
     * Parent of mapView; setCanDrag attaches its touch listener here rather than on the map
     * itself.
     */
    protected WrapMapView wrapMapView;
    protected MapView mapView;
    /**
     * Optional host listener that receives each accepted raw fix before it is turned into a
     * LocationInfo.
     */
    protected BDLocationListener mBDLocationListener;
    /**
     * Created by initSelectorView and null before it; shown while the selected LocationInfo has an
     * empty address.
     */
    protected ProgressBar addressLoadingView;
    /**
     * Always created by initSelectorView, but only added to the layout when canDrag is already
     * true at that moment.
     */
    protected ImageView indicatorView;

    /**
     * The observed selection; setSelectorLocationInfo moves the observer registration from the old
     * object to the new one.
     */
    protected LocationInfo locationInfo;
    protected OnBDLocationViewListener onBDLocationViewListener;
    /**
     * Besides drag handling, decides whether addCurrentLocationView shows an info window and
     * whether initSelectorView adds the marker, so set it before the first selection.
     */
    protected boolean canDrag = false;
    /**
     * Applied to the map only on the first move (see isFirstLocation); later moves keep the user's
     * current zoom.
     */
    protected float zoom = 16;
    /**
     * Created lazily on the first touch in drag mode and reused for later gestures.
     */
    protected VelocityTracker velocityTracker;
    /**
     * Field initializers run before the constructor body, so the controller exists by the time
     * initialize prechecks it.
     */
    protected SzgaGpsController szgaGpsController = SzgaGpsController.newInstance();

    public BDLocationView(Context context) {
        super(context);
        initialize();
    }

    public BDLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BDLocationView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Called by every constructor: builds the map, wraps it in wrapMapView and lets the wrapper
     * fill this layout.
     */
    public void initialize() {
        mapView = new MapView(getContext());
        mapView.showZoomControls(true);
        wrapMapView = new WrapMapView(getContext());
        wrapMapView.addView(mapView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(wrapMapView, rlp);
        // Must follow map creation; it only touches the map's child at index 1, and only if that
        // child is an ImageView or ZoomControls.
        removeLogo();
        if (szgaGpsController != null){
            szgaGpsController.precheckGpsOpen();
        }
    }

    private void removeLogo() {
        View child = mapView.getChildAt(1);
        if(child!=null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the client only if it is running, then destroys the map and releases the controller;
     * the map must not be used afterwards.
     */
    public void destory() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        mapView.onDestroy();
        if (szgaGpsController != null){
            szgaGpsController.release();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * The host must call this from its own onSaveInstanceState for the map to keep its state.
     */
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle outState) {

    }

    /**
     * With null, fetches a current fix asynchronously and calls itself again with the result;
     * otherwise observes the new info and runs update with null data, which both recentres the map
     * and sets the spinner at once.
     */
    public void setSelectorLocationInfo(LocationInfo locationInfo) {
        // Runs first so addressLoadingView exists before update touches it.
        initSelectorView();
        if (this.locationInfo != null) {
            this.locationInfo.deleteObserver(this);
        }
        // On this path the old info stays in the field but is no longer observed until the fix
        // arrives.
        if (locationInfo == null) {
            loadCurrentLocationInfo(new Method.Action1<LocationInfo>() {
                @Override
                public void invoke(LocationInfo locationInfo) {
                    setSelectorLocationInfo(locationInfo);
                }
            });
        } else {
            this.locationInfo = locationInfo;
            this.locationInfo.addObserver(this);
            update(this.locationInfo, null);
        }
    }

    protected boolean isSelectorInited = false;

    /**
     * Guarded by isSelectorInited so repeated selections add the anchor, marker and spinner only
     * once.
     */
    protected void initSelectorView() {
        if (isSelectorInited)
            return;
        isSelectorInited = true;
        View centerView = new View(getContext());
        centerView.setId(CENTER_VIEW_ID);
        RelativeLayout.LayoutParams rlp = new LayoutParams(0, 0);
        // -1 is the value of RelativeLayout.TRUE, so this enables centring.
        rlp.addRule(CENTER_IN_PARENT, -1);
        addView(centerView, rlp);
        indicatorView = new ImageView(getContext());
        indicatorView.setImageResource(R.drawable.location_selector_mark_green);
        rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(CENTER_IN_PARENT, -1);
        rlp.addRule(ABOVE, CENTER_VIEW_ID);
        if (canDrag) {
            addView(indicatorView, rlp);
        }
        int size = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 20);
        addressLoadingView = new ProgressBar(getContext());
        rlp = new LayoutParams(size, size);
        rlp.addRule(CENTER_IN_PARENT, -1);
        addressLoadingView.setLayoutParams(rlp);
        // Inserted at child index 0 instead of appended.
        addView(addressLoadingView, 0);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setBackgroundResource(R.drawable.location_selector_addr_bg);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected LocationClient getLocationClient() {
        if (locationClient == null) {
            locationClient = newLocationClient();
        }
        return locationClient;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Only affects a move while isFirstLocation is still true.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
    /**
     * Posts to the map so that measurements taken after layout are available, then sizes and
     * places a locate button from the map's children; each tap on it requests a fresh fix.
     */
    public void addLoactionView() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                final int[] mapViewLocation = new int[2];
                mapView.getLocationInWindow(mapViewLocation);
                final int mapViewWdith = mapView.getMeasuredWidth();
                Log.i(TAG, "#addLoactionView mapViewWidth = " + mapViewWdith);
                int scaleViewWidth = 0;
                int scaleViewMarginRight = 0;
                int scaleViewMarginBottom = 0;
                // Each pass overwrites the three values, so the result comes from the last child
                // only.
                int childCount = mapView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = mapView.getChildAt(i);
                    int[] location = new int[2];
                    int width = childView.getMeasuredWidth();
                    int height = childView.getMeasuredHeight();
                    childView.getLocationOnScreen(location);
                    scaleViewWidth = width;
                    // Gap from the child's right edge to the map's right edge: a map 1080 px wide
                    // with a child at x 960 and 100 px wide gives 20.
                    scaleViewMarginRight =  mapViewWdith - location[0] - width;
                    // Child height plus half its width: height 40 and width 100 give 90.
                    scaleViewMarginBottom = height + width / 2;
                }
                // Width shrinks by 2 dp and the right margin grows by 1 dp before the zero checks.
                int border = UnitConverter.dip2px(getContext(), 2);
                scaleViewWidth -= border;
                scaleViewMarginRight += UnitConverter.dip2px(getContext(), 1);
                if (scaleViewWidth == 0){
                    //使用默认值
                    scaleViewWidth = getResources().getDimensionPixelSize(R.dimen.location_positioning_btn_width);
                }
                LayoutParams rlp = new LayoutParams(scaleViewWidth, scaleViewWidth);
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundResource(R.drawable.btn_location);
                layout.setGravity(Gravity.CENTER);
                rlp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                rlp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                if (scaleViewMarginRight == 0){
                    //使用默认值
                    scaleViewMarginRight = getResources().getDimensionPixelSize(R.dimen.location_positioning_btn_margin_right);
                }
                rlp.bottomMargin = scaleViewMarginBottom;
                rlp.rightMargin = scaleViewMarginRight;
                layout.setLayoutParams(rlp);
                ImageView view = new ImageView(getContext());
                view.setImageResource(R.drawable.icon_location);
                // Each tap registers another listener on the shared client; a null fix shows a
                // toast and calls onFail but leaves the listener registered and the client
                // running.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final LocationClient locationClient = getLocationClient();
                        locationClient.registerLocationListener(new BDLocationListener() {
                            @Override
                            public void onReceiveLocation(BDLocation location) {
                                if (location == null) {
                                    Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.get_location_msg_fail), Toast.LENGTH_LONG).show();
                                    if (onBDLocationViewListener != null) {
                                        onBDLocationViewListener.onFail();
                                    }
                                    return;
                                }
                                if (mBDLocationListener != null){
                                    mBDLocationListener.onReceiveLocation(location);
                                }
                                // Unregisters and stops on the first non-null fix so later
                                // periodic fixes from the 5000 ms scan span never reach this
                                // listener.
                                locationClient.unRegisterLocationListener(this);
                                locationClient.stop();
                                LocationInfo li = new LocationInfo();
                                li.setLocation(location.getLatitude(), location.getLongitude());
                                li.setAddress(location.getAddrStr());
                                // Selects first, so the map is observed and the spinner set, then
                                // addCurrentLocationView shows the info window and recentres.
                                setSelectorLocationInfo(li);
                                addCurrentLocationView(li);
                                if (onBDLocationViewListener != null) {
                                    onBDLocationViewListener.onLocationInfoChanged(li);
                                }
                            }
                        });
                        locationClient.start();
                    }
                });
                int size = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 35);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
                layout.addView(view, llp);
                // No params are passed, so the ones set on the layout above are used: bottom-right
                // with the derived margins.
                addView(layout);
            }
        });
    }

    /**
     * Bound to the application instance, not to this view's context; the 5000 ms scan span keeps
     * fixes coming until stop, with addresses and nearby places requested and a 10000 ms timeout.
     */
    public static LocationClient newLocationClient() {
        LocationClient locationClient = new LocationClient(BaseApplication.Instance);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.disableCache(true);
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPriority(1);
        option.setTimeOut(10000);
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址描述
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
        return locationClient;
    }

    /**
     * Covers the view with a full-screen loading overlay and starts the client; the first accepted
     * fix removes the overlay, stops the client, selects and shows the point, then calls callback
     * and finally onLocationInfoChanged.
     */
    public void loadCurrentLocationInfo(final Method.Action1<LocationInfo> callback) {
        final View loadingView = getCurrentLocationLoadingView();
        addView(loadingView);
        final LocationClient locationClient = getLocationClient();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix shows a toast and calls onFail, but the overlay and listener both
                // remain.
                if(location == null){
                    Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.get_location_msg_fail), Toast.LENGTH_LONG).show();
                    if(onBDLocationViewListener!=null){
                        onBDLocationViewListener.onFail();
                    }
                    return;
                }
                // When both coordinates print as this literal the fix is skipped silently, keeping
                // the overlay and listener so the next periodic fix gets another chance.
                if("4.9E-324".equals(Double.toString(location.getLatitude())) && "4.9E-324".equals(Double.toString(location.getLongitude())))
                    return;
                if(mBDLocationListener!=null){
                    mBDLocationListener.onReceiveLocation(location);
                }
                // The overlay is removed only here, once a fix is accepted.
                removeView(loadingView);
                locationClient.unRegisterLocationListener(this);
                locationClient.stop();
                LocationInfo li = new LocationInfo();
                li.setLocation(location.getLatitude(), location.getLongitude());
                li.setAddress(location.getAddrStr());
                setSelectorLocationInfo(li);
                addCurrentLocationView(li);
                if (callback != null) {
                    callback.invoke(li);
                }
                if (onBDLocationViewListener != null) {
                    onBDLocationViewListener.onLocationInfoChanged(li);
                }
            }
        });
        locationClient.start();
    }

    /**
     * Black full-screen overlay holding a 60 dp spinner with the waiting text 20 dp below it.
     */
    protected View getCurrentLocationLoadingView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(rlp);
        ProgressBar progressBar = new ProgressBar(getContext());
        LinearLayout.LayoutParams llp = null;
        int size = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 60);
        llp = new LinearLayout.LayoutParams(size, size);
        layout.addView(progressBar, llp);
        TextView textView = new TextView(getContext());
        textView.setText(UITools.getLocaleTextResource(R.string.ensure_location));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        int margin = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 20);
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, margin, 0, 0);
        layout.addView(textView, llp);
        return layout;
    }

    public void addCurrentLocationView() {
        loadCurrentLocationInfo(null);
    }

    /**
     * In non-drag mode shows an inflated item as an info window at the point, raised by 14, with
     * its text set but invisible; the context must be an Activity or the cast fails.
     */
    public void addCurrentLocationView(final LocationInfo li) {
        if(!canDrag) {
            View locationItemView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.mapview_location_item, null);
            TextView textView = (TextView) locationItemView.findViewById(R.id.text_view);
            textView.setText(li.getAddress());
            textView.setVisibility(View.INVISIBLE);
            LatLng latLng = new LatLng(li.getLatitude(), li.getLongitude());
            InfoWindow mInfoWindow = new InfoWindow(locationItemView, latLng, 14);
            mapView.getMap().showInfoWindow(mInfoWindow);
        }
        moveto(li);
    }

    public LocationInfo getSelected() {
        return locationInfo;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Centres the map on the point without animation; zoom is added only on the very first move.
     */
    public void moveto(LocationInfo li) {
        final double latitude = li.getLatitude();
        final double longitude = li.getLongitude();
        //定义地图状态
        LatLng ll = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder().target(new LatLng(latitude, longitude));
        if(isFirstLocation){
            builder.zoom(zoom);
            isFirstLocation = false;
        }
        MapStatus mMapStatus = builder.build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mapView.getMap().setMapStatus(mMapStatusUpdate);
    }
    /**
     * Shared by moveto and moveToWithAnimate, so whichever runs first applies zoom.
     */
    boolean isFirstLocation = true;
    /**
     * Ignores null, animates to the place, then writes it into the selection through
     * uploadLocation.
     */
    public void moveToWithAnimate(PoiInfo poiInfo){
        if(poiInfo == null)
            return;
        final double latitude = poiInfo.location.latitude;
        final double longitude = poiInfo.location.longitude;
        //定义地图状态
        MapStatus.Builder builder = new MapStatus.Builder().target(new LatLng(latitude, longitude));
        if(isFirstLocation){
            builder.zoom(zoom);
            isFirstLocation = false;
        }
        MapStatus mMapStatus = builder.build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mapView.getMap().animateMapStatus(mMapStatusUpdate);
        uploadLocation(poiInfo);
    }

    /**
     * Passing true creates a new geocoder and installs the drag listener; a successful reverse
     * lookup writes the address, which through update hides the spinner.
     */
    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
        if (canDrag) {
            final GeoCoder search = GeoCoder.newInstance();
            search.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // On a null or failed lookup the address stays null, so the spinner stays
                    // visible.
                    if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        return;
                    }
                    locationInfo.setAddress(reverseGeoCodeResult.getAddress());
                    if (onBDLocationViewListener != null) {
                        onBDLocationViewListener.onDragAfter(reverseGeoCodeResult);
                    }
                }
            });
            wrapMapView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);
                    // Only a release or cancel triggers the settle, lookup and marker hop.
                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                        // A non-null locationInfo means initSelectorView has run, so indicatorView
                        // is safe to animate below.
                        if (locationInfo == null)
                            return false;
                        // Lifts the marker by half its height over 300 ms; the end listener then
                        // drops it back over another 300 ms.
                        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, -0.5f);
                        ta.setDuration(300);
                        ta.setZAdjustment(Animation.ZORDER_BOTTOM);
                        ta.setAnimationListener(new EmptyAnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                                        Animation.RELATIVE_TO_SELF, 0f,
                                        Animation.RELATIVE_TO_SELF, -0.5f,
                                        Animation.RELATIVE_TO_SELF, 0f);
                                ta.setDuration(300);
                                ta.setAnimationListener(new EmptyAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                });
                                indicatorView.clearAnimation();
                                indicatorView.startAnimation(ta);
                            }
                        });
                        indicatorView.clearAnimation();
                        indicatorView.startAnimation(ta);
                        // Clearing the address notifies observers, so update shows the spinner
                        // until the lookup answers.
                        locationInfo.setAddress(null);
                        velocityTracker.computeCurrentVelocity(200);
                        // Velocity is measured per 200 ms, so a fling keeps the map moving after
                        // the finger lifts; the wait grows with the fling speed before the centre
                        // is read. Example: x 100 and y 50 px per 200 ms give 150 + 300 = 450 ms.
                        // Speed in either direction lengthens the wait.
                        long delay = (long) (Math.abs(velocityTracker.getXVelocity()) + Math.abs(velocityTracker.getYVelocity())) + 300;
                        // Posted on this view; reads the settled centre, writes it (update
                        // recentres to the same point), requests the reverse lookup, then calls
                        // onDragBefore before that result arrives.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LatLng latLng = mapView.getMap().getMapStatus().target;
                                locationInfo.setLocation(latLng.latitude, latLng.longitude);
                                search.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                                if (onBDLocationViewListener != null) {
                                    onBDLocationViewListener.onDragBefore(latLng);
                                }
                            }
                        }, delay);
                    }
                    // Returning false lets the map still handle the gesture itself.
                    return false;
                }
            });
        } else {
            // Only removes the touch listener; a marker already added stays on screen.
            wrapMapView.setOnTouchListener(null);
        }
    }

    @Override
    public void update(Observable o, Object data) {
        LocationInfo li = (LocationInfo) o;
        if (data == null || "location".equals(data)) {
            moveto(li);
            if (onBDLocationViewListener != null) {
                onBDLocationViewListener.onLocationInfoChanged(li);
            }
        }
        if (data == null || "address".equals(data)) {
            // addressLoadingView exists here because the observer is added only after
            // initSelectorView.
            if (TextUtils.isEmpty(li.getAddress())) {
                addressLoadingView.setVisibility(View.VISIBLE);
            } else {
                addressLoadingView.setVisibility(View.GONE);
            }
            if (onBDLocationViewListener != null) {
                onBDLocationViewListener.onLocationInfoChanged(li);
            }
        }
    }

    /**
     * The address is assigned directly without notifying, and setLocation notifies only
     * "location", so update's address branch does not run; the spinner is hidden explicitly
     * instead.
     */
    public void uploadLocation(PoiInfo poiInfo) {
        if (locationInfo != null) {
            locationInfo.address = poiInfo.address;
            locationInfo.setLocation(poiInfo.location.latitude, poiInfo.location.longitude);
        }
        addressLoadingView.setVisibility(View.GONE);
    }

    public void setOnBDLocationViewListener(OnBDLocationViewListener onBDLocationViewListener) {
        this.onBDLocationViewListener = onBDLocationViewListener;
    }

    public BDLocationListener getBDLocationListener() {
        return mBDLocationListener;
    }

    public void setBDLocationListener(BDLocationListener dDLocationListener) {
        this.mBDLocationListener = dDLocationListener;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing view; each setter marks the
     * object changed and then notifies with the tag "location" or "address".
     */
    public class LocationInfo extends Observable {
        protected double latitude;
        protected double longitude;
        protected String address;

        public void setLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            // java.util.Observable sends no notification unless setChanged was called first.
            setChanged();
            notifyObservers("location");
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setAddress(String address) {
            this.address = address;
            setChanged();
            notifyObservers("address");
        }

        public String getAddress() {
            return address;
        }

        /**
         * Copies through the setters, so the copy notifies its own observers, of which it has none
         * yet; the original's observers are not carried over.
         */
        @Override
        public LocationInfo clone() {
            LocationInfo cloneObject = new LocationInfo();
            cloneObject.setLocation(this.latitude, this.longitude);
            cloneObject.setAddress(this.address);
            return cloneObject;
        }
    }

    /**
     * onDragBefore gets the settled centre, onDragAfter the reverse lookup result,
     * onLocationInfoChanged fires from several paths, and onFail on a null fix.
     */
    public static interface OnBDLocationViewListener {
        public void onDragBefore(LatLng latLng);

        public void onDragAfter(ReverseGeoCodeResult reverseGeoCodeResult);

        public void onLocationInfoChanged(LocationInfo li);

        public void onFail();
    }

    /**
     * No-op adapter, so hosts override only the callbacks they need.
     */
    public static class SimpleOnBDLocationViewListener implements OnBDLocationViewListener {

        @Override
        public void onDragBefore(LatLng latlng) {

        }

        @Override
        public void onDragAfter(ReverseGeoCodeResult reverseGeoCodeResult) {

        }

        @Override
        public void onLocationInfoChanged(LocationInfo li) {

        }

        @Override
        public void onFail() {

        }
    }
}
