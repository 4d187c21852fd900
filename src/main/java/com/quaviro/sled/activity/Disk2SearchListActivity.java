/*
 * Full-text search screen that places a Disk2SearchFragment in the content layout and passes the
 * search bar text to it once typing pauses for a second.
 */
package com.quaviro.sled.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2SearchFragment;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;

public class Disk2SearchListActivity extends SearchActivity {
    protected Disk2SearchFragment searchFragment;

    /**
     * Reads the text when it fires, not when it was scheduled, so the latest input is what gets
     * searched.
     */
    protected Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String keyword = searchBarView.getText().toString();
            searchFragment.search(keyword);

        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        // The container needs an id before the fragment transaction can replace into it.
        contentLayout.setId(R.id.fragment_layout);
        searchFragment = new Disk2SearchFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(contentLayout.getId(), searchFragment);
        // Allowing state loss lets the commit go through even if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();

        searchBarView.setHint(UITools.getLocaleTextResource(R.string.full_text_search));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.cancel_search_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first and back is delayed by 150 ms; an exception from
                // onBackPressed is caught and printed.
                InputMethodManager.hideSoftInputFromWindow();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onBackPressed();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 150);
            }
        });
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Handler uiHanlder = BaseApplication.uiHandler;
                // Each edit cancels the pending search and schedules a new one 1000 ms later, so
                // edits at 0 and 400 ms give one search at 1400 ms.
                uiHanlder.removeCallbacks(searchRunnable);
                uiHanlder.postDelayed(searchRunnable, 1000);
            }
        });
    }
}
