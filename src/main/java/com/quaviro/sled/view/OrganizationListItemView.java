package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactOrganizationCardFragment;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ModuleApiManager;

public class OrganizationListItemView extends FrameLayout{

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView countView;
    protected DOrganizationModel model;

    public OrganizationListItemView(Context context){
        super(context);
        initialize();
    }
    public OrganizationListItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
    }

    protected void initialize(){
        LayoutInflater.from(getContext()).inflate(R.layout.contact_organization_list_item, this);
        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        countView = (TextView)findViewById(R.id.count_view);
        photoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactOrganizationCardFragment.class);
    			// model is set only by setModel; a tap before setModel throws a
    			// NullPointerException.
    			intent.putExtra("orgId", model.getOrgId());
    			getContext().startActivity(intent);
			}
		});
    }

    public void setModel(DOrganizationModel model){
        this.model = model;
        nameView.setText(model.getName());
        // Avatar type 4 is passed through to the contact API unchanged.
        ModuleApiManager.getContactApi().setAvatar(photoView, 4, model.getOrgId(), model.getName());
    }

    /**
     * Reuses convertView when given; it must be an OrganizationListItemView or the cast fails.
     */
    public static View getView(Context context, View convertView, DOrganizationModel model){
        if(convertView == null)
            convertView = new OrganizationListItemView(context);
        OrganizationListItemView itemView = (OrganizationListItemView)convertView;
        itemView.setModel(model);
        return convertView;
    }
}
