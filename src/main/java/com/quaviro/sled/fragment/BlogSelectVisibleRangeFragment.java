/*
 * Lets the user choose who may see a blog post: public or project-public, workmates, friends, or a
 * custom set of users, groups, organizations and labels. initViews reads a BlogSecuritiesManagers
 * from the intent, builds the option rows from XML config through loadFromExtend, then sets the
 * check mark and, when the post is custom and marked for remote loading, fetches its member list
 * from the server. The pending choice lives in mCurPrivateType and is copied into the managers
 * object only when the done button is tapped. At that point it is either returned to the caller as
 * an activity result or sent to the server by changeBlogScope, which then posts an UpdateVisible
 * event. BlogSecuritiesManagers is the Parcelable carrier that turns its member lists into
 * selector models, display text and JSON scope parameters.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogSecurityModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.LabelModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.BlogItemView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen logic for the visible-range picker. The ViewHolder fields and custom-row views are null
 * until loadFromExtend has built the rows, so every method that touches them depends on that call
 * having run first.
 */
public class BlogSelectVisibleRangeFragment extends CMBaseFragment implements View.OnClickListener {
    /**
     * Extra key for an ArrayList holding one BlogSecuritiesManagers; the same key is read on entry
     * and written into the result intent, so a caller can feed a previous result straight back in.
     */
    public static final String CUSTOM_LIST_FLAG = "CUSTOM_LIST_FLAG";
    /**
     * Single-object extra key, consulted only when the CUSTOM_LIST_FLAG list extra is absent.
     */
    public static final String BLOG_SECURITIES_MANAGERS = "blog_securities_managers";//微博权限实体model

    /**
     * These codes double as the blogScopeType sent to the server in changeBlogScope and as the
     * privateType stored in BlogSecuritiesManagers.
     */
    public static final int BLOG_SCOPE_TYPE_PUBLIC = 1;
    public static final int BLOG_SCOPE_TYPE_WORKMATE = 2;
    public static final int BLOG_SCOPE_TYPE_FRIEND = 3;
    public static final int BLOG_SCOPE_TYPE_CUSTOM = 4;
    public static final int BLOG_SCOPE_TYPE_PRIVATE = 5;

    private View errorLayout;
    private LoaderView loaderView;
    private ScrollView scrollView;
    /**
     * Row shown instead of public, workmate and friend when the managers object has both
     * projectType and showVisibleRange set.
     */
    private ViewHolder mProjectPublicHolder; //项目权限内公开显示标识
    private ViewHolder mPublicHolder; //公开显示
    private ViewHolder mWorkmateHolder; //同事可见标识
    private ViewHolder mFriendHolder; //朋友可见标识
    private ViewHolder mCustomHolder; //自定义 可见 标识

