/*
 * Lets the user choose a text, voice or picture announcement editor. The caller's
 * from_type_intent_flag and accountId extras are passed on to the chosen editor. When that editor
 * returns RESULT_OK, this selector also finishes.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;

public class BulletinSelectorFragment extends CMBaseFragment implements View.OnClickListener {
	private View backView;
	
	private View textLlyt;
	private View voiceLlyt;
	private View picLlyt;

	/**
	 * Stays -1 when there is no intent or the extra is absent, and is forwarded unchanged either
	 * way.
	 */
	protected int mFromType = -1;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.leader_bulletin_selector_activity, null);
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		backView = findViewById(R.id.back_view);
		
		textLlyt = findViewById(R.id.text_llyt);
		voiceLlyt = findViewById(R.id.voice_llyt);
		picLlyt = findViewById(R.id.picture_llyt);

		Intent intent = getIntent();
		if (intent != null) {
			mFromType = intent.getIntExtra("from_type_intent_flag", -1);
		}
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
		
		textLlyt.setOnClickListener(this);
		voiceLlyt.setOnClickListener(this);
		picLlyt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// A click from any other view leaves intent null, so nothing is started.
		if(v.getId() == R.id.text_llyt){
			intent = NormalFragmentActivity.makeIntent(getActivity(), BulletinTextEditFragment.class);
		}else if(v.getId() == R.id.voice_llyt){
			intent = NormalFragmentActivity.makeIntent(getActivity(), BulletinVoiceEditFragment.class);
		}else if(v.getId() == R.id.picture_llyt){
			intent = NormalFragmentActivity.makeIntent(getActivity(), BulletinPictureEditFragment.class);
		}
		if(intent != null) {
			intent.putExtra("from_type_intent_flag", mFromType);
			// accountId is read from this screen's own intent at click time and passed through
			// as-is.
			intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
			startActivityForResult(intent, getBaseActivity().new ActivityResultAction(){
				@Override
				public void run(Integer requestCode, Integer resultCode, Intent data) {
					// Any result other than RESULT_OK keeps the selector open so another type can
					// be picked.
					if(resultCode == Activity.RESULT_OK){
						finish();
					}
				}
			});
		}
	}
}
