package com.quaviro.sled.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BDLocationView;

/**
 * Shows a place received in a location message on the map: a marker at the intent's "latitude" and
 * "longitude", and its "addr" below the map (the coordinates when the address is unknown).
 */
public class BDLocationViewFragment extends CMBaseFragment {
    protected BDLocationView locationView;
    protected TextView addrView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bdlocation_view_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        locationView = findViewById(R.id.location_view);
        addrView = findViewById(R.id.location_addr_view);

        double latitude = getActivity().getIntent().getDoubleExtra("latitude", 0);
        double longitude = getActivity().getIntent().getDoubleExtra("longitude", 0);
        String addr = getActivity().getIntent().getStringExtra("addr");
        if (TextUtils.isEmpty(addr)) {
            addrView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.not_get_place_names),
                    "" + longitude, "" + latitude));
        } else {
            addrView.setText(addr);
        }

        BDLocationView.LocationInfo locationInfo = locationView.new LocationInfo();
        locationInfo.setLocation(latitude, longitude);
        locationInfo.setAddress(addr);
        locationView.addCurrentLocationView(locationInfo);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        locationView.onResume();
    }

    @Override
    public void onPause() {
        locationView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (locationView != null) {
            locationView.destory();
        }
        super.onDestroy();
    }
}
