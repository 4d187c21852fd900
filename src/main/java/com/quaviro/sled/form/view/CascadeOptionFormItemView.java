/*
 * Field for a cascading choice whose options depend on a parent field. Tapping it opens
 * CascadeOptionFormSelectFragment inside NormalFragmentActivity, passing the model and the title,
 * and the chosen value comes back through setValue. While the parent has an empty refId, the
 * choice is refused with a toast, and the hint names the parent to fill in first.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.CascadeOptionFormItemModel;
import com.quaviro.sled.util.UITools;

public class CascadeOptionFormItemView extends ChoiceFormItemView {
	protected CascadeOptionFormItemModel cascadeOptionFormItemModel;

	public CascadeOptionFormItemView(Context context) {
		super(context);
	}
	
	@Override
	public void setting(BaseFormItemModel model) throws Exception {
		this.cascadeOptionFormItemModel = (CascadeOptionFormItemModel) model;
		super.setting(model);
	}
	
	@Override
	void onChoice() {
		// The toast text joins the please_select string with the parent's display name.
		if(isParentEmpty()){
			CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_select) + cascadeOptionFormItemModel.getParentItemModel().getDisplayName(), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = NormalFragmentActivity.makeIntent(getContext(), CascadeOptionFormSelectFragment.class);
		intent.putExtra("formItemModel", cascadeOptionFormItemModel);
		intent.putExtra("title", cascadeOptionFormItemModel.getDisplayName());
		// The result is delivered through the current activity's callback, not this view's
		// context. resultCode -1 is Activity.RESULT_OK, so a cancelled pick leaves the value
		// unchanged.
		CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {

			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				if (resultCode == -1) {
					Object value = data.getSerializableExtra("value");
					setValue(value);
				}  
			}
		});
	}
	
	@Override
	protected void setViews() {
		// The plain hint is set first and replaced when the parent is empty, so the hint follows
		// the parent's state each time setViews runs.
		textView.setText(model.getDisplayValue());
		textView.setHint(UITools.getLocaleTextResource(R.string.please_select));
		if(isParentEmpty()){
			textView.setHint(UITools.getLocaleTextResource(R.string.please_select) + cascadeOptionFormItemModel.getParentItemModel().getDisplayName());
		}
	}
	
	/**
	 * False when there is no parent model, so a field without a parent is never blocked.
	 */
	protected  boolean isParentEmpty(){
		return cascadeOptionFormItemModel.getParentItemModel() != null && TextUtils.isEmpty(cascadeOptionFormItemModel.getParentItemModel().getRefId());
	}

}
