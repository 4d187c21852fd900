package com.quaviro.contact.selector;

import android.text.TextUtils;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

import java.util.Stack;

/**
 * The contact selector limited to the users of one organisation (extra orgId), single or multiple.
 */
public class ContactSelectorOrganUserFragment extends ContactSelectorFragment {
    public static Stack<IContactApi.OnSelectedListener> onSelectedListenerStack = new Stack<>();

    @Override
    protected IContactApi.OnSelectedListener popListener() {
        return onSelectedListenerStack.isEmpty() ? null : onSelectedListenerStack.pop();
    }

    @Override
    protected void initData() {
        super.initData();
        dataType = DATA_TYPE_USER;
    }

    @Override
    protected Runnable firstPage() {
        return this::showOrganUsers;
    }

    protected void showOrganUsers() {
        showSearch(null);
    }

    /** The organisation's users whose names match keyword (all of them for none). */
    @Override
    protected void showSearch(String keyword) {
        dataList.clear();
        String orgId = getIntent().getStringExtra("orgId");
        if (!TextUtils.isEmpty(orgId))
            addUsers(DUserModel.getUserQueryByOrgId(keyword, new NameAlias("u"), new NameAlias("r"),
                    orgId, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel()).queryList());
        adapter.notifyDataSetChanged();
    }
}
