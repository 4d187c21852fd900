package com.quaviro.sled.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import bingo.touch.newcore.plugins.wheel.OnWheelChangedListener;
import bingo.touch.newcore.plugins.wheel.WheelSelectPlugin;
import bingo.touch.newcore.plugins.wheel.WheelView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选的组件
 */
public class OneSelectView {

    private Context mContext;

    private JSONArray mData;

    private String mSelectedKey;

    private int currentIndex;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public OneSelectView setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public OneSelectView setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public JSONArray getData() {
        return mData;
    }

    public OneSelectView setData(JSONArray data) {
        this.mData = data;
        return this;
    }

    public String getSelectedKey() {
        return mSelectedKey;
    }

    public OneSelectView setSelectedKey(String selectedKey) {
        this.mSelectedKey = selectedKey;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public OneSelectView setTitle(String title) {
        this.title = title;
        return this;
    }

    private String title;
    private String sureBtnStr;

    public String getSureBtnStr() {
        return sureBtnStr;
    }

    public OneSelectView setSureBtnStr(String sureBtnStr) {
        this.sureBtnStr = sureBtnStr;
        return this;
    }

    public String getCancelBtnStr() {
        return cancelBtnStr;
    }

    public OneSelectView setCancelBtnStr(String cancelBtnStr) {
        this.cancelBtnStr = cancelBtnStr;
        return this;
    }

    private String cancelBtnStr;

    public OnSelectCallback getCallback() {
        return mCallback;
    }

    public OneSelectView setCallback(OnSelectCallback callback) {
        this.mCallback = callback;
        return this;
    }

    private OnSelectCallback mCallback;

    public OneSelectView(Context context) {
        this.mContext = context;
    }

    public void show() throws JSONException {
        showSelectView(this.mContext, this.mData, this.mSelectedKey, this.title, this.sureBtnStr, this.cancelBtnStr, this.mCallback);
    }

    /**
     * selectedKey must not be null and every item needs a "key" string, or the loop throws. If no
     * key matches, the previous currentIndex is kept.
     */
    public void showSelectView(Context context, final JSONArray data, String selectedKey, String title, String sureBtnStr, String cancelBtnStr, final OnSelectCallback callback) throws JSONException {
        final WheelView view = new WheelView(context);
        view.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Scrolling updates currentIndex, which is what the OK button reads later.
                currentIndex = newValue;
            }
        });
        WheelSelectPlugin.OneWheelAdapter adapter = new WheelSelectPlugin.OneWheelAdapter(context, data);
        view.setViewAdapter(adapter);
        // The wheel shows four rows, or six when there are more than four items.
        int viewLength = 4;
        if (data.length() > 4) {
            viewLength = 6;
        }
        view.setVisibleItems(viewLength);
        for (int i = 0; i < data.length(); i++) {
            if (selectedKey.equals(data.getJSONObject(i).getString("key"))) {
                currentIndex = i;
            }
        }
        view.setCurrentItem(currentIndex);
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(title);
        build.setView(view);
        // A null button label falls back to the localized OK or Cancel string.
        build.setPositiveButton(sureBtnStr == null ? UITools.getLocaleTextResource(R.string.ok) : sureBtnStr, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A JSONException here is only printed, and the callback is not called.
                    JSONObject response = data.getJSONObject(currentIndex);
                    callback.success(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        build.setNegativeButton(cancelBtnStr == null ? UITools.getLocaleTextResource(R.string.cancel) : cancelBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        build.create();
        build.show();
    }

    public interface OnSelectCallback {
        public void success(JSONObject response);
    }
}
