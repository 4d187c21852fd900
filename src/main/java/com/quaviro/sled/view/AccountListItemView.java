/*
 * One row in a service-account list, showing the account photo, its name, an optional description
 * and a follow toggle. Tapping the photo or the row opens the account card screen and copies any
 * follow change back from its result. The toggle follows at once, or unfollows after a
 * confirmation dialog. System accounts can't be toggled. getView reuses a recycled row for
 * adapters.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactAccountCardFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

public class AccountListItemView extends FrameLayout {

    public ImageView photoView;
    public TextView descriptionView;
    public TextView nameView;
    /**
     * Toggle showing and changing the follow state; setAttentView keeps its text and color in step
     * with model.
     */
    public CheckedTextView attentView;

    /**
     * Set by setModel; all three click handlers read it, so setModel must run before the row can
     * be tapped.
     */
    protected DAccountModel model;

    public AccountListItemView(Context context) {
        super(context);
        initialize();
    }

    public AccountListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_account_list_item, this);
        this.setBackgroundResource(R.drawable.list_item_bg_selector);

        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        descriptionView = (TextView) findViewById(R.id.description_view);
        attentView = (CheckedTextView) findViewById(R.id.attent_view);

        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCard();
            }
        });
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCard();
            }
        });
        attentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // System accounts are always shown as followed, and tapping only shows a toast.
                if(model.isSystem()){
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource( R.string.system_account_operate_invalid),  0);
                    return;
                }
                // isAttent is the target state. Following happens at once, while unfollowing waits
                // for the dialog, whose string argument is ignored.
                final boolean isAttent = !model.isFollow();
                if (isAttent) {
                    attent(isAttent);
                } else {
                    // The cast requires the view's context to be an Activity.
                    new CommonDialog((Activity) getContext())
                            .showCommonDialog(
                                    UITools.getLocaleTextResource(R.string.cancel_attention),
                                    UITools.getLocaleTextResource(R.string.ensure_cancel_attention_account),
                                    new Method.Action1<String>() {
                                        @Override
                                        public void invoke( String p) {
                                            attent(isAttent);
                                        }
                                    });
                }
            }
        });
    }

    public void setModel(DAccountModel model) {
        this.model = model;
        ContactHelper.setAccountPhoto(photoView, model);
        nameView.setText(model.getName());
        if (TextUtils.isEmpty(model.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(model.getDescription());
        }
        setAttentView();
    }

    protected void attent(final boolean isAttent) {
        // model and the toggle change only when ContactHelper invokes the callback, so if it never
        // calls back the row keeps its old state.
        ContactHelper.attentAccountUI(
                this.getContext(),
                model.getAccountId(),
                isAttent, new Method.Action() {
                    @Override
                    public void invoke() {
                        model.setFollow(isAttent);
                        setAttentView();
                    }
                });
    }

    protected void gotoCard() {
        // Saves the model locally when no record with this accountId exists, so one does exist
        // before the card screen is opened with that id.
        if(!DAccountModel.isExists(model.getAccountId())){
            model.save();
        }
        Intent intent = NormalFragmentActivity.makeIntent(
                getContext(),
                ContactAccountCardFragment.class);
        intent.putExtra("accountId", model.getAccountId());
        CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
            @Override
            public void run( Integer requestCode,  Integer resultCode,  Intent intent) {
                // The card screen reports a change through the attentChanged extra; when present,
                // its value becomes the new follow state.
                if (intent != null && intent.hasExtra("attentChanged")) {
                    boolean isAttent = intent.getBooleanExtra("attentChanged", false);
                    model.setFollow(isAttent);
                    setAttentView();
                }
            }
        });
        // Logs a card-view analytics event with the account id and name.
        EventLogHelper.onEvent(Event.ModuleCategory.ServiceAccount, "服务号", "查看名片","服务号列表",
                model.getAccountId(),model.getName());
    }

    protected void setAttentView() {
        // Followed and system accounts show a checked toggle with the cancel-follow text in a
        // fixed color; others show the follow text in the common_bg color.
        if (model.isFollow() || model.isSystem()) {
            attentView.setChecked(true);
            attentView.setText(UITools.getLocaleTextResource(R.string.cancel_attention));
            attentView.setTextColor(0xFFDBDCDB);
        } else {
            attentView.setChecked(false);
            attentView.setText(UITools.getLocaleTextResource( R.string.blog_menu_follow));
            attentView.setTextColor(getResources().getColor(R.color.common_bg));

        }
    }


    /**
     * Adapter helper: a non-null convertView must be an AccountListItemView, since it is cast and
     * rebound to the new model.
     */
    public static AccountListItemView getView(Context context, View convertView, DAccountModel model) {
        AccountListItemView itemView = null;
        if (convertView == null) {
            itemView = new AccountListItemView(context);
        } else {
            itemView = (AccountListItemView) convertView;
        }
        itemView.setModel(model);
        return itemView;
    }
}
