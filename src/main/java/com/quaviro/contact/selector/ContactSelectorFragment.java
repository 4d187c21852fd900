package com.quaviro.contact.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.view.AccountSelectorListItemView;
import com.quaviro.sled.view.ChatConversationSelectorListItemView;
import com.quaviro.sled.view.GroupSelectorListItemView;
import com.quaviro.sled.view.OrganizationSelectorListItemView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.UserSelectorListItemView;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The contact selector. Users, groups, organisations and service accounts (dataType bits 1, 2, 4
 * and 8) are picked from the organisation tree, the user's groups and friends, the recent chats, the
 * followed accounts or a search; one item ends a single selection, the OK button of the selected
 * area ends a multiple one. The caller's listener (pushed on onSelectedListenerStack by ContactApi)
 * sees the choice first; unless it handles it, the selection goes back as the activity result: id,
 * name and selectorData, or the lists user, group, organization, account and other.
 */
public class ContactSelectorFragment extends CMBaseFragment {
    public static Stack<IContactApi.OnSelectedListener> onSelectedListenerStack = new Stack<>();

    public static final int DATA_TYPE_USER = 1;
    public static final int DATA_TYPE_GROUP = 2;
    public static final int DATA_TYPE_ORGANIZATION = 4;
    public static final int DATA_TYPE_ACCOUNT = 8;

    /** A navigation row of the first page (organisation, groups, friends, accounts). */
    protected static class Entry {
        final String name;
        final Runnable open;

        Entry(String name, Runnable open) {
            this.name = name;
            this.open = open;
        }
    }

    protected IContactApi.OnSelectedListener onSelectedListener;
    protected int dataType;
    protected boolean isMulitSelectMode;
    protected boolean onlySelfEnterpriseUser;
    protected boolean showDisableUser;
    protected boolean hasLatelyChatConversation;
    protected boolean checkVisible;
    protected boolean onlyChatEnable;
    protected boolean allowEmpty;
    protected ArrayList<String> userInList, groupInList, organizationInList, accountInList;
    protected ArrayList<String> userIgnoreList, groupIgnoreList, organizationIgnoreList, accountIgnoreList;
    protected ArrayList<String> userFixSelectedList, groupFixSelectedList, organizationFixSelectedList, accountFixSelectedList;
    protected List<Map<String, Object>> extraHeadItems;

    protected final ArrayList<SelectorModel> selectedList = new ArrayList<>();
    protected Runnable currentPage;
    protected final List<Runnable> pageStack = new ArrayList<>();
    protected final List<Object> dataList = new ArrayList<>();

    protected View backView;
    protected TextView okView;
    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected ContactSelectedAreaFragment selectedAreaFragment;