    private View mSplitLineCustomView, mLineCustomNameListRootView;//自定义列表分割线  /名字列表根     形状
    private TextView mVisibleRangeNameListView;//选择名字列表
    /**
     * Pending selection; it stays separate from mBlogSecuritiesManagers.privateType until the done
     * button commits it.
     */
    private int mCurPrivateType = BLOG_SCOPE_TYPE_PUBLIC;//默认public = 1
    /**
     * Shared by the UI, the contact selector callback, loadCustomList and changeBlogScope; the
     * selector callback replaces it with a new instance.
     */
    private BlogSecuritiesManagers mBlogSecuritiesManagers;//权限集合
    /**
     * Set in initViews when the managers object asks for remote loading and carries a blog id; it
     * makes the done button call the server instead of returning a result.
     */
    private boolean changeVisibleRange;//是否执行改变可见范围的接口
    private String blogId, accountId;
    /**
     * Request handles kept so onDestroy can dispose them.
     */
    private DisposableObserver<DataResult2> mSubscription;
    private DisposableObserver<DataResult2> changeBlogScopeSubscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class presumably attaches it, since this method only
        // returns it.
        View rootView = inflater.inflate(R.layout.blog_select_visible_range_layout, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Disposing stops the observers from touching views or calling finish after the fragment
        // is gone.
        if(mSubscription != null && !mSubscription.isDisposed()){
            mSubscription.dispose();
        }
        if(changeBlogScopeSubscription != null && !changeBlogScopeSubscription.isDisposed()){
            changeBlogScopeSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The list form wins over the single extra; only its first element is used, so an empty
        // list would throw here.
        ArrayList<BlogSecuritiesManagers> mBLogSecuritiesManagersList = 
                getIntent().<BlogSecuritiesManagers>getParcelableArrayListExtra(CUSTOM_LIST_FLAG);
        if (mBLogSecuritiesManagersList != null) {
            mBlogSecuritiesManagers = mBLogSecuritiesManagersList.get(0);
        } else {
            mBlogSecuritiesManagers = getIntent().getParcelableExtra(BLOG_SECURITIES_MANAGERS);
        }

        // Must run after the managers object is read, because it checks projectType and
        // showVisibleRange to decide which rows exist, and before any check-mark or name-line
        // update, because those use the holders it creates.
        loadFromExtend(rootView);

        errorLayout = findViewById(R.id.fl_error_layout_blog_select_visible);
        loaderView = (LoaderView) findViewById(R.id.loader_view_blog_select_visible);
        scrollView = (ScrollView) findViewById(R.id.sv_blog_select_visible);

        // The saved private type is restored when the list extra was given. On the
        // single-extra path, mCurPrivateType follows the extra's type the same way the check
        // mark below does.
        if (mBLogSecuritiesManagersList != null) {
            // On the list path the saved type is restored as is, and a custom type immediately
            // shows the joined member names under the custom row.
            mCurPrivateType = mBlogSecuritiesManagers.getPrivateType();
            if(mBlogSecuritiesManagers.privateType == BLOG_SCOPE_TYPE_CUSTOM){
                initSelectView(mBlogSecuritiesManagers.getDisplayName());
            }else{
                initNoSelectView();
            }
        } else {
            // Only types 2 to 4 are taken over here. For example, an extra with type 5 leaves
            // mCurPrivateType at 1, and setViewHolder(5) at the end falls to its else branch, so
            // the public row is checked, which agrees with it.
            if (mBlogSecuritiesManagers != null && mBlogSecuritiesManagers.getPrivateType() >= BLOG_SCOPE_TYPE_WORKMATE && mBlogSecuritiesManagers.getPrivateType() <= BLOG_SCOPE_TYPE_CUSTOM) {
                mCurPrivateType = mBlogSecuritiesManagers.getPrivateType();
            }
            initNoSelectView();
        }
        // Remote mode needs both the flag and a non-empty blog id; without an id the screen
        // behaves as a plain picker that returns a result.
        if (mBlogSecuritiesManagers != null && mBlogSecuritiesManagers.isLoadRemote() && !TextUtils.isEmpty(mBlogSecuritiesManagers.getBlogId())) {
            changeVisibleRange = true;
            blogId = mBlogSecuritiesManagers.getBlogId();
            accountId = mBlogSecuritiesManagers.getAccountId();

            // Only a custom scope needs its member list from the server, so only this case shows
            // the loader first; the list arrives in loadCustomList.
            if(mBlogSecuritiesManagers.getPrivateType() == BLOG_SCOPE_TYPE_CUSTOM) {
                showErrorView(LoaderView.Status.RELOAD, UITools.getLocaleTextResource(R.string.loading));
                loadCustomList(blogId);
            }else {
                showContentView();
            }
        } else {
            showContentView();
        }
        // The check mark follows the managers object's type, not mCurPrivateType; with no managers
        // object 0 is passed, which lands in setViewHolder's else branch and checks the public
        // row.
        setViewHolder(mBlogSecuritiesManagers != null ? mBlogSecuritiesManagers.getPrivateType() : 0);
    }

    /**
     * Hides the option list behind the loader; an empty message is replaced with the generic retry
     * text.
     */
    private void showErrorView(LoaderView.Status status, String message) {
        errorLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        loaderView.setStatus(status, TextUtils.isEmpty(message) ? UITools.getLocaleTextResource(R.string.load_failed_please_click_retry) : message);
    }
    private void showContentView() {
        errorLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes exactly one of the five check marks visible. Type 1 checks the project-public row only
     * when the managers object has showVisibleRange and projectType; in every other case type 1, 0
     * and any unlisted value such as 5 check the plain public row.
     */
    private void setViewHolder(int type) {
        if((type == BLOG_SCOPE_TYPE_PUBLIC) && (mBlogSecuritiesManagers != null) && (mBlogSecuritiesManagers.isShowVisibleRange()) && (mBlogSecuritiesManagers.isProjectType())){
            mPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mProjectPublicHolder.imageView.setVisibility(View.VISIBLE);
            mWorkmateHolder.imageView.setVisibility(View.INVISIBLE);
            mFriendHolder.imageView.setVisibility(View.INVISIBLE);
            mCustomHolder.imageView.setVisibility(View.INVISIBLE);
        }else if (BLOG_SCOPE_TYPE_WORKMATE == type) {
            mPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mWorkmateHolder.imageView.setVisibility(View.VISIBLE);
            mProjectPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mFriendHolder.imageView.setVisibility(View.INVISIBLE);
            mCustomHolder.imageView.setVisibility(View.INVISIBLE);
        } else if (BLOG_SCOPE_TYPE_FRIEND == type) {
            mPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mWorkmateHolder.imageView.setVisibility(View.INVISIBLE);
            mProjectPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mFriendHolder.imageView.setVisibility(View.VISIBLE);
            mCustomHolder.imageView.setVisibility(View.INVISIBLE);
        }else if (BLOG_SCOPE_TYPE_CUSTOM == type) {
            mPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mProjectPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mWorkmateHolder.imageView.setVisibility(View.INVISIBLE);
            mFriendHolder.imageView.setVisibility(View.INVISIBLE);
            mCustomHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            mPublicHolder.imageView.setVisibility(View.VISIBLE);
            mProjectPublicHolder.imageView.setVisibility(View.INVISIBLE);
            mWorkmateHolder.imageView.setVisibility(View.INVISIBLE);
            mFriendHolder.imageView.setVisibility(View.INVISIBLE);
            mCustomHolder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Every view wired here is created by loadFromExtend, including the rows it builds hidden,
        // so none of these holders are null after a normal build.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_send_blog_label).setOnClickListener(this);
        mLineCustomNameListRootView.setOnClickListener(this);

        mPublicHolder.rootView.setOnClickListener(this);
        mProjectPublicHolder.rootView.setOnClickListener(this);
        mWorkmateHolder.rootView.setOnClickListener(this);
        mFriendHolder.rootView.setOnClickListener(this);
        mCustomHolder.rootView.setOnClickListener(this);
        // Taps on the loader do something only in the RELOAD state, and the only request that
        // shows the loader is loadCustomList, so a retry always reloads the custom list.
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaderView.getStatus() != LoaderView.Status.RELOAD) {
                    return;
                }
                loadCustomList(blogId);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // For a custom scope getDisplayName joins the member names, so an empty result means no
        // contact, group, organization or label is selected and the tap is refused.
        if (R.id.tv_send_blog_label == viewId) {//点击完成
            if(mCurPrivateType == BLOG_SCOPE_TYPE_CUSTOM && TextUtils.isEmpty(mBlogSecuritiesManagers.getDisplayName())) {
                Toast.makeText(getBaseActivity(), UITools.getLocaleTextResource(R.string.please_select_at_least_one_contact), Toast.LENGTH_SHORT).show();
                return;
            }
            // If no managers object came in the intent, an empty one is created to carry the type.
            if (mBlogSecuritiesManagers == null) {
                mBlogSecuritiesManagers = new BlogSecuritiesManagers();
            }
            // This is the single place where the pending choice is committed to the managers
            // object.
            mBlogSecuritiesManagers.setPrivateType(mCurPrivateType);
            if(changeVisibleRange) {
                changeBlogScope();
            }else {
                Intent intent = new Intent();
                ArrayList<BlogSecuritiesManagers> customLists = new ArrayList<>();
                customLists.add(mBlogSecuritiesManagers);
                // Wrapped in a one-element list under CUSTOM_LIST_FLAG, the form initViews checks
                // first, so the result can be passed back in unchanged.
                intent.putParcelableArrayListExtra(CUSTOM_LIST_FLAG, customLists);
                setResult(Activity.RESULT_OK, intent);
                getBaseActivity().finish();
            }
        } else if (R.id.btn_back == viewId) {
            finish();//关闭改页面
        } else if(view.equals(mProjectPublicHolder.rootView)){
            mCurPrivateType = BLOG_SCOPE_TYPE_PUBLIC;
            setViewHolder(BLOG_SCOPE_TYPE_PUBLIC);
            initNoSelectView();
        } else if(view.equals(mPublicHolder.rootView)){
            // Passing 0 instead of 1 forces setViewHolder's else branch; passing 1 would check the
            // project-public row whenever the project flags are set.
            mCurPrivateType = BLOG_SCOPE_TYPE_PUBLIC;
            setViewHolder(0);
            // Leaving custom clears the users, groups and organizations and hides the names line.
            initNoSelectView();
        } else if(view.equals(mWorkmateHolder.rootView)){
            mCurPrivateType = BLOG_SCOPE_TYPE_WORKMATE;
            setViewHolder(BLOG_SCOPE_TYPE_WORKMATE);
            initNoSelectView();
        } else if(view.equals(mFriendHolder.rootView)){
            mCurPrivateType = BLOG_SCOPE_TYPE_FRIEND;
            setViewHolder(BLOG_SCOPE_TYPE_FRIEND);
            initNoSelectView();
        }else if (view.equals(mLineCustomNameListRootView)) { //点击自定义列表点击
            // Tapping the names line reopens the contact selector exactly as tapping the custom
            // row would.
            mCustomHolder.rootView.performClick(); //触发自定义自定义选择按钮
        }
        else if (view.equals(mCustomHolder.rootView)) {//选择自定义的可见范围
            // Builds the selector request and preselects every current member, in the order users,
            // groups, organizations, labels.
            IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
            selectorParamContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
            selectorParamContext.setDataType(7);
            selectorParamContext.setHasLatelyChatConversation(true);
            selectorParamContext.setHasLabelSelect(true);
            if (mBlogSecuritiesManagers != null) {
                ArrayList<SelectorModel> selectorModels = new ArrayList<>();
                selectorModels.addAll(mBlogSecuritiesManagers.getUserSelectorModel());
                selectorModels.addAll(mBlogSecuritiesManagers.getGroupSelectModel());
                selectorModels.addAll(mBlogSecuritiesManagers.getOrgSelectModel());
                selectorModels.addAll(mBlogSecuritiesManagers.getLabelSelectorModel());
                selectorParamContext.setSelectedList(selectorModels);
            }
            Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(baseActivity, selectorParamContext, new IContactApi.OnMulitSelectedListener() {
                @Override
                public boolean onSelected(final Activity activity, IContactApi.MulitSelectedResultContext multiSelectedResultContext) {
                    // The names are used only to test whether anything was selected; the shown
                    // text is rebuilt later by getDisplayName.
                    ArrayList<String> names = new ArrayList<>(); //名字集合
                    for (SelectorModel selectorModel : multiSelectedResultContext.getAllList()) {
                        names.add(selectorModel.getName());
                    }
                    // An empty selection hides the names line and closes the selector but leaves
                    // mCurPrivateType as it was, so a previous non-custom choice stays in force.
                    if (names.isEmpty()) {//没有添加联系人
                        initNoSelectView();
                        activity.finish();
                        return true;
                    }
                    try {
                        // A fresh object replaces the old member lists entirely. Only
                        // showVisibleRange and projectType are carried over; blogId, accountId and
                        // loadRemote are not, and the remote path reads the fragment's own blogId
                        // and accountId fields instead.
                        BlogSecuritiesManagers mBlogSecuritiesManagers = new BlogSecuritiesManagers();
                        if(BlogSelectVisibleRangeFragment.this.mBlogSecuritiesManagers != null) {
                            mBlogSecuritiesManagers.setShowVisibleRange(BlogSelectVisibleRangeFragment.this.mBlogSecuritiesManagers.isShowVisibleRange());
                            mBlogSecuritiesManagers.setProjectType(BlogSelectVisibleRangeFragment.this.mBlogSecuritiesManagers.isProjectType());
                        }
                        // Each kind goes into its own list with the same shape: the selector id is
                        // stored as accountId and the name as userName, whatever the kind.
                        if (null != multiSelectedResultContext.getUserList() && multiSelectedResultContext.getUserList().size() > 0) {
                            ArrayList<BlogSecurityModel> users = new ArrayList<>();
                            for (int i=0; i<multiSelectedResultContext.getUserList().size(); i++){
                                BlogSecurityModel blogSecurityModel = new BlogSecurityModel();
                                blogSecurityModel.setAccountId(multiSelectedResultContext.getUserList().get(i).getId());
                                blogSecurityModel.setUserName(multiSelectedResultContext.getUserList().get(i).getName());
                                users.add(blogSecurityModel);
                            }
                            mBlogSecuritiesManagers.setUsers(users);
                        }
                        if (null != multiSelectedResultContext.getGroupList() && multiSelectedResultContext.getGroupList().size() > 0) {
                            ArrayList<BlogSecurityModel> groups = new ArrayList<>();
                            for (int i=0; i<multiSelectedResultContext.getGroupList().size(); i++){
                                BlogSecurityModel blogSecurityModel = new BlogSecurityModel();
                                blogSecurityModel.setAccountId(multiSelectedResultContext.getGroupList().get(i).getId());
                                blogSecurityModel.setUserName(multiSelectedResultContext.getGroupList().get(i).getName());
                                groups.add(blogSecurityModel);
                            }
                            mBlogSecuritiesManagers.setGroups(groups);
                        }
                        if (null != multiSelectedResultContext.getOrganizationList() && multiSelectedResultContext.getOrganizationList().size() > 0) {
                            ArrayList<BlogSecurityModel> orgs = new ArrayList<>();
                            for (int i=0; i<multiSelectedResultContext.getOrganizationList().size(); i++){
                                BlogSecurityModel blogSecurityModel = new BlogSecurityModel();
                                blogSecurityModel.setAccountId(multiSelectedResultContext.getOrganizationList().get(i).getId());
                                blogSecurityModel.setUserName(multiSelectedResultContext.getOrganizationList().get(i).getName());
                                orgs.add(blogSecurityModel);
                            }
                            mBlogSecuritiesManagers.setOrgs(orgs);
                        }
                        // The selector's "other" list is stored as labels.
                        if (null != multiSelectedResultContext.getOtherList() && multiSelectedResultContext.getOtherList().size() > 0){//Label
                            ArrayList<BlogSecurityModel> labels = new ArrayList<>();
                            for (int i=0; i<multiSelectedResultContext.getOtherList().size(); i++){
                                BlogSecurityModel blogSecurityModel = new BlogSecurityModel();
                                blogSecurityModel.setAccountId(multiSelectedResultContext.getOtherList().get(i).getId());
                                blogSecurityModel.setUserName(multiSelectedResultContext.getOtherList().get(i).getName());
                                labels.add(blogSecurityModel);
                            }
                            mBlogSecuritiesManagers.setLabel(labels);
                        }
                        ArrayList<BlogSecuritiesManagers> managersList = new ArrayList<>();
                        managersList.add(mBlogSecuritiesManagers);
                        // The type becomes custom only once all four lists are built, and the new
                        // object replaces the fragment's only after that.
                        mCurPrivateType = BLOG_SCOPE_TYPE_CUSTOM;
                        mBlogSecuritiesManagers.setPrivateType(mCurPrivateType);
                        BlogSelectVisibleRangeFragment.this.mBlogSecuritiesManagers = mBlogSecuritiesManagers;
                        // Because privateType is now custom, this joins all member names; it is
                        // empty only if every selected item had a null or empty name.
                        String displayName = mBlogSecuritiesManagers.getDisplayName();
                        if (TextUtils.isEmpty(displayName)) {
                            initNoSelectView();
                        } else {
                            initSelectView(displayName);
                        }
                        activity.finish();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            startActivity(intent);
        }
    }

    /**
     * Clears users, groups and organizations so a non-custom choice no longer carries custom
     * members; labels are not touched here.
     */
    private void initNoSelectView() {
        if(mBlogSecuritiesManagers!=null) {
            mBlogSecuritiesManagers.setGroups(null);
            mBlogSecuritiesManagers.setUsers(null);
            mBlogSecuritiesManagers.setOrgs(null);
        }
        mSplitLineCustomView.setVisibility(View.GONE);//隐藏分割线
        mLineCustomNameListRootView.setVisibility(View.GONE);
    }

    /**
     * Showing names always means custom, so the custom check mark is set along with the names
     * line.
     */
    private void initSelectView(String names) {
        setViewHolder(BLOG_SCOPE_TYPE_CUSTOM);//设置自定义图标的选中
        mSplitLineCustomView.setVisibility(View.VISIBLE);//显示分割线
        mLineCustomNameListRootView.setVisibility(View.VISIBLE);//显示封装器
        mVisibleRangeNameListView.setText(names);//显示名字
    }

    /**
     * Fetches the blog's current scope members and rebuilds all four lists from them, then shows
     * the custom names. It is only started when mBlogSecuritiesManagers is non-null, which onNext
     * relies on.
     */
    private void loadCustomList(String blogId) {
        BlogServiceV1.Instance.getBlogSecurities(blogId, "0", String.valueOf(Integer.MAX_VALUE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSubscription = new DisposableObserver<DataResult2>() {
                    @Override
                    public void onError(Throwable e) {
                        showErrorView(LoaderView.Status.RELOAD, CustomException.formatMessage(e, getString2(R.string.load_failed_please_click_retry)));
                    }

                    @Override
                    public void onNext(DataResult2 dataResult2) {
                        LogPrint.debug("");
                        if (dataResult2.isSuccess()) {
                            ArrayList<BlogSecurityModel> users = new ArrayList<BlogSecurityModel>();
                            ArrayList<BlogSecurityModel> groups = new ArrayList<BlogSecurityModel>();
                            ArrayList<BlogSecurityModel> orgs = new ArrayList<BlogSecurityModel>();
                            ArrayList<BlogSecurityModel> label = new ArrayList<BlogSecurityModel>();
                            // Each entry is a raw Map; it is turned into a JSON string and parsed
                            // with Gson into a BlogAccountModel, so one malformed entry is skipped
                            // by the inner catch without dropping the rest.
                            List<Map> datas = (List<Map>)dataResult2.getData();
                            for (Map accountMap : datas) {
                                try {
                                    Gson gson = GsonFactory.getGson();
                                    JSONObject accountJson = new JSONObject(accountMap);
                                    BlogAccountModel accountModel = gson.fromJson(accountJson.toString(),BlogAccountModel.class);
                                    // accountType 1 to 4 uses the same codes that getParams sends
                                    // back: user, group, organization, label. Any other value is
                                    // ignored.
                                    if(accountModel.getAccountType() == 1){//用户
                                        users.add(new BlogSecurityModel(blogId, accountModel.getAccountId(), accountModel.getAccountName()));
                                    }else if(accountModel.getAccountType() == 2){//组
                                        groups.add(new BlogSecurityModel(blogId, accountModel.getAccountId(), accountModel.getAccountName()));
                                    }else if(accountModel.getAccountType() == 3){//机构
                                        orgs.add(new BlogSecurityModel(blogId, accountModel.getAccountId(), accountModel.getAccountName()));
                                    }else if(accountModel.getAccountType() == 4){//label
                                        label.add(new BlogSecurityModel(blogId, accountModel.getAccountId(), accountModel.getAccountName()));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Lists are replaced, not appended to, so a retry never duplicates
                            // members.
                            mBlogSecuritiesManagers.setUsers(users);
                            mBlogSecuritiesManagers.setGroups(groups);
                            mBlogSecuritiesManagers.setOrgs(orgs);
                            mBlogSecuritiesManagers.setLabel(label);

                            showContentView();
                            // The type is still custom here, since this request only runs for
                            // custom scopes, so getDisplayName joins the member names.
                            initSelectView(mBlogSecuritiesManagers.getDisplayName());
                        } else {
                            // A failure reply goes back to the retry loader; showErrorView
                            // substitutes the generic text when the message is empty.
                            String message = dataResult2.getMessage();
                            showErrorView(LoaderView.Status.RELOAD, message);
                        }
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the chosen scope for the existing blog. Any request still in flight is disposed first,
     * so only the latest tap can finish the screen.
     */
    private void changeBlogScope() {
        if (changeBlogScopeSubscription != null && !changeBlogScopeSubscription.isDisposed()) {
            changeBlogScopeSubscription.dispose();
        }
        // Read from the managers object, which onClick updated just before calling here, and
        // captured as final for the success event.
        final int privateType = mBlogSecuritiesManagers.getPrivateType();
        JsonObject params = new JsonObject();
        params.addProperty("blogId", blogId);
        params.addProperty("blogScopeType", privateType);
        // getParams returns null when there are no members; Gson's JsonObject.add stores that as a
        // JSON null, so non-custom scopes send "scopes": null.
        params.add("scopes", mBlogSecuritiesManagers.getParams());

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
        progressDialog.show();
        BlogServiceV1.Instance.changeBlogScope(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changeBlogScopeSubscription = new DisposableObserver<DataResult2>() {
                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors keep the screen open with the error shown in the
                        // dialog.
                        progressDialog.error(CustomException.formatMessage(e, getString2(R.string.modify_personal_information_failure)), null);
                    }

                    @Override
                    public void onNext(DataResult2 dataResult2) {
                        if(dataResult2.isSuccess()){
                            progressDialog.success(getString2(R.string.modify_successfully), null);
                            // Other screens learn of the change through the event bus; the label
                            // comes from getDisplayName2, so a custom scope is announced with the
                            // generic partial-visibility text, not the member names. No result
                            // intent is set on this path.
                            BlogEventBus.getInstance().getEventBus().post(new BlogItemView.UpdateVisible(blogId, privateType, BlogSecuritiesManagers.getDisplayName2(privateType), accountId));
                            finish();
                        }else {
                            String message = dataResult2.getMessage();
                            // A null server message falls back to the generic failure text; an
                            // empty one is shown as is.
                            progressDialog.error(message == null ? getString2(R.string.modify_personal_information_failure) : message, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Parcelable carrier for one visibility choice: the type, four member lists of the same model
     * type told apart only by which list holds them, and the flags that control remote loading and
     * project mode.
     */
    public static class BlogSecuritiesManagers implements Parcelable {
        private int privateType;//blog 权限
        private ArrayList<BlogSecurityModel> users;
        private ArrayList<BlogSecurityModel> groups;
        private ArrayList<BlogSecurityModel> orgs;
        private ArrayList<BlogSecurityModel> labels;
        /**
         * Together with a non-empty blogId this switches the picker into editing an existing post
         * on the server.
         */
        private boolean loadRemote;
        /**
         * With projectType it replaces the public, workmate and friend rows with a single
         * project-public row.
         */
        private boolean showVisibleRange;//是否展示 公开和项目权限内公开
        private boolean projectType;//是否项目
        private String blogId, accountId;


        public BlogSecuritiesManagers() {
        }

        public boolean isProjectType() {
            return projectType;
        }

        public void setProjectType(boolean projectType) {
            this.projectType = projectType;
        }

        public boolean isShowVisibleRange() {
            return showVisibleRange;
        }

        public void setShowVisibleRange(boolean showVisibleRange) {
            this.showVisibleRange = showVisibleRange;
        }

        public boolean isLoadRemote() {
            return loadRemote;
        }

        public void setLoadRemote(boolean loadRemote) {
            this.loadRemote = loadRemote;
        }

        public String getBlogId() {
            return blogId;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }


        public int getPrivateType() {
            return privateType;
        }

        public void setPrivateType(int privateType) {
            this.privateType = privateType;
        }

        public ArrayList<BlogSecurityModel> getUsers() {
            return users;
        }

        public void setUsers(ArrayList<BlogSecurityModel> users) {
            this.users = users;
        }

        public ArrayList<BlogSecurityModel> getGroups() {
            return groups;
        }

        public void setGroups(ArrayList<BlogSecurityModel> groups) {
            this.groups = groups;
        }

        public ArrayList<BlogSecurityModel> getOrgs() {
            return orgs;
        }

        public void setOrgs(ArrayList<BlogSecurityModel> orgs) {
            this.orgs = orgs;
        }

        public ArrayList<BlogSecurityModel> getLabels() {
            return labels;
        }

        public void setLabel(ArrayList<BlogSecurityModel> label) {
            this.labels = label;
        }

        /**
         * Converts labels into selector models for preselection; like the other selector getters
         * it returns an empty list, never null.
         */
        public ArrayList<SelectorModel> getLabelSelectorModel(){
            if(labels != null && !labels.isEmpty()){
                ArrayList<SelectorModel> selectorList = new ArrayList<>();
                for (BlogSecurityModel blogSecurityModel : labels) {
                    LabelModel labelModel = new LabelModel(blogSecurityModel.getAccountId(), blogSecurityModel.getUserName());
                    SelectorModel selectorModel = new SelectorModel(labelModel);
                    selectorList.add(selectorModel);
                }
                return selectorList;
            }
            return new ArrayList<>();
        }

        /**
         * Static label for a type code, used for the update event. Custom yields the generic
         * partial-visibility text, and any code outside 1 to 4 yields an empty string.
         */
        public static String getDisplayName2(int type){
            if(type == BLOG_SCOPE_TYPE_PUBLIC) {
                return UITools.getLocaleTextResource(R.string.full_disclosure);
            }else if(type == BLOG_SCOPE_TYPE_WORKMATE) {
                return UITools.getLocaleTextResource(R.string.colleagues_visible);
            }else if(type == BLOG_SCOPE_TYPE_FRIEND) {
                return UITools.getLocaleTextResource(R.string.friends_visible);
            }else if(type == BLOG_SCOPE_TYPE_CUSTOM) {
                return UITools.getLocaleTextResource(R.string.part_visible);
            }
            return "";
        }

        /**
         * Types 1 to 3 return a fixed label. Any other type, custom included, joins the member
         * names with "、" in the order users, groups, organizations, labels; for example users A
         * and B plus label C give "A、B、C". With no members the join is empty, which onClick treats
         * as nothing selected.
         */
        public String getDisplayName() {
            if(privateType == BLOG_SCOPE_TYPE_PUBLIC) {
                return UITools.getLocaleTextResource(R.string.full_disclosure);
            }else if(privateType == BLOG_SCOPE_TYPE_WORKMATE) {
                return UITools.getLocaleTextResource(R.string.colleagues_visible);
            }else if(privateType == BLOG_SCOPE_TYPE_FRIEND) {
                return UITools.getLocaleTextResource(R.string.friends_visible);
            }
            ArrayList<String> nameList = new ArrayList<>(); //名字集合
            if (users != null && !users.isEmpty()) {
                for (int i = 0; i < users.size(); i++) {
                    nameList.add(users.get(i).getUserName());
                }
            }
            if (groups != null && !groups.isEmpty()) {
                for (int i = 0; i < groups.size(); i++) {
                    nameList.add(groups.get(i).getUserName());
                }
            }
            if (orgs != null && !orgs.isEmpty()) {
                for (int i = 0; i < orgs.size(); i++) {
                    nameList.add(orgs.get(i).getUserName());
                }
            }
            if (labels != null && !labels.isEmpty()) {
                for (int i = 0; i < labels.size(); i++) {
                    nameList.add(labels.get(i).getUserName());
                }
            }
            return ArrayUtil.join(nameList, "、");
        }

        /**
         * Rebuilds user selector entries from the stored id and name so the selector can show them
         * as already chosen.
         */
        public ArrayList<SelectorModel> getUserSelectorModel() {
            ArrayList<SelectorModel> selectorList = new ArrayList<>();
            if (users != null && !users.isEmpty()) {
                for (int i = 0; i < users.size(); i++) {
                    DUserModel userModel = new DUserModel();
                    userModel.setName(users.get(i).getUserName());
                    userModel.setUserId(users.get(i).getAccountId());
                    SelectorModel selectorModel = new SelectorModel(userModel);
                    selectorList.add(selectorModel);
                }
            }
            return selectorList;
        }

        /**
         * Same conversion for groups, using the stored accountId as the group id.
         */
        public ArrayList<SelectorModel> getGroupSelectModel() {
            ArrayList<SelectorModel> selectorList = new ArrayList<>();
            if (groups != null && !groups.isEmpty()) {
                for (int i = 0; i < groups.size(); i++) {
                    DGroupModel groupModel = new DGroupModel();
                    groupModel.setGroupId(groups.get(i).getAccountId());
                    groupModel.setName(groups.get(i).getUserName());
                    SelectorModel selectorModel = new SelectorModel(groupModel);
                    selectorList.add(selectorModel);
                }
            }
            return selectorList;
        }

        /**
         * Same conversion for organizations, using the stored accountId as the organization id.
         */
        public ArrayList<SelectorModel> getOrgSelectModel() {
            ArrayList<SelectorModel> selectorList = new ArrayList<>();
            if (orgs != null && !orgs.isEmpty()) {
                for (int i = 0; i < orgs.size(); i++) {
                    DOrganizationModel organizationModel = new DOrganizationModel();
                    organizationModel.setName(orgs.get(i).getUserName());
                    organizationModel.setOrgId(orgs.get(i).getAccountId());
                    SelectorModel selectorModel = new SelectorModel(organizationModel);
                    selectorList.add(selectorModel);
                }
            }
            return selectorList;
        }

        /**
         * Collects label ids in list order; an empty list when there are no labels.
         */
        public ArrayList<String> getLabelIds(){
            ArrayList<String> labelIds = new ArrayList<>();
            if (labels != null && !labels.isEmpty()) {
                for (int i = 0; i < labels.size(); i++) {
                    labelIds.add(labels.get(i).getAccountId());
                }
            }
            return labelIds;
        }

        /**
         * Builds the "scopes" array for changeBlogScope as objects with "type" and "value". The
         * type codes 1 to 4 match the accountType codes read in loadCustomList, so a list loaded
         * from the server is sent back with the same kinds.
         */
        public JsonArray getParams() {
            JsonArray scopes = new JsonArray();
            try {
                if (users != null && !users.isEmpty()) {
                    for (int i = 0; i < users.size(); i++) {
                        JsonObject user = new JsonObject();
                        user.addProperty("type", 1);
                        user.addProperty("value", users.get(i).getAccountId());
                        scopes.add(user);
                    }
                }
                if (groups != null && !groups.isEmpty()) {
                    for (int i = 0; i < groups.size(); i++) {
                        JsonObject group = new JsonObject();
                        group.addProperty("type", 2);
                        group.addProperty("value", groups.get(i).getAccountId());
                        scopes.add(group);
                    }
                }
                if (orgs != null && !orgs.isEmpty()) {
                    for (int i = 0; i < orgs.size(); i++) {
                        JsonObject org = new JsonObject();
                        org.addProperty("type", 3);
                        org.addProperty("value", orgs.get(i).getAccountId());
                        scopes.add(org);
                    }
                }
                if (labels != null && !labels.isEmpty()) {
                    for (int i = 0; i < labels.size(); i++) {
                        JsonObject label = new JsonObject();
                        label.addProperty("type", 4);
                        label.addProperty("value", labels.get(i).getAccountId());
                        scopes.add(label);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty array is turned into null, so callers see null rather than [] when there
            // are no members.
            if (scopes.size() > 0) {
                return scopes;
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor exactly; adding or moving a
            // field in one place without the other misreads every field after it.
            dest.writeInt(this.privateType);
            // Booleans are written as single bytes and read back as nonzero checks.
            dest.writeByte(this.projectType ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.users);
            dest.writeTypedList(this.groups);
            dest.writeTypedList(this.orgs);
            dest.writeTypedList(this.labels);
            dest.writeByte(this.loadRemote ? (byte) 1 : (byte) 0);
            dest.writeString(this.blogId);
            dest.writeString(this.accountId);
            dest.writeByte(this.showVisibleRange ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads fields in the same order writeToParcel wrote them; null lists come back as null.
         */
        protected BlogSecuritiesManagers(Parcel in) {
            this.privateType = in.readInt();
            this.projectType = in.readByte() != 0;
            this.users = in.createTypedArrayList(BlogSecurityModel.CREATOR);
            this.groups = in.createTypedArrayList(BlogSecurityModel.CREATOR);
            this.orgs = in.createTypedArrayList(BlogSecurityModel.CREATOR);
            this.labels = in.createTypedArrayList(BlogSecurityModel.CREATOR);
            this.loadRemote = in.readByte() != 0;
            this.blogId = in.readString();
            this.accountId = in.readString();
            this.showVisibleRange = in.readByte() != 0;
        }

        /**
         * Required by Parcelable so getParcelableExtra and getParcelableArrayListExtra can rebuild
         * instances.
         */
        public static final Creator<BlogSecuritiesManagers> CREATOR = new Creator<BlogSecuritiesManagers>() {
            @Override
            public BlogSecuritiesManagers createFromParcel(Parcel source) {
                return new BlogSecuritiesManagers(source);
            }

            @Override
            public BlogSecuritiesManagers[] newArray(int size) {
                return new BlogSecuritiesManagers[size];
            }
        };
    }

    /**
     * Pairs a row's click target with its check-mark image; setViewHolder toggles only the images.
     */
    private class ViewHolder {
        public ImageView imageView;
        public View rootView;

        public ViewHolder(View rootView, ImageView imageView) {
            this.rootView = rootView;
            this.imageView = imageView;
        }
    }

    /**
     * Builds the option rows. Names from config, or the default four if the config has none,
     * become visible rows in config order. In project mode public, workmate and friend are swapped
     * for projectPublic at the front. Every one of the five known names missing from that list is
     * then built as a hidden row, so all five holders always exist. For example, a config of
     * public and custom gives visible public and custom rows, followed by hidden projectPublic,
     * workmate and friend rows.
     */
    public void loadFromExtend(View mm_content_view) {
        final LinearLayout layout = (LinearLayout) mm_content_view.findViewById(R.id.ll_blog_visible_scope);
        try {
            // The list returned here is changed in place below, so it must be mutable.
            List<String> items_scope = ATCompileUtil.getItemArrays("//Config/MicroBlog/scope/item", XmlConfig.loadDocument());
            if (items_scope.isEmpty()) {
                items_scope.add("public");
                items_scope.add("workmate");
                items_scope.add("friend");
                items_scope.add("custom");
            }
            // Example: project mode with the default list turns public, workmate, friend, custom
            // into projectPublic, custom.
            if(mBlogSecuritiesManagers != null && mBlogSecuritiesManagers.isProjectType() && mBlogSecuritiesManagers.showVisibleRange) {
                items_scope.remove("public");//移除公开的item
                items_scope.remove("workmate");
                items_scope.remove("friend");
                items_scope.add(0, "projectPublic");
            }
            List<String> items_scope_delete = new ArrayList<>();
            items_scope_delete.add("projectPublic");
            items_scope_delete.add("public");
            items_scope_delete.add("workmate");
            items_scope_delete.add("friend");
            items_scope_delete.add("custom");
            // What remains is every known row name that will not be shown; these rows are still
            // built so that listeners and setViewHolder find them.
            items_scope_delete.removeAll(items_scope);

            Method.Action2<String, Boolean> addOptionRow = new Method.Action2<String, Boolean>() {
                @Override
                public void invoke(String item, Boolean visible) {
                    // Each plain row comes from the same template; only its text and the holder it
                    // fills differ.
                    View mm_template_item = LayoutInflater.from(getContext()).inflate(R.layout.blog_select_visible_range_item_layout, null);
                    final View rl_root_visible_range = mm_template_item.findViewById(R.id.rl_root_visible_range);
                    final ImageView iv_visible_range = (ImageView) mm_template_item.findViewById(R.id.iv_visible_range);
                    final TextView tv_visible_range = (TextView) mm_template_item.findViewById(R.id.tv_visible_range);
                    final TextView tv_visible_range_info = (TextView) mm_template_item.findViewById(R.id.tv_visible_range_info);
                    // visible is false for rows taken from the delete list. Such a row is built but
                    // stays GONE.
                    if (!visible) mm_template_item.setVisibility(View.GONE);//visible 为真就显示隐藏就是false
                    if ("public".equals(item)) {
                        layout.addView(mm_template_item);
                        mPublicHolder = new ViewHolder(rl_root_visible_range, iv_visible_range);
                        tv_visible_range.setText(UITools.getLocaleTextResource(R.string.full_disclosure));
                        tv_visible_range_info.setText(UITools.getLocaleTextResource(R.string.all_colleagues_and_friends_can_see));
                    } else if ("workmate".equals(item)) {
                        layout.addView(mm_template_item);
                        mWorkmateHolder = new ViewHolder(rl_root_visible_range, iv_visible_range);
                        tv_visible_range.setText(UITools.getLocaleTextResource(R.string.colleagues_visible));
                        tv_visible_range_info.setText(UITools.getLocaleTextResource(R.string.all_colleagues_can_see));
                    } else if ("friend".equals(item)) {
                        layout.addView(mm_template_item);
                        mFriendHolder = new ViewHolder(rl_root_visible_range, iv_visible_range);
                        tv_visible_range.setText(UITools.getLocaleTextResource(R.string.friends_visible));
                        tv_visible_range_info.setText(UITools.getLocaleTextResource(R.string.only_those_who_add_as_a_friend_can_see));
                    } else if ("custom".equals(item)) {
                        // The custom row uses its own layout that also holds the names line, so
                        // the template inflated above is not added here, and the hidden state has
                        // to be applied to this view separately.
                        View visibleRangeViewCustom = LayoutInflater.from(getContext()).inflate(R.layout.blog_select_visible_range_custom_layout, null);
                        layout.addView(visibleRangeViewCustom);
                        mSplitLineCustomView = visibleRangeViewCustom.findViewById(R.id.split_line_custom); //自定义分割线
                        mLineCustomNameListRootView = visibleRangeViewCustom.findViewById(R.id.rl_line_custom_name_list); //自定义列表根布局
                        mVisibleRangeNameListView = (TextView) visibleRangeViewCustom.findViewById(R.id.visible_range_name_list);//名字列表
                        ImageView iv_custom_visible_range = (ImageView) visibleRangeViewCustom.findViewById(R.id.iv_custom_visible_range);
                        // The whole custom layout is the click target, unlike the other rows,
                        // which use an inner root view.
                        mCustomHolder = new ViewHolder(visibleRangeViewCustom, iv_custom_visible_range);
                        if (!visible) visibleRangeViewCustom.setVisibility(View.GONE);
                    }else if ("projectPublic".equals(item)) {
                        layout.addView(mm_template_item);
                        mProjectPublicHolder = new ViewHolder(rl_root_visible_range, iv_visible_range);
                        tv_visible_range.setText(UITools.getLocaleTextResource(R.string.full_disclosure));
                        tv_visible_range_info.setText(UITools.getLocaleTextResource(R.string.visible_to_all_in_this_operation));
                    }
                }
            };

            // Visible rows are added first, in list order, so the hidden rows always come after
            // them in the layout.
            for (String s : items_scope)
                addOptionRow.invoke(s, true);

            for (String s : items_scope_delete)
                addOptionRow.invoke(s, false);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
