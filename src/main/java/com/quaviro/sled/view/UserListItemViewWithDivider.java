/*
 * Builds the same user row as UserListItemView from the divider layout. Only getLayoutId() is
 * overridden, and the getView helper creates this subclass so that a new row also gets the divider
 * layout.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;

public class UserListItemViewWithDivider extends UserListItemView {

    public UserListItemViewWithDivider(Context context) {
        super(context);
    }

    public UserListItemViewWithDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_user_list_item_with_divider;
    }

    /**
     * This hides the inherited four-argument helper. convertView must be null or this subclass, or
     * the cast throws.
     */
    public static View getView(Context context, View convertView, DUserModel model, int describeType) {
        if (convertView == null) {
            convertView = new UserListItemViewWithDivider(context);
        }
        ((UserListItemViewWithDivider) convertView).setDescribeType(describeType);
        ((UserListItemViewWithDivider) convertView).setModel(model);
        return convertView;
    }
}
