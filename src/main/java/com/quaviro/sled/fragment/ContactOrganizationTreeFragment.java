/*
 * Shows an organization hierarchy as a stack of list fragments inside one frame, with a breadcrumb
 * indicator tracking the path and a search bar that lays a results fragment over the frame.
 * onCreateView picks the root organization from login data and the launching intent. pushOrg adds
 * one list fragment per level to the child back stack, tagged by the model's hash, and appends a
 * breadcrumb. The indicator's back callback pops the stack to that tag. Picking an organization in
 * search results removes the child fragments, clears the breadcrumb and rebuilds from that
 * organization as the new root. The root and current models are shared by all these paths, and a
 * Listener hears each level change.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.activity.OldBaseFragment;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ContactTreeIndicator;
import com.quaviro.sled.view.OrganizationListItemView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.UserListItemView;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ContactOrganizationTreeFragment extends OldBaseFragment {

    /**
     * Stored only on the call that first inflates rootView.
     */
    protected LayoutInflater inflater;

    protected View searchView;
    protected SearchBarView searchBarView;
    protected ContactTreeIndicator treeIndicator;
    protected View organizationFrameLayout;

    /**
     * Created lazily on the first text change and reused after that, so it keeps the isManage and
     * avatar callback values it was given then.
     */
    protected ContactTreeSearchChildOrganFragment searchFragment;

    /**
     * Bottom of the breadcrumb, which back() and the indicator callbacks compare by reference.
     */
    protected DOrganizationModel rootOrganizationModel;
    /**
     * The level last pushed or navigated back to. It stays null until the first pushOrg, and the
     * search bar uses that to decide whether the indicator is shown.
     */
    protected DOrganizationModel currentOrganizationModel;

    /**
     * Copied into each list and search fragment only when that fragment is created, so a later
     * change does not reach existing ones.
     */
    protected boolean isManage = false;
    protected Listener listener;

    /**
     * Handed to child fragments at creation time, so it must be set before the levels or the
     * search fragment are built.
     */
    protected Method.Func1<BaseModel, Boolean> onAvatarClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        freedomRootView();
        // Views and listeners are built only when no root view exists yet, but the root model
        // below is reset on every call.
        if (null == rootView) {
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.contact_organization_main_fragment, null);
            initViews();
            initListeners();
        }
        // Default root name is the localized tab text, replaced by the user's short name when that
        // is non-empty.
        rootOrganizationModel = new DOrganizationModel();
        rootOrganizationModel.setName(UITools.getLocaleTextResource(R.string._contact_tab_organization_text));
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        if (! TextUtils.isEmpty(self.getEShortName())) {
            rootOrganizationModel.setName(self.getEShortName());
        }
        Intent intent = getActivity().getIntent();
        // A "rootModel" extra takes priority over a "model" extra.
        if(getActivity().getIntent().hasExtra("rootModel")) {
            DOrganizationModel model = (DOrganizationModel)intent.getSerializableExtra("rootModel");
            rootOrganizationModel = model;
        } else if(getActivity().getIntent().hasExtra("model")){
            DOrganizationModel model = (DOrganizationModel)intent.getSerializableExtra("model");
            rootOrganizationModel = model;
        }
        PermissionInfo pInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
        // A user who may not see other organizations is forced onto the "model" extra even when
        // "rootModel" was given. For example, with both extras present and isCanSeeOtherOrg false,
        // the root ends up as "model".
        if (null != pInfo && ! pInfo.isCanSeeOtherOrg() && intent.hasExtra("model")) {
            DOrganizationModel model = (DOrganizationModel)intent.getSerializableExtra("model");
            rootOrganizationModel = model;
        }
        // No level is pushed here, so the frame stays empty until pushOrg or pushOrgRecursive is
        // called.
        return rootView;
    }

    public Method.Func1<BaseModel, Boolean> getOnAvatarClickListener() {
        return onAvatarClickListener;
    }

    public void setOnAvatarClickListener(Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchBarView = (SearchBarView) rootView.findViewById(R.id.search_bar_view);
        searchView = rootView.findViewById(R.id.search_ok_view);
        treeIndicator = (ContactTreeIndicator) rootView.findViewById(R.id.tree_indicator);
        organizationFrameLayout = rootView.findViewById(R.id.organization_framelayout);
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search_for_department_contact));
        // The search overlay trigger starts hidden.
        searchView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                FragmentManager fm = getChildFragmentManager();
                // The search fragment must exist before either branch below touches it.
                if(null == searchFragment) {
                    initSearchFragment();
                }
                String key = s.toString();
                // Clearing the text removes the results overlay and brings the breadcrumb back
                // only when a level has been pushed.
                if (TextUtils.isEmpty(key)) {
                    if (searchView.isShown()) {
                        changeSearchView(false);
                    }
                    if (searchFragment.isAdded()) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(searchFragment);
                        ft.commitAllowingStateLoss();
                    }
                    if (currentOrganizationModel == null) {
                        treeIndicator.setVisibility(View.GONE);
                    } else {
                        treeIndicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!searchView.isShown()) {
                        changeSearchView(true);
                    }
                }
                // Every non-empty text change triggers a search run through the click
                // handler, which also re-adds the overlay if it is absent.
                if (!TextUtils.isEmpty(key)) {
                    searchView.performClick();
                }
            }
        });

        treeIndicator.setOnBackListener(new ContactTreeIndicator.OnBackListener() {
            @Override
            public void backto(Object tag) {
                // The tag is the model given to treeIndicator.add in pushOrg. popBackStack with
                // flag 0 pops every entry above that tag and keeps the tag's own entry, so its
                // list fragment becomes visible again.
                DOrganizationModel model = (DOrganizationModel)tag;
                currentOrganizationModel = model;
                String fragmentTag = getFragmentTagByModel(model);
                FragmentManager fm = getChildFragmentManager();
                fm.popBackStack(fragmentTag, 0);

                Fragment backToFragment = fm.findFragmentByTag(fragmentTag);
                if(backToFragment instanceof ContactOrganizationListFragment) {
                    ContactOrganizationListFragment orgListF = (ContactOrganizationListFragment)backToFragment;
                    // The revealed list is re-initialized so it reloads its content.
                    orgListF.init();
                }

                if(listener != null) {
                    listener.onOrgChanged(model);
                    // The header is refreshed only when the user returns all the way to the root.
                    if (model == rootOrganizationModel) {
                        listener.refreshHead(model);
                    }
                }
            }
        });
        treeIndicator.setOnTagChangedListener(new ContactTreeIndicator.OnTagChangedListener() {
            @Override
            public void changed(Object tag) {
                // Entering a sub-level slides the frame down from -43dp to 0 over 300 ms while the
                // breadcrumb appears. At interpolatedTime 0, y is -1 and the offset is -43dp; at 1
                // the offset is 0.
                if (tag != rootOrganizationModel) {
                    treeIndicator.setVisibility(View.VISIBLE);
                    Animation animation = new Animation(){
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            float y = -1 + interpolatedTime;
                            float x = 0;
                            t.getMatrix().setTranslate(x, UITools.dpToPx(getActivity(), 43 * y));
                        }
                    };
                    animation.setDuration(300);
                    organizationFrameLayout.startAnimation(animation);
                } else {
                    // Returning to the root slides the frame from 0 up to -43dp, and the
                    // breadcrumb is hidden only when the animation ends.
                    Animation animation = new Animation(){
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            float y = 0 - interpolatedTime;
                            float x = 0;
                            t.getMatrix().setTranslate(x, UITools.dpToPx(getActivity(), 43 * y));
                        }
                    };
                    animation.setAnimationListener(new EmptyAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            treeIndicator.setVisibility(View.GONE);
                        }
                    });
                    organizationFrameLayout.startAnimation(animation);
                }
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results fragment is added into the same frame as the list levels, at most
                // once, and each click reloads results scoped to the current organization, which
                // may still be null.
                if(! searchFragment.isAdded()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(0, 0, 0, 0);
                    ft.add(R.id.organization_framelayout, searchFragment);
                    ft.commitAllowingStateLoss();
                }
                treeIndicator.setVisibility(View.GONE);
                searchFragment.loadData(currentOrganizationModel, searchBarView.getText().toString());
            }
        });
    }

    private void changeSearchView(boolean isShow) {
    }

    /**
     * A selected result becomes a fresh tree. All child fragments are removed in one transaction,
     * the breadcrumb is cleared, and the chosen organization is made both root and current before
     * it is pushed.
     */
    protected void initSearchFragment () {
        searchFragment = new ContactTreeSearchChildOrganFragment();
        searchFragment.setOnOrganClick(new Method.Func1<DOrganizationModel, Boolean>() {
            @Override
            public Boolean invoke(DOrganizationModel orgModel) {
                searchBarView.setText("");
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();   // 开始事务
                List<Fragment> fragments = fragmentManager.getFragments();
                if (null != fragments && ! fragments.isEmpty()) {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragmentTransaction.remove(fragments.get(i));
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();             // 提交事务
                treeIndicator.clear();
                // Setting the root before pushing makes pushOrg treat this level as the root: it
                // is added without a slide animation, and back() stops here.
                rootOrganizationModel = orgModel;
                currentOrganizationModel = orgModel;
                pushOrgRecursive(orgModel);
                if (null != listener) {
                    listener.refreshHead(orgModel);
                }
                return true;
            }
        });
        searchFragment.setManage(isManage);
        searchFragment.setOnAvatarClickListener(onAvatarClickListener);
    }

    /**
     * Returns true when it consumed the back press. Non-empty search text is cleared first;
     * otherwise, if the breadcrumb is above the root, one level is popped. False means there is
     * nothing left to undo.
     */
    public boolean back() {
        if (! TextUtils.isEmpty(searchBarView.getText())) {
            searchBarView.setText("");
            treeIndicator.setVisibility(View.VISIBLE);
            return true;
        }
        if (treeIndicator.getCurrentTag() != rootOrganizationModel) {
            treeIndicator.back();
            return true;
        }
        return false;
    }

    public void pushOrgRecursive (DOrganizationModel model) {
        // A null model pushes the current root level.
        if (null == model) {
            pushOrg();
            return;
        }
        List<DOrganizationModel> parentList = new ArrayList<>();
        if (treeIndicator.size() == 0){
            pushOrg(null, parentList.size() == 0);
        } else {
            pushOrg(null, parentList.size() == 0);
        }
        int len = parentList.size();
        // Every entry is pushed in order, and only the last one is initialized.
        for (int i = 0; i < len; i++) {
            DOrganizationModel m = parentList.get(i);
            pushOrg(m, i == len - 1);
        }
    }

    protected void pushOrg () {
        pushOrg(null);
    }

    public void pushOrg(DOrganizationModel model) {
        pushOrg(model, true);
    }

    /**
     * A null model means the root. The root level is added without animation; deeper levels slide
     * in from the right and slide back on pop. The fragment tag and back stack name are the same,
     * so backto can pop to it. init controls whether the new list loads at once.
     */
    public void pushOrg(DOrganizationModel model, boolean init) {
        if(model == null) {
            model = rootOrganizationModel;
        }
        FragmentManager fm = getChildFragmentManager();
        ContactTreeOrganizationListFragment fragment;

        FragmentTransaction ft = fm.beginTransaction();
        if(model == rootOrganizationModel){
            ft.setCustomAnimations(0, 0, 0, 0);
            fragment = new ContactTreeOrganizationListFragment();
            fragment.setOrgId(model.getOrgId());
        }else{
            ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            fragment = new ContactTreeOrganizationListFragment();
            fragment.setOrgId(model.getOrgId());
        }
        fragment.setManage(isManage());
        // The list needs this back reference so its organization clicks can push the next level.
        fragment.setOrganTreeFragment(this);
        fragment.setOnAvatarClickListener(onAvatarClickListener);

        ft.add(R.id.organization_framelayout, fragment, getFragmentTagByModel(model));
        ft.addToBackStack(getFragmentTagByModel(model));
        ft.commitAllowingStateLoss();
        ft.setCustomAnimations(0, 0, 0, 0);

        // Current model and breadcrumb are updated only after the transaction is committed, so
        // they always describe the level just added.
        currentOrganizationModel = model;
        treeIndicator.add(model.getName(), model);

        if(listener != null) {
            listener.onOrgChanged(model);
        }
        if (init) {
            fragment.init();
        }
    }

    /**
     * The tag is the decimal hashCode, so models with equal hash codes map to the same tag.
     */
    protected String getFragmentTagByModel(DOrganizationModel model){
        return Integer.toString(model.hashCode());
    }

    public void refreshCurrentListFragment() {
        // Uses the root unless the breadcrumb's current tag is not equal to it. A list fragment
        // for that level must already be in the child manager, because the result of
        // findFragmentByTag is used without a null check.
        DOrganizationModel model = rootOrganizationModel;
        if (! rootOrganizationModel.equals(treeIndicator.getCurrentTag())) {
            model = (DOrganizationModel) treeIndicator.getCurrentTag();
        }
        String fragmentTag = getFragmentTagByModel(model);
        ContactOrganizationListFragment listFragment = (ContactOrganizationListFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
        listFragment.refresh();
    }

    protected View createUserItemView(DUserModel userModel, View convertView){
        // Delegates to UserListItemView, which may reuse convertView.
        View view = UserListItemView.getView(getActivity(), convertView, userModel);
        TextView view1 = (TextView)view.findViewById(R.id.org_view);
        return view;
    }

    protected View createOrgItemView(DOrganizationModel model, View convertView){
        // Delegates row building to OrganizationListItemView, which may reuse convertView.
        return OrganizationListItemView.getView(getActivity(), convertView, model);
    }

    public DOrganizationModel getRootOrganizationModel() {
        return rootOrganizationModel;
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Search results variant whose avatar clicks go to an injected callback, whose Boolean result
     * is returned. Without a callback it falls back to the superclass handling.
     */
    public static class ContactTreeSearchChildOrganFragment extends ContactSearchChildOrganFragment {

        protected Method.Func1<BaseModel, Boolean> onAvatarClickListener;

        public void setOnAvatarClickListener(Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
            this.onAvatarClickListener = onAvatarClickListener;
        }

        @Override
        protected boolean onAvatarClickListener(BaseModel model) {
            if (null != onAvatarClickListener) {
                return onAvatarClickListener.invoke(model);
            }
            return super.onAvatarClickListener(model);
        }
    }

    /**
     * List level used for each breadcrumb step. Organization clicks push a child level onto the
     * owning tree fragment, and avatar clicks follow the same callback-or-superclass rule as the
     * search variant.
     */
    public static class ContactTreeOrganizationListFragment extends ContactOrganizationListFragment {

        protected Method.Func1<BaseModel, Boolean> onAvatarClickListener;
        protected ContactOrganizationTreeFragment treeFragment;

        public void setOrganTreeFragment(ContactOrganizationTreeFragment treeFragment) {
            this.treeFragment = treeFragment;
        }

        public void setOnAvatarClickListener(Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
            this.onAvatarClickListener = onAvatarClickListener;
        }

        @Override
        protected void onOrganClick(DOrganizationModel orgModel) {
            // treeFragment is set in pushOrg before the fragment is added, so it is present
            // whenever rows can be clicked.
            treeFragment.pushOrg(orgModel);
        }

        @Override
        protected boolean onAvatarClickListener(BaseModel model) {
            if (null != onAvatarClickListener) {
                return onAvatarClickListener.invoke(model);
            }
            return super.onAvatarClickListener(model);
        }
    }

    /**
     * onOrgChanged fires on every push and every breadcrumb jump. refreshHead fires when a
     * breadcrumb jump lands on the root and after search selects a new root.
     */
    public interface Listener {
        void onOrgChanged(DOrganizationModel orgModel);
        void refreshHead (DOrganizationModel orgModel);
    }

}
