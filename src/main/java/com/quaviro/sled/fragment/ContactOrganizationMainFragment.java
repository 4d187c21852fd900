/*
 * Hosts the organization browser: it reads the starting organization from the launching intent and
 * pushes it into the tree fragment nested in ContactOrganizationRootFragment. It also keeps the
 * title bar in step with the organization being shown. The tree reports navigation through its
 * Listener, back presses go to the tree first, and the card button opens the current
 * organization's card. initViews relies on rootModel, which initData reads in onCreateView2.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;

public class ContactOrganizationMainFragment extends CMBaseFragment {
    protected View backView;
    protected View cardView;
    protected TextView closeView;
    protected ContactOrganizationRootFragment contactOrganizationRootFragment;

    /**
     * Organization from the "model" intent extra; when null, the title falls back to the logged-in
     * user's getEShortName value.
     */
    protected DOrganizationModel rootModel = null;
    protected DOrganizationModel currentOrgModel;

    protected String mEName;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.contact2_organization_main_activity, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Default title; it is replaced below by rootModel's name when that is non-empty, after
        // the first refreshHead has already run.
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        mEName = self.getEShortName();

        backView = findViewById(R.id.back_view);
        cardView = findViewById(R.id.card_view);
        closeView = (TextView) findViewById(R.id.close_view);

        contactOrganizationRootFragment = (ContactOrganizationRootFragment) getChildFragmentManager().findFragmentById(R.id.root_framelayout);
        contactOrganizationRootFragment.getContactOrganizationTreeFragment().pushOrgRecursive(rootModel);
        refreshHead(rootModel);

        if(rootModel != null && !TextUtils.isEmpty(rootModel.getName()))
            mEName = rootModel.getName();
    }

    protected void initData() {
        currentOrgModel = rootModel = (DOrganizationModel) getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentOrgModel == null)
                    return;
                ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getActivity(), currentOrgModel.getOrgId());
            }
        });

        contactOrganizationRootFragment.getContactOrganizationTreeFragment().setListener(new ContactOrganizationTreeFragment.Listener() {
            @Override
            public void onOrgChanged(DOrganizationModel model) {
                // Reaching the tree's root counts as null, so the title shows mEName and the close
                // button is hidden.
                if(model == contactOrganizationRootFragment.getRootOrganizationModel())
                    model = null;
                InputMethodManager.hideSoftInputFromWindow();
                closeView.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
                refreshHead(model);
                currentOrgModel = model;
            }

            @Override
            public void refreshHead(DOrganizationModel model) {
                ContactOrganizationMainFragment.this.refreshHead(model);
            }

        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Back first pops a level in the tree; normal back handling runs only when back() returns
        // false.
        if (contactOrganizationRootFragment.getContactOrganizationTreeFragment().back()) {
            return true;
        }
        return super.onBackPressedIntercept();
    }

    protected void refreshHead(DOrganizationModel model) {
        // A null model stands for the root level, which is titled with mEName.
        boolean isRoot = model == null;
        TextView headBarTitleView = (TextView) findViewById(R.id.head_bar_title_view);
        headBarTitleView.setText(isRoot ? mEName : model.getName());
    }

}
