package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ModuleApiManager;

public class OrganizationSelectorListItemView extends FrameLayout{
    public View checkClickLayout;
    public CheckedTextView checkedView;
    public View arrowView;
    protected ImageView photoView;
    protected TextView nameView;
    protected DOrganizationModel model;

    public OrganizationSelectorListItemView(Context context){
        super(context);
        initialize();
    }
    public OrganizationSelectorListItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
    }

    protected void initialize(){
        LayoutInflater.from(getContext()).inflate(R.layout.contact_organization_selector_list_item, this);
        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        checkedView = (CheckedTextView)findViewById(R.id.checked_view);
        checkClickLayout = findViewById(R.id.check_click_layout);
        arrowView = findViewById(R.id.arrow_view);
        checkClickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The larger touch area forwards its taps to the checkbox's own click handling.
                checkedView.performClick();
            }
        });
    }

    public void setModel(DOrganizationModel model){
        this.model = model;
        nameView.setText(model.getName());
        // Checked state comes from the model every time, so a recycled row does not keep the last
        // row's check.
        checkedView.setChecked(model.isChecked());
        ModuleApiManager.getContactApi().setAvatar(photoView, 4, model.getOrgId(), model.getName());
    }
    
    public DOrganizationModel getModel(){
    	return model;
    }


    /**
     * Reuses convertView when given; it must be an OrganizationSelectorListItemView or the cast
     * fails.
     */
    public static View getView(Context context, View convertView, DOrganizationModel model){
        if(convertView == null)
            convertView = new OrganizationSelectorListItemView(context);
        OrganizationSelectorListItemView itemView = (OrganizationSelectorListItemView)convertView;
        itemView.setModel(model);
        return convertView;
    }
}
