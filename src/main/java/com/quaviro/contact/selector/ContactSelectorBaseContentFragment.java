package com.quaviro.contact.selector;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DAccountModel;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * A page shown inside the contact selector (e.g. the service accounts); its items are chosen through
 * the selector that holds it, so the selection and the selector's options are shared.
 */
public abstract class ContactSelectorBaseContentFragment extends CMBaseFragment {
    protected List<Object> dataList = new ArrayList<>();

    abstract void notifyDataSetChanged();

    protected ContactSelectorFragment getSelectorFragment() {
        return (ContactSelectorFragment) getParentFragment();
    }

    protected void choose(SelectorModel selectorModel) {
        getSelectorFragment().choose(selectorModel);
    }

    protected boolean isMulitSelectMode() {
        return getSelectorFragment().isMulitSelectMode();
    }

    protected ArrayList<String> getAccountFixSelectedList() {
        return getSelectorFragment().getAccountFixSelectedList();
    }

    protected Where<DAccountModel> getAccountQuery(String keyword) {
        return getSelectorFragment().getAccountQuery(keyword);
    }

    protected void setDataListChecked(DAccountModel accountModel) {
        getSelectorFragment().setDataListChecked(accountModel);
    }
}
