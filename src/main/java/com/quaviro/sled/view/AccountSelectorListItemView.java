/*
 * A selectable list row for a service account, showing name, description and a checked mark taken
 * from the model, with the avatar loaded through the contact module API. getView reuses a recycled
 * row for adapters and rebinds it to the given model.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ModuleApiManager;

public class AccountSelectorListItemView extends FrameLayout {

    protected ImageView photoView;
    public TextView descriptionView;
    protected TextView nameView;
    /**
     * Public so the list code can change them directly; setModel only updates checkedView among
     * the toggles.
     */
    public CheckedTextView attentView;
    public CheckedTextView favoriteView;
    public CheckedTextView checkedView;

    protected DAccountModel model;

    public AccountSelectorListItemView(Context context) {
        super(context);
        initialize();
    }

    public AccountSelectorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_account_selector_list_item, this);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        descriptionView = (TextView) findViewById(R.id.description_view);
        attentView = (CheckedTextView) findViewById(R.id.attent_view);
        favoriteView = (CheckedTextView) findViewById(R.id.favorite_view);
        checkedView = (CheckedTextView) findViewById(R.id.checked_view);
    }

    /**
     * Binds the model: the description is set even when empty, and the checked mark follows
     * isChecked.
     */
    public void setModel(DAccountModel model) {
        this.model = model;
        nameView.setText(model.getName());
        descriptionView.setText(model.getDescription());
        checkedView.setChecked(model.isChecked());

        // 5：服务号头像类型
        ModuleApiManager.getContactApi().setAvatar(photoView,
                5,
                model.getAccountId(),
                model.getName());
    }

    public DAccountModel getModel() {
        return model;
    }

    /**
     * A non-null convertView is cast to AccountSelectorListItemView, so it must be a view built by
     * this class.
     */
    public static View getView(Activity context, View convertView, DAccountModel model) {
        View itemView = null;

        if (convertView == null) {
            itemView = new AccountSelectorListItemView(context);
        } else {
            itemView = convertView;
        }
        AccountSelectorListItemView accountSelectorListItemView = (AccountSelectorListItemView) itemView;


        accountSelectorListItemView.setModel(model);
        return itemView;
    }
}