    /** The listener of a selector that a rotation recreates, for the new one to take. */
    protected static IContactApi.OnSelectedListener recreatedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSelectedListener = recreatedListener != null ? recreatedListener : popListener();
        recreatedListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && getActivity().isChangingConfigurations())
            recreatedListener = onSelectedListener;
    }

    protected IContactApi.OnSelectedListener popListener() {
        return onSelectedListenerStack.isEmpty() ? null : onSelectedListenerStack.pop();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.contact_selector_fragment, null);
    }

    @SuppressWarnings("unchecked")
    protected void initData() {
        Intent intent = getIntent();
        dataType = intent.getIntExtra("dataType", DATA_TYPE_USER);
        isMulitSelectMode = intent.getBooleanExtra("isMulitSelectMode", false);
        onlySelfEnterpriseUser = intent.getBooleanExtra("onlySelfEnterpriseUser", false);
        showDisableUser = intent.getBooleanExtra("isShowDisableUser", false);
        hasLatelyChatConversation = intent.getBooleanExtra("hasLatelyChatConversation", false);
        checkVisible = intent.getBooleanExtra("checkVisible", true);
        onlyChatEnable = intent.getBooleanExtra("onlyChatEnable", false);
        allowEmpty = intent.getBooleanExtra("isAllowEmpty", false);
        userInList = intent.getStringArrayListExtra("userInList");
        groupInList = intent.getStringArrayListExtra("groupInList");
        organizationInList = intent.getStringArrayListExtra("organizationInList");
        accountInList = intent.getStringArrayListExtra("accountInList");
        userIgnoreList = list(intent.getStringArrayListExtra("userIgnoreList"));
        groupIgnoreList = list(intent.getStringArrayListExtra("groupIgnoreList"));
        organizationIgnoreList = list(intent.getStringArrayListExtra("organizationIgnoreList"));
        accountIgnoreList = list(intent.getStringArrayListExtra("accountIgnoreList"));
        userFixSelectedList = list(intent.getStringArrayListExtra("userFixSelectedList"));
        groupFixSelectedList = list(intent.getStringArrayListExtra("groupFixSelectedList"));
        organizationFixSelectedList = list(intent.getStringArrayListExtra("organizationFixSelectedList"));
        accountFixSelectedList = list(intent.getStringArrayListExtra("accountFixSelectedList"));
        extraHeadItems = (List<Map<String, Object>>) intent.getSerializableExtra("extraHeadItems");
        ArrayList<SelectorModel> selected = (ArrayList<SelectorModel>) intent.getSerializableExtra("selectedList");
        if (selected != null && isMulitSelectMode)
            selectedList.addAll(selected);
    }

    static ArrayList<String> list(ArrayList<String> list) {
        return list == null ? new ArrayList<String>() : list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        searchBarView = findViewById(R.id.search_bar_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new Adapter());
        okView.setVisibility(View.GONE);
        if (isMulitSelectMode) {
            selectedAreaFragment = new ContactSelectedAreaFragment();
            getChildFragmentManager().beginTransaction().add(R.id.area_view, selectedAreaFragment).commitNow();
            for (SelectorModel model : selectedList)
                selectedAreaFragment.addChoose(model);
            selectedAreaFragment.setOnListener(new ContactSelectedAreaFragment.OnSelectedAreaListener() {
                @Override
                public void onItemClick(SelectorModel selectorModel) {
                    removeSelected(selectorModel);
                }

                @Override
                public void onOkClick() {
                    finishMulitSelect();
                }
            });
        } else {
            findViewById(R.id.area_view).setVisibility(View.GONE);
        }
        if (onSelectedListener != null) {
            View extraView = onSelectedListener.getExtraView(getActivity());
            if (extraView != null)
                ((ViewGroup) findViewById(R.id.extra_view_layout)).addView(extraView);
        }
        openPage(firstPage());
    }

    protected Runnable firstPage() {
        return this::showHome;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(v -> onBackPressed());
        searchBarView.setHint(getString2(R.string.search));
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim()))
                    currentPage.run();
                else
                    showSearch(s.toString().trim());
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        if (pageStack.size() > 1) {
            pageStack.remove(pageStack.size() - 1);
            currentPage = pageStack.get(pageStack.size() - 1);
            searchBarView.setText("");
            currentPage.run();
            return true;
        }
        return false;
    }

    protected void openPage(Runnable page) {
        pageStack.add(page);
        currentPage = page;
        if (searchBarView != null && searchBarView.getText() != null && searchBarView.getText().length() > 0)
            searchBarView.setText("");
        page.run();
    }

    protected boolean has(int type) {
        return (dataType & type) != 0;
    }

    // ---- pages ----

    protected void showHome() {
        dataList.clear();
        if (extraHeadItems != null) {
            for (Map<String, Object> item : extraHeadItems)
                dataList.add(new SelectorModel(item));
        }
        if (has(DATA_TYPE_USER | DATA_TYPE_ORGANIZATION))
            dataList.add(new Entry(getString2(R.string.contact_selector_organization), () -> openOrganization(null)));
        if (has(DATA_TYPE_USER))
            dataList.add(new Entry(getString2(R.string.contact_selector_friends), () -> openPage(this::showFriends)));
        if (has(DATA_TYPE_GROUP))
            dataList.add(new Entry(getString2(R.string.my_group), () -> openPage(this::showGroups)));
        if (has(DATA_TYPE_ACCOUNT))
            dataList.add(new Entry(getString2(R.string.contact_selector_accounts), this::openAccounts));
        if (hasLatelyChatConversation) {
            for (DChatConversationModel chat : ChatConversationManager.getInstance().copy2()) {
                int type = chat.getTalkWithType();
                if ((type == IContactApi.TYPE_USER && has(DATA_TYPE_USER)) || (type == IContactApi.TYPE_GROUP && has(DATA_TYPE_GROUP)))
                    dataList.add(new CheckChatConversationModel(chat));
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void openOrganization(DOrganizationModel org) {
        String orgId = org == null ? null : org.getOrgId();
        openPage(() -> showOrganization(orgId));
    }

    /** The child organisations and then the users of an organisation (null: the top organisations). */
    protected void showOrganization(String orgId) {
        dataList.clear();
        for (DOrganizationModel child : DOrganizationModel.getChildOrganQuery(null, orgId).queryList()) {
            if (accept(child))
                dataList.add(child);
        }
        if (orgId != null && has(DATA_TYPE_USER)) {
            Where<DUserModel> query = DUserModel.getUserQueryByOrgId(null, new NameAlias("u"),
                    new NameAlias("r"), orgId, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
            addUsers(query.queryList());
        }
        adapter.notifyDataSetChanged();
    }

    protected void showFriends() {
        dataList.clear();
        List<DUserModel> users = new ArrayList<>();
        for (DUserModel user : DUserModel.getDefaultQuery(null, checkVisible).queryList()) {
            if (user.isFriend())
                users.add(user);
        }
        addUsers(users);
        adapter.notifyDataSetChanged();
    }

    protected void showGroups() {
        dataList.clear();
        for (DGroupModel group : DGroupModel.getMyGroupQuery(null, new NameAlias("g"), new NameAlias("r")).queryList()) {
            if (accept(group))
                dataList.add(group);
        }
        adapter.notifyDataSetChanged();
    }

    protected void openAccounts() {
        getChildFragmentManager().beginTransaction()
                .add(R.id.content_layout, new ContactSelectorAccountFragment())
                .addToBackStack("account").commit();
    }

    /** Users, groups, organisations and followed accounts whose names match keyword, of the types asked for. */
    protected void showSearch(String keyword) {
        dataList.clear();
        if (has(DATA_TYPE_USER)) {
            Where<DUserModel> query = onlySelfEnterpriseUser ? DUserModel.getFriendOrSelfCompanyQuery(keyword)
                    : DUserModel.getDefaultQuery(keyword, checkVisible);
            addUsers(query.queryList());
        }
        if (has(DATA_TYPE_GROUP)) {
            for (DGroupModel group : DGroupModel.getMyGroupQuery(keyword, new NameAlias("g"), new NameAlias("r")).queryList()) {
                if (accept(group))
                    dataList.add(group);
            }
        }
        if (has(DATA_TYPE_ORGANIZATION)) {
            for (DOrganizationModel org : DOrganizationModel.getDefaultQuery(keyword, checkVisible).queryList()) {
                if (accept(org))
                    dataList.add(org);
            }
        }
        if (has(DATA_TYPE_ACCOUNT)) {
            for (DAccountModel account : getAccountQuery(keyword).queryList()) {
                if (accept(account))
                    dataList.add(account);
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void addUsers(List<DUserModel> users) {
        for (DUserModel user : users) {
            if (accept(user))
                dataList.add(user);
        }
    }

    // ---- which items show ----

    protected boolean accept(DUserModel user) {
        if (user.isDeleted() || userIgnoreList.contains(user.getUserId()))
            return false;
        if (userInList != null && !userInList.contains(user.getUserId()))
            return false;
        if (!showDisableUser && !user.isEnable())
            return false;
        if (checkVisible && user.isHidden())
            return false;
        return !onlySelfEnterpriseUser || LoginInfo.isSameCompany(user.getECode());
    }

    protected boolean accept(DGroupModel group) {
        return !groupIgnoreList.contains(group.getGroupId()) && (groupInList == null || groupInList.contains(group.getGroupId()));
    }

    protected boolean accept(DOrganizationModel org) {
        if (organizationIgnoreList.contains(org.getOrgId()) || (checkVisible && org.isHidden()))
            return false;
        return organizationInList == null || organizationInList.contains(org.getOrgId()) || !has(DATA_TYPE_ORGANIZATION);
    }

    protected boolean accept(DAccountModel account) {
        return !accountIgnoreList.contains(account.getAccountId()) && (accountInList == null || accountInList.contains(account.getAccountId()));
    }

    Where<DAccountModel> getAccountQuery(String keyword) {
        return DAccountModel.getDefaultQuery(keyword);
    }

    boolean isMulitSelectMode() {
        return isMulitSelectMode;
    }

    ArrayList<String> getAccountFixSelectedList() {
        return accountFixSelectedList;
    }

    // ---- selection ----

    protected ArrayList<String> fixList(int type) {
        switch (type) {
            case IContactApi.TYPE_USER: return userFixSelectedList;
            case IContactApi.TYPE_GROUP: return groupFixSelectedList;
            case IContactApi.TYPE_ORGANIZATION: return organizationFixSelectedList;
            case IContactApi.TYPE_ACCOUNT: return accountFixSelectedList;
            default: return new ArrayList<>();
        }
    }

    protected boolean canSelect(SelectorModel model) {
        if (fixList(model.getTalkWithType()).contains(model.getId()))
            return false;
        if (onSelectedListener instanceof IContactApi.OnMulitSelectedListener)
            return ((IContactApi.OnMulitSelectedListener) onSelectedListener).canSelect(model);
        return true;
    }

    public List<SelectorModel> getSelectedList() {
        return selectedList;
    }

    public void addSelected(SelectorModel selectorModel) {
        if (selectedList.contains(selectorModel))
            return;
        selectedList.add(selectorModel);
        if (selectedAreaFragment != null)
            selectedAreaFragment.addChoose(selectorModel);
        adapter.notifyDataSetChanged();
    }

    public void removeSelected(SelectorModel selectorModel) {
        selectedList.remove(selectorModel);
        if (selectedAreaFragment != null)
            selectedAreaFragment.removeChoose(selectorModel);
        adapter.notifyDataSetChanged();
    }

    /**
     * A tap on an item: in a single selection it is the choice; in a multiple one it is checked or
     * unchecked, unless the listener's onSelectBefore (given the item with its state before the tap)
     * stops it.
     */
    void choose(SelectorModel model) {
        if (!isMulitSelectMode) {
            finishSingleSelect(model);
            return;
        }
        boolean checked = selectedList.contains(model);
        Object raw = model.getRaw() == null ? model : model.getRaw();
        setChecked(raw, checked);
        if (onSelectedListener instanceof IContactApi.OnMulitSelectedListener
                && ((IContactApi.OnMulitSelectedListener) onSelectedListener).onSelectBefore(selectedList.size(), raw)) {
            adapter.notifyDataSetChanged();
            return;
        }
        if (checked)
            removeSelected(model);
        else
            addSelected(model);
        setChecked(raw, !checked);
        notifyContent();
    }

    /** Marks the model's isChecked state (read by the listener's onSelectBefore). */
    static void setChecked(Object raw, boolean checked) {
        if (raw instanceof DUserModel || raw instanceof DGroupModel || raw instanceof DOrganizationModel
                || raw instanceof DAccountModel || raw instanceof CheckChatConversationModel)
            Reflector.set(raw, checked, "isChecked");
    }

    void setDataListChecked(DAccountModel accountModel) {
        accountModel.setChecked(selectedList.contains(new SelectorModel(accountModel)));
    }

    protected void notifyContent() {
        for (androidx.fragment.app.Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ContactSelectorBaseContentFragment)
                ((ContactSelectorBaseContentFragment) fragment).notifyDataSetChanged();
        }
    }

    protected void finishSingleSelect(SelectorModel model) {
        Intent intent = new Intent();
        intent.putExtra("id", model.getId());
        intent.putExtra("name", model.getName());
        intent.putExtra("selectorData", model);
        setResult(RESULT_OK, intent);
        if (onSelectedListener instanceof IContactApi.OnSingleSelectedListener
                && ((IContactApi.OnSingleSelectedListener) onSelectedListener).onSelected(getActivity(), model))
            return;
        finish();
    }

    protected void finishMulitSelect() {
        if (selectedList.isEmpty() && !allowEmpty)
            return;
        IContactApi.MulitSelectedResultContext resultContext = new IContactApi.MulitSelectedResultContext();
        resultContext.getAllList().addAll(selectedList);
        if (onSelectedListener instanceof IContactApi.OnMulitSelectedListener
                && ((IContactApi.OnMulitSelectedListener) onSelectedListener).onSelected(getActivity(), resultContext))
            return;
        Intent intent = new Intent();
        intent.putExtra("user", (Serializable) resultContext.getUserList());
        intent.putExtra("group", (Serializable) resultContext.getGroupList());
        intent.putExtra("organization", (Serializable) resultContext.getOrganizationList());
        intent.putExtra("account", (Serializable) resultContext.getAccountList());
        intent.putExtra("other", (Serializable) resultContext.getOtherList());
        setResult(RESULT_OK, intent);
        finish();
    }

    // ---- rows ----

    /** Binds a row's check box: fixed items checked and disabled, the others as selected. */
    protected void bindChecked(CheckedTextView checkedView, SelectorModel model) {
        if (!isMulitSelectMode) {
            checkedView.setVisibility(View.GONE);
            return;
        }
        checkedView.setVisibility(View.VISIBLE);
        boolean fixed = fixList(model.getTalkWithType()).contains(model.getId());
        checkedView.setEnabled(!fixed && canSelect(model));
        checkedView.setChecked(fixed || selectedList.contains(model));
    }

    protected class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            Object item = dataList.get(position);
            if (item instanceof Entry) return 0;
            if (item instanceof DOrganizationModel) return 1;
            if (item instanceof DUserModel) return 2;
            if (item instanceof DGroupModel) return 3;
            if (item instanceof DAccountModel) return 4;
            if (item instanceof CheckChatConversationModel) return 5;
            return 6;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1: view = new OrganizationSelectorListItemView(getActivity()); break;
                case 2: view = new UserSelectorListItemView(getActivity()); break;
                case 3: view = new GroupSelectorListItemView(getActivity()); break;
                case 4: view = new AccountSelectorListItemView(getActivity()); break;
                case 5: view = new ChatConversationSelectorListItemView(getActivity()); break;
                default: view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_selector_entry_item, parent, false);
            }
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = dataList.get(position);
            View view = holder.itemView;
            if (item instanceof Entry) {
                ((TextView) view.findViewById(R.id.name_view)).setText(((Entry) item).name);
                view.setOnClickListener(v -> ((Entry) item).open.run());
                return;
            }
            SelectorModel model = item instanceof SelectorModel ? (SelectorModel) item : new SelectorModel(item);
            CheckedTextView checkedView = null;
            if (item instanceof DOrganizationModel) {
                OrganizationSelectorListItemView itemView = (OrganizationSelectorListItemView) view;
                itemView.setModel((DOrganizationModel) item);
                checkedView = itemView.checkedView;
                boolean selectable = has(DATA_TYPE_ORGANIZATION);
                itemView.checkClickLayout.setVisibility(selectable ? View.VISIBLE : View.GONE);
                itemView.checkClickLayout.setOnClickListener(v -> {
                    if (canSelect(model)) choose(model);
                });
                // the row opens the organisation; its check box (or, in a single selection, a tap when only organisations are wanted) chooses it
                view.setOnClickListener(v -> {
                    if (!isMulitSelectMode && dataType == DATA_TYPE_ORGANIZATION) choose(model);
                    else openOrganization((DOrganizationModel) item);
                });
            } else {
                if (item instanceof DUserModel) {
                    ((UserSelectorListItemView) view).setModel((DUserModel) item);
                    checkedView = ((UserSelectorListItemView) view).checkedView;
                } else if (item instanceof DGroupModel) {
                    ((GroupSelectorListItemView) view).setModel((DGroupModel) item);
                    checkedView = ((GroupSelectorListItemView) view).checkedView;
                } else if (item instanceof DAccountModel) {
                    ((AccountSelectorListItemView) view).setModel((DAccountModel) item);
                    checkedView = ((AccountSelectorListItemView) view).checkedView;
                } else if (item instanceof CheckChatConversationModel) {
                    ((ChatConversationSelectorListItemView) view).setModel((CheckChatConversationModel) item);
                    checkedView = ((ChatConversationSelectorListItemView) view).checkedView;
                } else {
                    ((TextView) view.findViewById(R.id.name_view)).setText(model.getName());
                }
                view.setOnClickListener(v -> {
                    if (canSelect(model)) choose(model);
                });
            }
            if (checkedView != null)
                bindChecked(checkedView, model);
            if (onSelectedListener instanceof IContactApi.OnMulitSelectedListener)
                ((IContactApi.OnMulitSelectedListener) onSelectedListener).onBindViewHolder(model, view);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
