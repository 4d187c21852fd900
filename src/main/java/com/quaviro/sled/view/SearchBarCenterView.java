/*
 * Inflates a centred search bar with a text box plus voice and scan icons, shows or hides the
 * icons from compile-time switches in ATCompileUtil, and wires each icon to send a built-in action
 * string to the discovery module. All three constructors run init, which inflates the layout,
 * looks up the views and only then installs the click handlers, so every field is set before a
 * listener or setter touches it. setVoiceVisible and setScanVisible return this, so calls can be
 * chained.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;

public class SearchBarCenterView extends RelativeLayout {
	protected LinearLayout rootView;
	protected TextView textView;
	protected View voiceView;
	protected View scanView;
	
	public SearchBarCenterView(Context context) {
		super(context);
		init();
	}

	public SearchBarCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchBarCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.searchbar_center, this);
		
		rootView = (LinearLayout)findViewById(R.id.search_bar_root_view);
		textView = (TextView)findViewById(R.id.search_bar_textbox_view);
		voiceView = findViewById(R.id.search_bar_voice_view);
		scanView = findViewById(R.id.search_bar_scan_view);
		// The first voice switch sets the starting state and the second can only hide the icon, so
		// voice appears only when both switches are on.
		voiceView.setVisibility(ATCompileUtil.IS_FLYTEK_ENABLED ? View.VISIBLE : View.GONE);
		if(!ATCompileUtil.ATGlobal.SEARCH_BAR_SCAN_ENABLE)
			scanView.setVisibility(View.GONE);
		if(!ATCompileUtil.ATGlobal.SEARCH_BAR_VOICE_ENABLE)
			voiceView.setVisibility(View.GONE);
		
		initListeners();
	}

	public void setHint(String hint) {
		textView.setHint(hint);
	}
	
	protected void initListeners() {
		voiceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any Throwable from the module lookup or the call is caught and printed, so a tap
				// never throws out of the click handler.
				try {
					// A header line and a key line, passed with this view's context and a null
					// third argument.
					String action = "[OpenBuiltIn] \n key=SpeechAssistant";
					ModuleApiManager.getDiscoveryApi().invoke(getContext(), action, null);
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});
		scanView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					String action = "[OpenBuiltIn] \n key=ScanCode";
					ModuleApiManager.getDiscoveryApi().invoke(getContext(), action, null);
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}
	
	public SearchBarCenterView setVoiceVisible(boolean visible) {
		// A caller's true cannot override the compile-time switches: if either voice switch is
		// off, the icon stays GONE.
		voiceView.setVisibility(ATCompileUtil.IS_FLYTEK_ENABLED && ATCompileUtil.ATGlobal.SEARCH_BAR_VOICE_ENABLE && visible ? View.VISIBLE : View.GONE);
		return this;
	}
	
	public SearchBarCenterView setScanVisible(boolean visible) {
		// Scan visibility follows the same rule, with one compile-time switch able to force GONE.
		scanView.setVisibility(visible && ATCompileUtil.ATGlobal.SEARCH_BAR_SCAN_ENABLE ? View.VISIBLE : View.GONE);
		return this;
	}
}
