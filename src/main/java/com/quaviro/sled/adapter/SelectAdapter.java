/*
 * Shows a list of blog accounts, each row with its avatar, its name and, for types 0 and 10, a
 * check mark. The check state lives in checkedMap rather than in the rows. At construction each
 * account is marked checked when an entry in hasValue has the same account id and type.
 * getCheckedMap returns the live map itself, so changes made through it appear the next time rows
 * are drawn.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.util.MicroblogPhotoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private int mType = 0;
	private List<BlogAccountModel> mData;
	private List<BlogAccountModel> mHasValue;

	/**
	 * The key is the account id joined to the account type with no separator. The same key is
	 * built in initCheckMap, isContain and getView.
	 */
	private Map<String, Boolean> checkedMap;

	public SelectAdapter(Context context, List<BlogAccountModel> data, List<BlogAccountModel> hasValue, int type) {
		mContext = context;
		mData = data;
		mHasValue = hasValue;
		mInflater = LayoutInflater.from(mContext);

		mType = type;
		initCheckMap(mData);
	}

	/**
	 * Null accounts get no entry. When hasValue is null or empty, every account starts unchecked.
	 */
	private void initCheckMap(List<BlogAccountModel> data){
		 checkedMap = new HashMap<String, Boolean>();
		 for(BlogAccountModel acc : data) {
			if(acc == null)
				continue;
			if(mHasValue != null && mHasValue.size()>0) {
				if(isContain(acc,mHasValue))
					checkedMap.put(acc.getAccountId()+acc.getAccountType(), true);
				else
					checkedMap.put(acc.getAccountId()+acc.getAccountType(), false);
			}
			else {
				checkedMap.put(acc.getAccountId()+acc.getAccountType(), false);
			}
		 }
	}
	/**
	 * Accounts match on the joined id and type string, not on object identity.
	 */
	private boolean isContain(BlogAccountModel rm,List<BlogAccountModel> scr) {
		for(int i = 0;i<scr.size();i++) {
			BlogAccountModel sm = mHasValue.get(i);
			String rmid = rm.getAccountId() + rm.getAccountType();
			String smid = sm.getAccountId() + sm.getAccountType();
			if(rmid.equals(smid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise position must be in range.
		if (mData.size() > 0) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  vh = null;
		// A new row is inflated only when there is no recycled view. Its child views are cached in
		// a ViewHolder stored as the tag, so recycled rows skip findViewById.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_select_item, null);
			// 头像
			vh.photoIv = (ImageView) convertView
					.findViewById(R.id.photo_iv);
			// 名字
			vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			vh.checkbox = (CheckedTextView) convertView.findViewById(R.id.checked_view);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BlogAccountModel model = mData.get(position);
		vh.nameTv.setText(model.getAccountName());
		// 载入头像
		MicroblogPhotoUtil.setMicroblogPhoto(model, vh.photoIv);

		// Types other than 0, 10, 1 and 2 leave the check box visibility as inflated or as the
		// recycled row last had it.
		switch (mType){
			case 0:case 10:

				vh.checkbox.setVisibility(View.VISIBLE);
				vh.checkbox.setChecked(checkedMap.get(model.getAccountId()+model.getAccountType()));
				break;
			case 1:case 2:
				vh.checkbox.setVisibility(View.GONE);
				break;
		}

		return convertView;
	}

	public Map<String, Boolean> getCheckedMap() {
		return checkedMap;
	}

	class ViewHolder {
		ImageView photoIv;
		TextView nameTv;
		CheckedTextView checkbox;
	}
}
