/*
 * Shows one user as a selectable list row with photo, name, one description line and a check mark.
 * The constructors call initialize(), which inflates the layout and sets the background.
 * setModel() chooses the description text and copies the model's checked flag. checkedView is
 * public, and getModel() and getOrgView() expose the bound model and the description view to
 * callers such as adapters. The getView helpers set the describe type before binding because
 * setModel() reads it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;

public class UserSelectorListItemView extends FrameLayout {

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView orgView;
    protected CheckedTextView favoriteView;
    public CheckedTextView checkedView;

    protected DUserModel model;

    public static int POST_DESCRIPTION = 1;
    public static int ORG_TYPE = 0;
    protected int mDescribeType = ORG_TYPE;

    public UserSelectorListItemView(Context context) {
        super(context);
        initialize();
    }

    public UserSelectorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_user_selector_list_item, this);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        orgView = (TextView) findViewById(R.id.org_view);
        favoriteView = (CheckedTextView) findViewById(R.id.favorite_view);
        checkedView = (CheckedTextView) findViewById(R.id.checked_view);
        // This runs after the super constructor, so it replaces any background given through the
        // AttributeSet.
        setBackgroundResource(R.drawable.list_item_bg_selector);
    }

    public int getDescribeType() {
        return mDescribeType;
    }

    public void setDescribeType(int describeType) {
        this.mDescribeType = describeType;
    }

    public void setModel(DUserModel userModel) {
        this.model = userModel;

        nameView.setText(model.getName());
        String orgInfo = null;
        // A non-empty comment overrides every other source, whatever the describe type.
        if(!TextUtils.isEmpty(userModel.getComment())){
            orgInfo = userModel.getComment();
        }else {
            ModuleApiManager.getAuthApi().getLoginInfo();
            if (LoginInfo.isSameCompany(model.getECode())) {
                // For a same-company user with any other describe type, orgInfo stays null and the
                // line is hidden below.
                if (mDescribeType == ORG_TYPE) {
                    orgInfo = model.getOrganFullName();
                } else if (mDescribeType == POST_DESCRIPTION) {
                    orgInfo = model.getPostDescription();
                }
            } else {
                orgInfo = model.getEName();
            }
        }

        if (TextUtils.isEmpty(orgInfo)) {
            // INVISIBLE keeps the row height the same whether or not a description is shown.
            orgView.setVisibility(INVISIBLE);
        } else {
            orgView.setVisibility(VISIBLE);
            orgView.setText(orgInfo);
        }
        ContactHelper.setUserPhoto(photoView, model);
        // The check mark is reset from the model on each bind, so a recycled row never shows the
        // previous user's state. Toggling checkedView does not write back to the model.
        checkedView.setChecked(model.isChecked());
    }

    public DUserModel getModel() {
        return model;
    }

    /**
     * A recycled view keeps its previous describe type, and convertView must be null or this
     * class, or the cast fails.
     */
    public static View getView(Context context, View convertView, DUserModel model) {
        if (convertView == null) {
            convertView = new UserSelectorListItemView(context);
        }
        ((UserSelectorListItemView) convertView).setModel(model);
        return convertView;
    }

    public static View getView(Context context, View convertView, DUserModel model, int describeType) {
        if (convertView == null) {
            convertView = new UserSelectorListItemView(context);
        }
        ((UserSelectorListItemView) convertView).setDescribeType(describeType);
        ((UserSelectorListItemView) convertView).setModel(model);
        return convertView;
    }

    public TextView getOrgView() {
        return orgView;
    }
}
