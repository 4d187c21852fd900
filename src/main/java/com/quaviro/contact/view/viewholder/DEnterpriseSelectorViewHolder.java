/*
 * Enterprise row variant for selection lists. It inflates a layout that has a check view, looks
 * that view up after the parent's setup, and shows the divider that the parent hides.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DEnterpriseModel;

public class DEnterpriseSelectorViewHolder extends DEnterpriseViewHolder {

	public CheckedTextView checkedView;
	
	/**
	 * Hides the parent's model field; getModel() here returns the parent's field, which the
	 * parent's setModel() sets.
	 */
	protected DEnterpriseModel model;
	
	public DEnterpriseSelectorViewHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.contact_enterprise_selector_list_item, null));
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// Runs from the parent constructor, before this class's constructor body, so checkedView
		// is set once construction returns.
		checkedView = (CheckedTextView)itemView.findViewById(R.id.checked_view);
	}
	
	public DEnterpriseModel getModel(){
		return super.model;
	}
	

    @Override
    protected void setView(){
    	// The parent hides the divider just before calling this hook, so every selector row ends
    	// up showing it.
    	mSplitView.setVisibility(View.VISIBLE);
    	
    }

}
