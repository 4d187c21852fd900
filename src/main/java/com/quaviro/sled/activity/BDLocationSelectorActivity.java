/*
 * Lets the user pick a location in a BDLocationView and returns its longitude, latitude and
 * address as the activity result. A timeout posted in onCreate shows a failure toast and closes
 * the screen unless a location arrives first. A reported failure runs the same timeout at once.
 * Lifecycle and state-saving calls are forwarded to the location view.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BDLocationView;

public class BDLocationSelectorActivity extends CMBaseActivity {
    protected String title;

    protected View toolbar;
    protected View backView;
    protected View okView;
    protected BDLocationView locationView;

    /**
     * Taken from the canDrag extra, defaulting to false, and passed on to the location view.
     */
    protected boolean canDrag;

    /**
     * This is null until the first onLocationInfoChanged. okView becomes visible only after that
     * callback assigns it.
     */
    protected BDLocationView.LocationInfo curLocationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdlocation_selector_activity);

        // The timeout is 11 * 1000 = 11000 ms. It is removed as soon as the view reports a
        // location or a failure.
        BaseApplication.uiHandler.postDelayed(checkLocation, 11 * 1000);

        // This relies on locationView having been assigned by initViews before this line runs.
        locationView.addCurrentLocationView();

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        canDrag = intent.getBooleanExtra("canDrag",false);

        headBarTitleView.setText(title);

        locationView.setCanDrag(canDrag);
    }

    @Override
    protected void initViews() {
        super.initViews();

        toolbar = findViewById(R.id.head_bar_layout);
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        locationView = findViewById(R.id.location_view);

        // OK stays hidden until a location is known, so a result is never built from an unset
        // location.
        okView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The three extras are read by the caller under these exact keys.
                intent.putExtra("longitude", curLocationInfo.getLongitude());
                intent.putExtra("latitude", curLocationInfo.getLatitude());
                intent.putExtra("addr", curLocationInfo.getAddress());

                setResult(RESULT_OK,intent);
                finish();
            }
        });
        locationView.setOnBDLocationViewListener(new BDLocationView.SimpleOnBDLocationViewListener(){

            @Override
            public void onLocationInfoChanged(BDLocationView.LocationInfo li) {
                // The pending timeout is cancelled so it cannot close the screen after a location
                // has arrived. Each later change replaces the stored location.
                BaseApplication.uiHandler.removeCallbacks(checkLocation);
                curLocationInfo = li;

                toolbar.setVisibility(View.VISIBLE);
                okView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail() {
                // The pending timeout is removed and then run immediately, so the failure toast
                // shows once and the screen finishes without waiting.
                BaseApplication.uiHandler.removeCallbacks(checkLocation);
                checkLocation.run();

            }
        });
    }

    @Override
    public void onResume() {
        // The location view is resumed before, and paused before, the activity's own super calls.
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
        locationView.destory();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        locationView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        locationView.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The toast uses the application context so it can still show after this activity finishes.
     */
    protected Runnable checkLocation = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext()
                    ,UITools.getLocaleTextResource(R.string.get_location_msg_fail)
                    ,Toast.LENGTH_LONG).show();

            finish();
        }
    };
}
