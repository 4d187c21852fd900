/*
 * Holds the organization tree as a child fragment, found by id in its layout, and exposes that
 * fragment and its root organization to the hosting screen. Callers must wait until initViews has
 * run, because before that the getters return null or fail.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.OldBaseFragment;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;

public class ContactOrganizationRootFragment extends OldBaseFragment {
    protected LayoutInflater inflater;

    protected ContactOrganizationTreeFragment organizationTreeFragment;

    public ContactOrganizationRootFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        freedomRootView();

        // rootView is kept across view recreation, so inflating and wiring happen only the first
        // time.
        if (rootView == null) {
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.contact_organization_root_fragment, null);

            initViews();
            initListeners();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        organizationTreeFragment = (ContactOrganizationTreeFragment) getChildFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    public ContactOrganizationTreeFragment getContactOrganizationTreeFragment() {
        return organizationTreeFragment;
    }

    public DOrganizationModel getRootOrganizationModel() {
        return getContactOrganizationTreeFragment().getRootOrganizationModel();
    }
}
