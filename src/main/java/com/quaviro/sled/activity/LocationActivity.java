/*
 * Lets the user pick their current location, or view a given one, on a Baidu map, and hands the
 * pick back as a JSON string. In pick mode, initData starts the location client behind an
 * 11-second watchdog. The first valid fix fills locInfoBean, and the client is then stopped. With
 * move support on, each finger lift on the wrapper view queues handler message 0, which
 * reverse-geocodes the map centre; onGetReverseGeoCodeResult writes the address back and
 * updateAddrStr shows it. In view mode, a JSON location from the intent or a chat message is
 * parsed and drawn as a red marker at zoom 17.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.WrapMapView;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends CMBaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {
	static {
		// Runs once at class load, before the instance field initializer creates the GeoCoder, so
		// the SDK check comes before any map or search object exists.
		BaiduInit.checkBdSdkInit();
	}

	/**
	 * Resolved once when the class loads, not per instance, so the labels keep the language active
	 * at that moment.
	 */
	private static final String[] KEYS = { UITools.getLocaleTextResource(R.string.park), UITools.getLocaleTextResource(R.string.ktv), UITools.getLocaleTextResource(R.string.cinema), UITools.getLocaleTextResource(R.string.attractions), UITools.getLocaleTextResource(R.string.restaurant),
			UITools.getLocaleTextResource(R.string.mcdonald), UITools.getLocaleTextResource(R.string.kfc), UITools.getLocaleTextResource(R.string.pizza_hut), UITools.getLocaleTextResource(R.string.hotel), UITools.getLocaleTextResource(R.string.hospital), UITools.getLocaleTextResource(R.string.scholl), UITools.getLocaleTextResource(R.string.business) };

	private View btnOk;
	private View btnDel;
	private View btnBack;

	private MapView mMapView;
	private TextView locAddrInfo;
	private View loadingLayout;
	private View locAddrPb;

	private View locGreenMark;
	private View locMarkShadow;
	private View locInfoLayout;

	private WrapMapView wrapMapView;

	private BDLocationListenner locationListenner;
	private LocationClient locClient;
	private BaiduMap baiduMap;
	/**
	 * The one location record shared by the location listener, the drag handler, both geocode
	 * callbacks and the OK button; it is null until initData assigns it.
	 */
	private LocationInfo locInfoBean;

	/**
	 * True when the activity shows a passed-in location instead of picking one.
	 */
	private boolean isView = false;
	/**
	 * Read only in view mode, and it matters only together with FROM_MICROBLOG, where it reveals
	 * the delete button.
	 */
	private boolean isEdit = false;
	/**
	 * One of FROM_CHAT or FROM_MICROBLOG, taken from the "from" extra, which defaults to
	 * FROM_CHAT.
	 */
	private int fromWhere = 0;

	private MessageModel message;

	/**
	 * Built at field initialization, which happens after the static SDK check.
	 */
	GeoCoder mSearch = GeoCoder.newInstance();

	/**
	 * Order matters: initView must assign mMapView before getMap, and locClient with its listener
	 * must exist before initLocationOption configures it and initData may start it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location);

		initView();
		baiduMap = mMapView.getMap();

		locClient = new LocationClient(getApplicationContext());
		locationListenner = new BDLocationListenner();
		locClient.registerLocationListener(locationListenner);
		mSearch.setOnGetGeoCodeResultListener(this);

		initLocationOption();
		initData();
		removeLogo();
	}

	// Hides the map's logo / zoom control child view
	private void removeLogo() {
		// Only index 1 is checked, and only hidden if it is an ImageView or ZoomControls, so any
		// other child there is left alone.
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The PoiSearch and its listener are recreated on every resume, and only when move support
		// is on.
		if (ATCompileUtil.ATGlobal.IS_LOCATION_SUPPORT_MOVE) {
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

				@Override
				public void onGetPoiResult(PoiResult poiResult) {
					if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
						Toast.makeText(LocationActivity.this, UITools.getLocaleTextResource(R.string.not_found_result), Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
					String addrStr = poiDetailResult.getAddress();

					LogPrint.debug("addr str: " + poiDetailResult.getAddress());
					// With no POI address, this falls back to the same path as handleMessage: it
					// takes the map centre, clears the old address and reverse-geocodes.
					if (addrStr == null || addrStr.equals("")) {
						LatLng locLatLng = baiduMap.getMapStatus().target;
						locInfoBean.latitude = locLatLng.latitude;
						locInfoBean.longitude = locLatLng.longitude;
						locInfoBean.addrStr = null;

						LogPrint.debug("loc info: " + locInfoBean);
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(locLatLng));
					} else {
						locInfoBean.addrStr = addrStr;
						updateAddrStr(locInfoBean);
					}
				}

				@Override
				public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

				}

				@Override
				public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

				}
			});
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure, locInfoBean keeps the new centre coordinates but a null address, so OK would
		// send an empty "addr".
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, UITools.getLocaleTextResource(R.string.sorry_not_found_result), Toast.LENGTH_LONG).show();
			return;
		} else {
			locInfoBean.addrStr = result.getAddress();
			updateAddrStr(locInfoBean);
		}
	}

	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The client is stopped only if started; view mode never starts it.
		if (locClient != null && locClient.isStarted())
			locClient.stop();
	}

	private void initView() {
		btnOk = findViewById(R.id.location_btn_ok);
		btnDel = findViewById(R.id.location_btn_del);
		btnBack = findViewById(R.id.btn_back);
		locAddrPb = findViewById(R.id.location_bd_pb);
		locGreenMark = findViewById(R.id.location_bd_mark);
		locMarkShadow = findViewById(R.id.location_bd_mark_shadow);
		loadingLayout = findViewById(R.id.location_loading_layout);
		locInfoLayout = findViewById(R.id.location_bd_info_layout);
		mMapView = (MapView) findViewById(R.id.location_bd_mapview);
		locAddrInfo = (TextView) findViewById(R.id.location_bd_addr_info);
		wrapMapView = (WrapMapView) findViewById(R.id.location_bd_myview);

		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnDel.setOnClickListener(this);
	}

	private void initData() {
		// Without move support, the centre pin, its shadow and the address panel are hidden, and
		// the result is drawn as a marker by showOverlay instead.
		if (!ATCompileUtil.ATGlobal.IS_LOCATION_SUPPORT_MOVE) {
			locInfoLayout.setVisibility(View.GONE);
			locMarkShadow.setVisibility(View.GONE);
			locGreenMark.setVisibility(View.GONE);
		}
		isView = getIntent().getBooleanExtra("is_view", false);
		fromWhere = getIntent().getIntExtra("from", FROM_CHAT);
		if (isView) {
			String locAddr;
			String locName;
			isEdit = getIntent().getBooleanExtra("is_edit", false);

			locInfoLayout.setVisibility(View.GONE);
			locGreenMark.setVisibility(View.GONE);
			locMarkShadow.setVisibility(View.GONE);
			btnOk.setVisibility(View.GONE);

			if (fromWhere == FROM_CHAT) {
				message = (MessageModel) getIntent().getParcelableExtra("message");
				// The message content must be the JSON that LocationInfo(String) parses: latitude,
				// longitude and addr.
				locAddr = message.getContent();

				String currId = SharedPrefManager.getInstance(getApplicationContext()).getLoginUserId();
				// The sender is labelled as self when their id equals the logged-in user's id;
				// otherwise the sender's name is used.
				if (message.getFromId().equals(currId)) {
					locName = UITools.getLocaleTextResource(R.string.self_text);
					showCustomOverlay(locInfoBean, R.drawable.location_mark_red, UITools.getLocaleTextResource(R.string.self_text));
				} else {
					locName = message.getFromName();
				}
			} else {
				locAddr = getIntent().getStringExtra("loc_addr");
				locName = getIntent().getStringExtra("name");
				if (locName == null) {
					locName = UITools.getLocaleTextResource(R.string.self_text);
				}
			}
			try {
				// Bad JSON or a missing key lands in the catch below, which toasts and closes the
				// activity.
				locInfoBean = new LocationInfo(locAddr);

				showCustomOverlay(locInfoBean, R.drawable.location_mark_red, locName);

				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(locInfoBean.latitude, locInfoBean.longitude), 17);
				baiduMap.setMapStatus(msu);

				loadingLayout.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.obtain_location_info_fail), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

		} else {
			// The watchdog is 11 s, just past the client's 10 s timeout set in initLocationOption.
			// Only a valid fix in the listener removes it; otherwise getLocationTimer closes the
			// activity.
			handler.postDelayed(getLocationTimer, 11 * 1000);

			locInfoBean = new LocationInfo();
			locClient.start();
			if (ATCompileUtil.ATGlobal.IS_LOCATION_SUPPORT_MOVE) {
				wrapMapView.setOnTouchListener(new View.OnTouchListener() {
					// Per-listener flag so that only the first ACTION_MOVE of a gesture hides the
					// panel and clears the text.
					private boolean hasPlay = false;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_MOVE:
							if (!hasPlay) {
								hasPlay = true;
								locInfoLayout.setVisibility(View.GONE);
								locAddrInfo.setText("");
							}
							break;
						case MotionEvent.ACTION_UP:
							// Drops a geocode still pending from an earlier lift, so only the last
							// lift is resolved. Example: a lift at 0 s queues message 0 for 1 s; a
							// second lift at 0.6 s removes it and queues a new one for 1.6 s.
							handler.removeMessages(0);
							hasPlay = false;
							locInfoLayout.setVisibility(View.VISIBLE);
							locAddrInfo.setVisibility(View.GONE);
							locAddrPb.setVisibility(View.VISIBLE);

							Animation markAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.location_mark_anim);
							Animation shadowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.location_mark_shadow_anim);
							markAnim.setDuration(300);
							shadowAnim.setDuration(300);
							locGreenMark.startAnimation(markAnim);
							locMarkShadow.startAnimation(shadowAnim);

							// resolve the new map centre once the drag has settled
							handler.sendEmptyMessageDelayed(0, 1000);
							break;
						}
						// Returning false leaves the event unconsumed by this listener.
						return false;
					}
				});
			}
		}
	}

	private void initLocationOption() {
		LocationClientOption locOption = new LocationClientOption();
		locOption.setOpenGps(true);
		locOption.setAddrType("all");
		// bd09ll is Baidu's latitude/longitude system, the one the map's LatLng uses, so fixes can
		// be placed on the map directly.
		locOption.setCoorType("bd09ll");
		// Requests a new fix every 5000 ms. updateAddrStr and showOverlay stop the client, so in
		// practice only the first valid fix is used.
		locOption.setScanSpan(5000);
		locOption.disableCache(true);
		locOption.setIsNeedAddress(true);
		locOption.setLocationNotify(true);
		locOption.setServiceName("com.baidu.location.service_v2.9");
		locOption.setPriority(1);
		// The 10 s request timeout is shorter than the 11 s watchdog started in initData.
		locOption.setTimeOut(1000 * 10);

		locClient.setLocOption(locOption);

		// Sets zoom 17 with no target; the map is centred later, when a fix arrives.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).build()));
		baiduMap.setMyLocationEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			finish();
		} else if (v.getId() == btnDel.getId()) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == btnOk.getId()) {
			Intent intent = new Intent();
			try {
				// If serializing throws, setResult is skipped and finish returns the default
				// RESULT_CANCELED.
				intent.putExtra("location", locInfoBean.objToJsonStr());
				setResult(RESULT_OK, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * In-memory location whose JSON form uses the keys latitude, longitude and addr; isSelf
	 * chooses the marker colour in showOverlay.
	 */
	class LocationInfo {
		public boolean isSelf = true;
		public String addrStr;
		public double latitude;
		public double longitude;

		public LocationInfo() {
		}

		/**
		 * All three keys are required: getDouble and getString throw JSONException if a key is
		 * absent or cannot be converted.
		 */
		public LocationInfo(String content) throws JSONException {
			JSONObject json = new JSONObject(content);
			latitude = json.getDouble("latitude");
			longitude = json.getDouble("longitude");
			addrStr = json.getString("addr");
		}

		public String toString() {
			return "addr: " + addrStr + "; " + "latitude: " + latitude + "; " + "longitude: " + longitude;
		}

		/**
		 * Writes a null address as an empty string, so the output always parses back through the
		 * JSON constructor.
		 */
		public String objToJsonStr() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("latitude", locInfoBean.latitude);
			json.put("longitude", locInfoBean.longitude);
			json.put("addr", locInfoBean.addrStr == null ? "" : locInfoBean.addrStr);
			return json.toString();
		}
	}

	/**
	 * Recentres on the point, draws a green marker for self or red otherwise, then stops the
	 * client so later 5 s updates add no more markers.
	 */
	public void showOverlay(LocationInfo locInfo, String locUser) {
		LatLng llA = new LatLng(locInfo.latitude, locInfo.longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
		baiduMap.setMapStatus(u);

		if (locInfo.isSelf)
			showCustomOverlay(locInfo, R.drawable.location_mark_green1, locUser);
		else
			showCustomOverlay(locInfo, R.drawable.location_mark_red, locUser);

		if (locClient != null && locClient.isStarted()) {
			locClient.stop();
		}
	}

	/**
	 * Values for the "from" intent extra.
	 */
	public static final int FROM_CHAT = 0;
	public static final int FROM_MICROBLOG = 1;

	/**
	 * Adds a marker plus an info window at the point. Any exception is printed and swallowed,
	 * which leaves the loading layout hidden but may show no marker.
	 */
	public void showCustomOverlay(LocationInfo locInfo, int markBgId, String locUser) {
		try {
			LogPrint.debug("location info: " + locInfo);
			loadingLayout.setVisibility(View.GONE);
			LatLng llA = new LatLng(locInfo.latitude, locInfo.longitude);

			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(markBgId);
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA);
			if (mMapView != null) {
				baiduMap.addOverlay(ooA);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.ui_location_info_layout, null);

				View locPb = layout.findViewById(R.id.location_info_layout_pb);

				// The delete button appears only for a microblog location opened for editing.
				if (fromWhere == FROM_MICROBLOG) {
					if (isEdit)
						btnDel.setVisibility(View.VISIBLE);
				}

				// With a null or blank address, the info window keeps its progress bar instead of
				// the text.
				if (locInfo.addrStr != null && !locInfo.addrStr.trim().equals("")) {
					TextView locText = (TextView) layout.findViewById(R.id.location_info_layout_loc_info);

					locText.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.the_location), locUser) + "\r\n" + locInfo.addrStr);

					locPb.setVisibility(View.GONE);
					locText.setVisibility(View.VISIBLE);
				}

				InfoWindow mInfoWindow;
				mInfoWindow = new InfoWindow(layout, llA, 0);
				baiduMap.showInfoWindow(mInfoWindow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the address progress bar for the text, shows "[my location]" plus the address,
	 * recentres the map and stops the client. It is reached from the location listener, the
	 * reverse-geocode result and the POI detail result.
	 */
	public void updateAddrStr(LocationInfo locInfo) {
		locAddrPb.setVisibility(View.GONE);
		locAddrInfo.setVisibility(View.VISIBLE);

		locAddrInfo.setText("[" + UITools.getLocaleTextResource(R.string.my_location) + "]\r\n" + (locInfo.addrStr == null ? "" : locInfo.addrStr));
		LatLng llA = new LatLng(locInfo.latitude, locInfo.longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
		baiduMap.setMapStatus(u);

		if (locClient != null && locClient.isStarted()) {
			locClient.stop();
		}

	}

	public class BDLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			LogPrint.debug("DEBUG", "onReceiveLocation");
			if (location == null) {
				LogPrint.debug("DEBUG", "location null");
				return;
			}
			int locType = location.getLocType();
			// Only GPS, network, offline and cache fixes count; any other type returns here and
			// leaves the watchdog running.
			if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
					&& locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation) {
				LogPrint.debug("DEBUG", "location failed: " + locType);
				return;
			}

			// Only a valid fix cancels the watchdog, so null or failed callbacks still let the
			// 11-second timeout close the activity.
			handler.removeCallbacks(getLocationTimer);

			loadingLayout.setVisibility(View.GONE);
			// The buffer is built only for the debug log and has no effect on the UI.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\n" + UITools.getLocaleTextResource(R.string.province));
				sb.append(location.getProvince());
				sb.append("\n" + UITools.getLocaleTextResource(R.string.city));
				sb.append(location.getCity());
				sb.append("\n" + UITools.getLocaleTextResource(R.string.county));
				sb.append(location.getDistrict());
				sb.append("\naddr : ");
				String addrStr = location.getAddrStr();
				sb.append(addrStr);
			}
			sb.append("\nsdk version : ");
			sb.append(locClient.getVersion());
			sb.append("\nisCellChangeFlag : ");
			sb.append(location.isCellChangeFlag());
			LogPrint.debug(sb.toString());

			// A fix overwrites all of locInfoBean, including any address set earlier.
			locInfoBean.isSelf = true;
			locInfoBean.latitude = location.getLatitude();
			locInfoBean.longitude = location.getLongitude();
			locInfoBean.addrStr = location.getAddrStr();

			if (ATCompileUtil.ATGlobal.IS_LOCATION_SUPPORT_MOVE)
				updateAddrStr(locInfoBean);
			else
				showOverlay(locInfoBean, UITools.getLocaleTextResource(R.string.self_text));
		}
	}

	/**
	 * Fires if no valid fix arrives within 11 s: it shows a failure toast and closes without
	 * setting a result.
	 */
	private Runnable getLocationTimer = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), UITools.getLocaleTextResource(R.string.get_location_msg_fail), Toast.LENGTH_LONG).show();
			finish();
		}
	};

	/**
	 * Assigned in onResume only when move support is on; otherwise it stays null.
	 */
	PoiSearch mPoiSearch;
	// Reverse-geocodes the current map centre
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 arrives up to 1 s after a lift, so it is ignored if the activity is
			// already closing.
			if (LocationActivity.this.isFinishing())
				return;
			LatLng locLatLng = baiduMap.getMapStatus().target;
			locInfoBean.latitude = locLatLng.latitude;
			locInfoBean.longitude = locLatLng.longitude;
			// The address is cleared until the geocode result arrives, so OK pressed in between
			// sends an empty "addr".
			locInfoBean.addrStr = null;

			LogPrint.debug("loc info: " + locInfoBean);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(locLatLng));

		}
	};

}
