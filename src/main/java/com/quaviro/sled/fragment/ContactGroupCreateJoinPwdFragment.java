/*
 * Fetches and shows the join password of the group whose id arrives in the intent extra "groupId".
 * onViewCreated clears the character boxes, hides the content and calls loadPassword, which makes
 * the request on an IO thread and handles the reply on the main thread. A reply fills one
 * character per TextView and shows the expiry date as formatted HTML; a failure posts a toast and
 * hides the loading view while the content stays hidden.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ViewUtil;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

public class ContactGroupCreateJoinPwdFragment extends CMBaseFragment {
	protected TextView expireView;
	protected ViewGroup pwdCharsLayout;
	protected View backView;
	protected View loadingView;
	protected View containerLayout;
	protected String groupId;
	/**
	 * Every TextView inside pwdCharsLayout, in the order findViewsByType returns them; that order
	 * decides which character goes into which box.
	 */
	protected List<TextView> pwdCharViewList;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_group_create_join_pwd_fragment, null);
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		loadingView = findViewById(R.id.loading_view);
		containerLayout = findViewById(R.id.container_layout);
		pwdCharsLayout = (ViewGroup)findViewById(R.id.pwd_chars_layout);
		expireView = (TextView)findViewById(R.id.expire_view);
		pwdCharViewList = ViewUtil.findViewsByType(pwdCharsLayout, TextView.class);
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
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		groupId = getIntent().getStringExtra("groupId");
		setPwdChars("");
		containerLayout.setVisibility(View.INVISIBLE);
		loadPassword();
	}

	/**
	 * Writes the i-th character into the i-th box; with four boxes, "123456" shows 1,2,3,4 and
	 * drops the rest, while "12" shows 1,2 and clears the other two. An empty string clears every
	 * box.
	 */
	protected void setPwdChars(String text) {
		int i = 0;
		for (TextView textView : pwdCharViewList) {
			if(i < text.length()) {
				char c = text.charAt(i);
				textView.setText(String.valueOf(c));
			} else {
				textView.setText("");
			}
			i++;
		}
	}

	protected void loadPassword() {
		loadingView.setVisibility(View.VISIBLE);
		UamApiService.Instance.getJoinCodeByGroupId(groupId, false)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<DataResult2<JsonObject>>() {
					@Override
					public void accept(DataResult2<JsonObject> jsonObjectDataResult2) throws Exception {
						// The reply data is expected to carry "code" and "expireDate"; the date
						// string is parsed with Util.getDate before formatting.
						JsonObject data = jsonObjectDataResult2.getData();
						String code = data.get("code").getAsString();
						String expireDateString = data.get("expireDate").getAsString();
						Date expireDate = Util.getDate(expireDateString);
						containerLayout.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.INVISIBLE);
						setPwdChars(code);
						// The expiry is formatted with AppGlobal.sdf1 into a string resource and
						// rendered through Html.fromHtml, so the resource can carry markup.
						String expireTipString = UITools.getString(R.string.the_password_will_not_be_valid_after__, AppGlobal.sdf1.format(expireDate));
						expireView.setText(Html.fromHtml(expireTipString));
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						BaseApplication.Instance.postToast(CustomException.formatMessage(throwable, "获取群密码失败！"), Toast.LENGTH_LONG);
						// containerLayout is left invisible on failure, so only the toast reports
						// the error.
						loadingView.setVisibility(View.INVISIBLE);
					}
				});
	}
}
