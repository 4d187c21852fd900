/*
 * Shows one user as a list row with photo, name, a description line and a work status, and opens
 * the user card screen when the row is tapped. The constructors call initialize(), which inflates
 * getLayoutId() and wires the click handler. setModel() fills the views. The click handler reads
 * the model that setModel() stored. Because setModel() reads mDescribeType, the getView helpers
 * set the describe type before they bind.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactUserCardFragment;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;

public class UserListItemView extends FrameLayout {

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView orgView;
    protected TextView workStatusView;

    /**
     * Set only by setModel(); the click handler sends this model's user id to the card screen.
     */
    protected DUserModel model;

    public static int POST_DESCRIPTION = 1;
    public static int ORG_TYPE = 0;
    protected int mDescribeType = ORG_TYPE;

    public UserListItemView(Context context) {
        super(context);
        initialize();
    }

    public UserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        // initialize() runs inside the constructor, so a subclass override of getLayoutId() runs
        // before that subclass's own fields are initialized and must not read them.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        orgView = (TextView) findViewById(R.id.org_view);
        workStatusView = (TextView) findViewById(R.id.work_status_view);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactUserCardFragment.class);
                // The card screen gets the id under the key "userId".
                intent.putExtra("userId", model.getUserId());
                getContext().startActivity(intent);
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.contact_user_list_item;
    }

    public int getDescribeType() {
        return mDescribeType;
    }

    public void setDescribeType(int aDescribeType) {
        this.mDescribeType = aDescribeType;
    }

    public void setModel(DUserModel aUserModel) {
        this.model = aUserModel;

        nameView.setText(model.getName());

        String orgInfo = null;

        ModuleApiManager.getAuthApi().getLoginInfo();
        // Users whose ECode passes isSameCompany show their org name, and all other users show
        // getEName().
        if (LoginInfo.isSameCompany(model.getECode())) {
            orgInfo = model.getOrgName();
        } else {
            orgInfo = model.getEName();
        }
        // A describe type other than ORG_TYPE or POST_DESCRIPTION leaves orgView as it was, so a
        // recycled row keeps the text and visibility from its last model.
        if (mDescribeType == ORG_TYPE) {
            if (TextUtils.isEmpty(orgInfo)) {
                orgView.setVisibility(GONE);
            } else {
                orgView.setVisibility(VISIBLE);
                orgView.setText(orgInfo);
            }
        } else if (mDescribeType == POST_DESCRIPTION) {
            // In POST_DESCRIPTION mode the company-based text above is discarded and the post
            // description is shown instead.
            orgInfo = model.getPostDescription();
            if (TextUtils.isEmpty(orgInfo)) {
                orgView.setVisibility(GONE);
            } else {
                orgView.setVisibility(VISIBLE);
                orgView.setText(orgInfo);
            }
        }

        if (!TextUtils.isEmpty(model.getWorkStatus())) {
            workStatusView.setVisibility(VISIBLE);
            workStatusView.setText(model.getWorkStatus());
        } else {
            // INVISIBLE rather than GONE keeps the status slot's space, so rows with and without a
            // status line up.
            workStatusView.setVisibility(INVISIBLE);
        }
        ContactHelper.setUserPhoto(photoView, model);
    }

    /**
     * convertView must be null or a UserListItemView, or the cast throws. A recycled view keeps
     * whatever describe type it had before.
     */
    public static View getView(Context context, View convertView, DUserModel model) {
        if (convertView == null) {
            convertView = new UserListItemView(context);
        }
        ((UserListItemView) convertView).setModel(model);
        return convertView;
    }

    public static View getView(Context context, View convertView, DUserModel model, int describeType) {
        if (convertView == null) {
            convertView = new UserListItemView(context);
        }
        ((UserListItemView) convertView).setDescribeType(describeType);
        ((UserListItemView) convertView).setModel(model);
        return convertView;
    }
}
