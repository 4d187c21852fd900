/*
 * Renders a message's "content" JSON as rows of buttons and, after a click, shows the stored
 * outcome on them. render clears the container, builds one horizontal row per content item with
 * initButtons, then applies any saved result with initDone; the two share buttonLayoutMap, so
 * initDone must run after initButtons. A click sends the button's action_param through the
 * discovery API. A successful response is saved as "doneResult" in the message's local extra info,
 * and a refresh broadcast is sent for that message id. initDone later reads that value back to
 * show a brief message and to rename or grey out buttons.
 */
package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bingo.lightapp.ICallback;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TButtons extends FrameLayout implements ILinearView{

	
	protected View doneBriefMessageLayout;
	protected TextView doneBriefMessageView;
	protected ViewGroup buttonContainer;
	/**
	 * Maps each button's JSON "id" to its inflated layout so initDone can find it; if two buttons
	 * share an id, the later one replaces the earlier entry.
	 */
	protected Map<String, View> buttonLayoutMap = new HashMap<String, View>();
	protected DMessageModel msgModel;
	
	/**
	 * Each element is either a JSON array (one row of several buttons) or a single JSON object (a
	 * row holding one button).
	 */
	protected JSONArray content;
	public TButtons(Context context) {
		super(context);
		
		addView(LayoutInflater.from(context).inflate(R.layout.ui_linear_buttons, null));
		
		doneBriefMessageLayout = findViewById(R.id.done_brief_message_layout);
		doneBriefMessageView = (TextView) findViewById(R.id.done_brief_message_view);
		buttonContainer = (ViewGroup)findViewById(R.id.button_container);
	}

	/**
	 * Any failure while building, such as a button missing "id" or "name", is caught and printed,
	 * so the view keeps whatever rows were added before the error.
	 */
	@Override
	public void render(DMessageModel msgModel, JSONObject data) {
		try
		{
			this.msgModel = msgModel;	
			this.content = JsonUtil.getJSONArray(data, "content");
			doneBriefMessageLayout.setVisibility(View.GONE);
			
			// Clears the previous render's rows so that rendering the same view again does not
			// stack buttons.
			buttonContainer.removeAllViews();
			
			initButtons();
			initDone();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gson target for one entry of the stored result: which button to relabel and whether it stays
	 * clickable.
	 */
	class ButtonParam
	{
		protected String buttonId;
		protected String buttonName;
		protected boolean isClickable;
	}
	
	/**
	 * Gson target for the data part of the click response; the same shape is stored as the
	 * "doneResult" string and parsed again by initDone.
	 */
	class NoticeParam
	{
		protected int code;
		protected String briefMessage;
		protected ButtonParam[] buttonParams;
	}
	
	protected void initButtons() throws JSONException
	{
		// Ids from the previous render are dropped because their views were removed from the
		// container.
		buttonLayoutMap.clear();
		
		for (int i = 0, len = content.length(); i< len; i++) 
		{
			Object contentItem = content.get(i);
			List<JSONObject> list = new ArrayList<JSONObject>();
			if(contentItem instanceof JSONArray)
			{
				JSONArray groupButtonsArray = (JSONArray)contentItem;
				for (int j = 0, l = groupButtonsArray.length(); j < l; j++)
				{
					list.add(groupButtonsArray.getJSONObject(j));
				}
			}
			else
			{
				list.add((JSONObject)contentItem);
			}
			
			LinearLayout rowButtonsLayout = new LinearLayout(getContext());
			rowButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonContainer.addView(rowButtonsLayout);
			int index = 0;
			for(final JSONObject buttonJson : list)
			{
				String buttonId = buttonJson.getString("id");
				String name = buttonJson.getString("name");
				View buttonLayout;
				// A row with one button uses the single-button layout; rows of two or more use the
				// shared button layout.
				if(list.size() == 1)
					buttonLayout = LayoutInflater.from(getContext()).inflate(R.layout.ui_linear_single_button, null);
				else
					buttonLayout = LayoutInflater.from(getContext()).inflate(R.layout.ui_linear_button, null);
				TextView button = (TextView)buttonLayout.findViewById(R.id.button);
				button.setText(name);
				button.setTextColor(0xff4da4fe);
				final View loadingView = buttonLayout.findViewById(R.id.loading_view);
				
				// Zero width with weight 1 splits the row equally, so a row of three buttons gives
				// each a third of the width.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				llp.weight = 1;
				buttonLayout.setLayoutParams(llp);
				rowButtonsLayout.addView(buttonLayout);
				buttonLayoutMap.put(buttonId, buttonLayout);
				
				// Adds a 1px vertical divider after every button but the last in a multi-button
				// row, so content [[a,b],c] gives "a | b" in the first row and "c" alone in the
				// second.
				if(list.size() > 1 && index != list.size() - 1)
				{
					View view = new View(getContext());
					view.setBackgroundColor(0xffdddddd);
					llp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
					llp.topMargin = UnitConverter.dip2px(10);
					llp.bottomMargin = UnitConverter.dip2px(10);
					rowButtonsLayout.addView(view, llp);
				}
				
				buttonLayout.setOnClickListener(new OnClickListener() {
					
					// A visible loading view means a request is still running, so repeated taps
					// are ignored until error() hides it again.
					@Override
					public void onClick(View v) {
						// 点击后，在message的local extra info中存储done数据(done数据由点击返回的数据处理得来)
						if (loadingView.getVisibility() == View.VISIBLE)
							return;
						try {
							final String actionParams = buttonJson
									.getString("action_param");
							if (TextUtils.isEmpty(actionParams)) {
								BaseApplication.Instance.postToast(
										"action_param require!", Toast.LENGTH_SHORT);
								return;
							}
							// The spinner is shown only for actions containing "[RequestUrl]";
							// other actions run with no busy state.
							if(actionParams.contains("[RequestUrl]"))
								loadingView.setVisibility(View.VISIBLE);
							ModuleApiManager.getDiscoveryApi().invoke(
									getContext(), actionParams, null, new ICallback() {

										@Override
										public void success() {
										}

										@Override
										public void success(Object val) {
											try {
												String respString = (String) val;
												DataResult2<NoticeParam> result = GsonFactory
														.getGson()
														.fromJson(
																respString,
																new TypeToken<DataResult2<NoticeParam>>() {
																}.getType());
												// A code other than 200 throws, and the catch below
												// routes it to error(), which toasts the server
												// message.
												if (result.getCode() != 200) {
													throw new CustomException(
															result.getMessage());
												}

												String doneResult = GsonFactory
														.getGson().toJson(
																result.getData());
												JSONObject extraInfo = msgModel
														.getLocalExtraInfo();
												// Keeps any existing local extra info and only adds
												// or overwrites the "doneResult" key.
												if (extraInfo == null)
													extraInfo = new JSONObject();
												extraInfo.put("doneResult",
														doneResult);
												msgModel.setLocalExtraInfo(extraInfo);
												msgModel.save();
												Intent intent = new Intent(
														CommonStatic.ACTION_REFRESH_ONE_MSG);
												intent.putExtra("msgId",
														msgModel.getMsgId());
												BaseApplication.Instance
														.sendLocalBroadcast(intent);
											} catch (Throwable e) {
												e.printStackTrace();
												error(e);
											}
										}

										@Override
										public void error(Object val) {
											Throwable e = (Throwable)val;
											BaseApplication.Instance
													.postToast(
															CustomException
																	.formatMessage(
																			e,
																			UITools.getString(R.string.operation_fail)),
															Toast.LENGTH_LONG);
											loadingView.setVisibility(View.INVISIBLE);
										}
									});
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
				
				index ++;
			}
			
			// A full-width 1px horizontal divider goes between rows, with none after the last row.
			if(i != len - 1)
			{
				View splitView = new View(getContext());
				splitView.setBackgroundColor(0xffdddddd);
				buttonContainer.addView(splitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}
	
	/**
	 * Returns quietly when there is no extra info or no "doneResult". Otherwise it shows a
	 * non-empty briefMessage in the summary bar. It then relabels each listed button found in
	 * buttonLayoutMap, and for any entry whose isClickable is false it greys the text and removes
	 * the click listener.
	 */
	protected void initDone() throws JSONException
	{
		JSONObject extraInfo = msgModel.getLocalExtraInfo();
		if(extraInfo == null)
			return;
		String doneResultString = JsonUtil.getString(extraInfo, "doneResult");
		if(TextUtils.isEmpty(doneResultString))
			return;
		
		NoticeParam noticeParam = GsonFactory.getGson().fromJson(doneResultString, NoticeParam.class);
		if(!TextUtils.isEmpty(noticeParam.briefMessage))
		{
			doneBriefMessageView.setText(noticeParam.briefMessage);
			doneBriefMessageLayout.setVisibility(View.VISIBLE);
		}
		if(!ArrayUtil.isEmpty(noticeParam.buttonParams))
		{
			for(ButtonParam buttonParam : noticeParam.buttonParams)
			{
				View buttonLayout = buttonLayoutMap.get(buttonParam.buttonId);
				if(buttonLayout != null)
				{
					TextView button = (TextView)buttonLayout.findViewById(R.id.button);
					if(button != null)
					{
						button.setText(buttonParam.buttonName);
						if(!buttonParam.isClickable)
						{
							button.setTextColor(0xff999999);
							buttonLayout.setOnClickListener(null);
						}

					}
				}
			}
		}
	}
}
