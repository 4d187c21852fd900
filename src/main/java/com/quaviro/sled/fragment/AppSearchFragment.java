/*
 * Search screen that lists apps matching the typed keywords. The list's loader reads the text box
 * on every load, and pressing the OK view rebinds the list, so each search and each later page use
 * the text present at load time. The clear view is shown only while the box holds text and empties
 * it when tapped.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.link.business.AppBusiness;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.view.AppListView;

import java.util.List;

public class AppSearchFragment extends CMBaseFragment{

	protected View backView;
	protected TextView searchTextView;
	protected View searchClearView;
	protected View searchOkView;
	protected ViewGroup listviewContainerView;
	
	protected AppListView appListView;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_search, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// initViews must run before initListView, because initListView adds the list into
		// listviewContainerView, which initViews looks up.
		initViews();
		initListView();
	}

	@Override
	protected void initViews() {
		super.initViews();

		backView = findViewById(R.id.back_view);
		searchTextView = findViewById(R.id.search_textbox_view);
		searchClearView = findViewById(R.id.search_clear_view);
		searchOkView = findViewById(R.id.search_ok_view);
		listviewContainerView = findViewById(R.id.listview_container_layout);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE keeps the clear view's space in the layout, so the text box does not
				// shift when it appears or disappears.
				searchClearView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
			}
		});
		searchOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebinding makes the list load again, which re-reads the current keywords through
				// loadRemoteData.
				appListView.bindListView();
			}
		});
		searchClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which hides this clear view.
				searchTextView.setText("");
			}
		});
	}
	
	protected void initListView() {
		appListView = new AppListView(getActivity()) {
			@Override
			protected List<AppModel> loadRemoteData(int top, int skip) {
				try {
					// The keywords are read at load time, not when the list was created, so paging
					// after an edit uses the new text.
					return AppBusiness.getAppListByKeywords(searchTextView.getText().toString(), top, skip);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		// The list fills the container (-1 is MATCH_PARENT) and stays empty until the OK view
		// triggers bindListView.
		listviewContainerView.addView(appListView, new ViewGroup.LayoutParams(-1,-1));
	}
	
}
