/*
 * Holds one contact row in a RecyclerView. The constructors inflate or accept a row view, then
 * look up the check mark, photo, name and number views once. setModel fills those views from a
 * PhoneContactModel and keeps the model for getModel. The photo is a generated bitmap of one
 * character of the name.
 */
package com.quaviro.sled.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.PhoneContactModel;
import com.quaviro.sled.utils.FontBitmap;

public class PhoneContactViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected PhoneContactModel model;

    public CheckedTextView checkedView;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView mobileView;

    public PhoneContactViewHolder(Context context) {
        // The layout is inflated with a null parent, so the new view has no layout params;
        // initialize supplies them.
        this(LayoutInflater.from(context).inflate(R.layout.phone_contact_view_holder, null));
    }

    public PhoneContactViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        // Runs after super so itemView is set; the view lookups must be done before setModel or
        // setChecked is called.
        initialize();
    }

    protected void initialize() {
        // Params already present, such as those from a parent-aware inflation passed to the View
        // constructor, are kept.
        if (itemView.getLayoutParams() == null)
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkedView = (CheckedTextView) itemView.findViewById(R.id.checked_view);
        photoView = (ImageView) itemView.findViewById(R.id.photo_view);
        nameView = (TextView) itemView.findViewById(R.id.name_view);
        mobileView = (TextView) itemView.findViewById(R.id.mobile_view);
    }

    public void setModel(PhoneContactModel model) {
        this.model = model;

        nameView.setText(model.getName());
        mobileView.setText(model.getMobile());
        // Takes the last character of the name, so "Alice" gives "e"; a null or empty name falls
        // back to a single space.
        String photoText = TextUtils.isEmpty(model.getName()) ? " " : model.getName().substring(model.getName().length() - 1);
        photoView.setImageBitmap(FontBitmap.getInstance().getFontBitmap(photoView, photoText));
    }

    public PhoneContactModel getModel() {
        return model;
    }

    public void setChecked(boolean bChecked) {
        checkedView.setChecked(bChecked);
    }
}
