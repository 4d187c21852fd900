package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BDLocationView;

/**
 * The map place selector (SignInApi.makeSelectLocationIntent), the fragment form of
 * BDLocationSelectorActivity: the map opens at the current location; with the "canDrag" extra the
 * place can be dragged to another point. OK returns RESULT_OK with "longitude", "latitude" and
 * "addr"; without a location within 11 seconds the screen says so and closes.
 */
public class BDLocationSelectorFragment extends CMBaseFragment {
    protected View okView;
    protected BDLocationView locationView;
    protected BDLocationView.LocationInfo curLocationInfo;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bdlocation_selector_activity, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        okView = findViewById(R.id.ok_view);
        locationView = findViewById(R.id.location_view);
        okView.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            headBarTitleView.setText(title);
        locationView.setCanDrag(intent.getBooleanExtra("canDrag", false));

        BaseApplication.uiHandler.postDelayed(checkLocation, 11 * 1000);
        locationView.addCurrentLocationView();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("longitude", curLocationInfo.getLongitude());
                intent.putExtra("latitude", curLocationInfo.getLatitude());
                intent.putExtra("addr", curLocationInfo.getAddress());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        locationView.setOnBDLocationViewListener(new BDLocationView.SimpleOnBDLocationViewListener() {
            @Override
            public void onLocationInfoChanged(BDLocationView.LocationInfo li) {
                BaseApplication.uiHandler.removeCallbacks(checkLocation);
                curLocationInfo = li;
                headBarLayout.setVisibility(View.VISIBLE);
                okView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail() {
                BaseApplication.uiHandler.removeCallbacks(checkLocation);
                checkLocation.run();
            }
        });
    }

    @Override
    public void onResume() {
        locationView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        locationView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BaseApplication.uiHandler.removeCallbacks(checkLocation);
        locationView.destory();
        super.onDestroy();
    }

    protected Runnable checkLocation = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.get_location_msg_fail), Toast.LENGTH_LONG).show();
            finish();
        }
    };
}
