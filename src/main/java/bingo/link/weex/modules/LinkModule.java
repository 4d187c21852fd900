/*
 * Exposes native app features to Weex JavaScript pages through one module. Each @JSMethod reads
 * typed values from the JS arguments array (or takes the callbacks directly). It then calls the
 * app's contact, message, disk, discovery and auth APIs, the local database or executeChannel, and
 * answers through the success or error JSCallback with maps, lists or strings. Screens opened for
 * a result either park their callbacks in lastSuccessCallback/lastErrorCallback for
 * onActivityResult or use BaseActivity's callback form. Receivers, the location client and Rx
 * subscriptions created along the way are kept in fields so onActivityDestroy can release them.
 */
package bingo.link.weex.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bingo.lightapp.ICallback;
import bingo.lightapp.WeexCallback;
import bingo.lightapp.installer.InstallProgress;
import bingo.lightapp.widget.WidgetsManager;
import bingo.link.appcontainer.AppContainerApi;
import bingo.link.plugins.IContactSelectorPlugin;
import bingo.link.plugins.LinkResourceSelect;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.FileBroswerActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.common.R;
import com.quaviro.sled.dao.MessageOperateApi;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.CMFileUtil;
import com.quaviro.sled.file.FileDownloadUtil;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.fragment.TabItemFragment;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ISelectModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.MD5Util;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.BDLocationView;
import com.quaviro.sled.webview.LoginCookiesManager;
import com.quaviro.weex.nativeplugin.WeexInstance;
import com.quaviro.weex.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.google.gson.Gson;
import com.google.gson.extension.GsonFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * mWXSDKInstance, executeChannel, getNativePluginChannel and the lifecycle hooks overridden below
 * come from the ModuleMappingBase superclass chain. Every JS-facing method is declared with
 * uiThread=false unless noted, so it runs off the UI thread unless it hands work over explicitly.
 */
public class LinkModule extends ModuleMappingBase {

    /**
     * Request codes sent to the host activity's startActivityForResult and matched again in
     * onActivityResult. They must stay distinct, because the code alone decides how the returned
     * intent is turned into a JS result.
     */
    public static final int RC_CONTACT_SINGLE_SELECTOR = 0;
    public static final int RC_CONTACT_MULIT_SELECTOR = 1;
    public static final int RC_CHOOSE_FILE = 2;

    private GeoCoder mSearch = null;

    /**
     * Callbacks of the most recent request that waits for an activity result. Each new request
     * overwrites both fields, so only the latest pending request can be answered; onActivityResult
     * reads them without clearing them.
     */
    protected JSCallback lastSuccessCallback;
    protected JSCallback lastErrorCallback;

    /**
     * The resume listener currently registered on the application's local broadcast bus. It is
     * kept so it can be unregistered before a new one is registered and again on destroy.
     */
    protected BroadcastReceiver onFragmentResumeReceiver;

    /**
     * Created lazily by getLocationClient and shared by all getLocation calls of this module;
     * onActivityDestroy stops it if it is still started.
     */
    protected LocationClient locationClient;

    /**
     * Handle of the upload started by uploadResourceFiles; cancleUploadResourceFiles and
     * onActivityDestroy dispose it when it is still live.
     */
    Disposable uploadResourceFileSubscription;

    /**
     * Every receiver created by registerReceiver is appended here. None is removed individually;
     * all are unregistered and the list cleared only in onActivityDestroy.
     */
    List<BroadcastReceiver> receiverOneMsgReceivers = new ArrayList<>();
    /**
     * At most one blog-comment receiver exists per module: registering a new one unregisters the
     * previous one first.
     */
    BroadcastReceiver receiverSendBlogCommentMsgReceiver;

    /**
     * Runs the SDK init check once per module instance so location calls later find the SDK ready.
     * It also registers the resume receiver immediately, so pages hear onResume even before
     * onActivityCreate runs.
     */
    public LinkModule() {
        BaiduInit.checkBdSdkInit();
        registTabChangedReceiver();
    }

    /**
     * Registers the resume receiver again when the activity is created. Because
     * registTabChangedReceiver unregisters the old instance first, repeated creation never leaves
     * two receivers that would fire onResume twice.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        this.registTabChangedReceiver();
    }

    /**
     * Unregister-then-register keeps exactly one live receiver for the ON_LINK_APP_FRAGMENT_RESUME
     * action on the application-wide local bus, no matter how often this is called.
     */
    protected void registTabChangedReceiver(){
        this.unregistTabChangedReceiver();
        BaseApplication.Instance.registerLocalBroadcastReceiver(
                onFragmentResumeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The broadcast names the tab that resumed. The page fires onResume only
                        // when its own enclosing TabItemFragment has a key that
                        // StringUtil.isEqualsNoCaseEmptyOrNull reports equal to it, so pages that
                        // are not inside a TabItemFragment never get the event.
                        String tabKey = intent.getStringExtra("tabKey");
                        TabItemFragment tabItemFragment = findTabFragment();
                        if(tabItemFragment != null
                                && StringUtil.isEqualsNoCaseEmptyOrNull(tabItemFragment.getTabKey(), tabKey))
                            mWXSDKInstance.fireModuleEvent("onResume", LinkModule.this, null);
                    }
                }, new IntentFilter("ON_LINK_APP_FRAGMENT_RESUME")
        );
    }

    protected void unregistTabChangedReceiver(){
        if(onFragmentResumeReceiver != null){
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(onFragmentResumeReceiver);
            onFragmentResumeReceiver = null;
        }
    }

    /**
     * Climbs from the Weex fragment through getParentFragment until a TabItemFragment is found,
     * and returns null once the chain ends without one. The cast assumes mWXSDKInstance is a
     * WeexInstance.
     */
    protected TabItemFragment findTabFragment(){
        Fragment fragment = ((WeexInstance)mWXSDKInstance).getWeexFragment();
        TabItemFragment result = null;
        while (!(fragment instanceof TabItemFragment)) {
            fragment = fragment.getParentFragment();
            if (fragment == null )
                return result;
        }
        result = (TabItemFragment)fragment;
        return result;
    }

    /**
     * Forwards the badge text in args[0] to the link channel's updateTabBadge action, which
     * decides what success and error receive. A non-String args[0] raises ClassCastException,
     * which is turned into a message by wrapException.
     */
    @JSMethod(uiThread=false)
    public void updateTabBadge(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            String message = (String) args[0];
            executeChannel("link", "updateTabBadge", message, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers {background_color: "#rrggbb"}, where the colour is the compile-time common
     * background colour formatted by formatColor without its alpha byte.
     */
    @JSMethod(uiThread=false)
    public void getThemeColor(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            Map<String, String> result = new HashMap<>();
            result.put("background_color", formatColor(ATCompileUtil.ATColor.COMMON_BG));
            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers true only when the Weex context itself is a TabActivity; a page hosted in any other
     * activity gets false.
     */
    @JSMethod(uiThread=false)
    public void isTabApp(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            boolean isTabApp = mWXSDKInstance.getContext() instanceof TabActivity;
            success.invoke(isTabApp);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * args[0] is an action-parameter string handed to the discovery API unchanged. An optional
     * non-empty title in args[1] becomes the only default parameter; otherwise the defaults map
     * stays null. Success is not invoked in this method.
     */
    @JSMethod(uiThread=false)
    public void launchLinkService(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String actionParamsString = (String) args[0];
            String title = (String) getArgument(args, 1);
            Map<String, String> defaultParams = null;
            if(!TextUtils.isEmpty(title)){
                defaultParams = new HashMap<>();
                defaultParams.put("title", title);
            }
            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), actionParamsString, defaultParams);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Looks up exactly one user by loginId in the local table, with no network fallback. A missing
     * row raises an exception carrying the localized "user does not exist" text, which reaches JS
     * through wrapException.
     */
    @JSMethod(uiThread=false)
    public void getUserIdWithLoginId(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String loginId = (String) args[0];
            DUserModel userModel = new Select().from(DUserModel.class).where(DUserModel_Table.loginId.eq(loginId)).querySingle();
            if (userModel == null) {
                throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
            }
            success.invoke(userModel.getUserId());
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Builds the user map of the logged-in user with getUserMap, then adds the login info's own
     * loginId when it is not empty.
     */
    @JSMethod(uiThread=false)
    public void getLoginInfo(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            if (loginInfo == null) {
                throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
            }

            Map<String, Object> info = getUserMap(loginInfo.getUserModel());

            // This put runs after getUserMap, so the login info's loginId replaces the user
            // model's loginId under the same key.
            if (!TextUtils.isEmpty(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId()))
                info.put("loginId", ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());

            success.invoke(info);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Resolves the user through the contact API's Rx call. No scheduler is set here, so both
     * consumers run on whatever thread the returned observable emits on.
     */
    @JSMethod(uiThread=false)
    public void getUserInfo(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String userId = (String) args[0];
            ModuleApiManager.getContactApi().rxGetUserById(userId)
                    .subscribe(new Consumer<DUserModel>() {
                        @Override
                        public void accept(DUserModel userModel) throws Exception {
                            try {
                                Map<String, Object> userMap = getUserMap(userModel);
                                success.invoke(userMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new RuntimeException(e);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            error.invoke(wrapException(e));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * args[0] is a JS array of id strings copied into a typed list (non-strings throw
     * ClassCastException). When every id already exists locally, the answer comes from the
     * database in request order. Otherwise the contact API fetches the whole list and the answer
     * follows the order of the list it returns.
     */
    @JSMethod(uiThread=false)
    public void getUserListInfo(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            List<Object> userIdsListTmp = (List<Object>) args[0];

            List<String> userIdsList = new ArrayList<>();

            for(Object idObject : userIdsListTmp)
                userIdsList.add((String)idObject);

            if(DUserModel.allUserExist(userIdsList)){
                List<Map<String, Object>> result = new ArrayList<>();
                for(String userId : userIdsList){
                    DUserModel userModel = DUserModel.getUserById(userId);
                    result.add(getUserMap(userModel));
                }
                success.invoke(result);
            }
            else {
                ModuleApiManager.getContactApi().getUsersByIds(userIdsList, new Method.Action1<List<DUserModel>>() {
                    @Override
                    public void invoke(List<DUserModel> userList) {
                        try {
                            List<Map<String, Object>> result = new ArrayList<>();
                            for(DUserModel userModel : userList){
                                result.add(getUserMap(userModel));
                            }
                            success.invoke(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.invoke(wrapException(e));
                        }
                    }
                }, new Method.Action1<String>() {
                    @Override
                    public void invoke(String p) {
                        // A failed fetch is reported as the fixed localized network-problem text;
                        // the failure detail p is not passed on.
                        error.invoke(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * The keyword is tried as a mobile number first and only then as an e-mail address. If one
     * user's mobile and another user's e-mail both equal the keyword, the mobile match wins.
     */
    @JSMethod(uiThread=false)
    public void getUserInfoByCellphoneOrEmail(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String keyword = (String) args[0];
            DUserModel userModel = DUserModel.getByMobile(keyword);
            if(userModel == null) {
                userModel = DUserModel.getByEMail(keyword);
                if (userModel == null) {
                    throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
                }
            }
            Map<String, Object> result = getUserMap(userModel);
            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * args[0] selects the data set to sync: 0 users, 1 groups, 2 organizations, 3 accounts, 4
     * friend companies, 5 services. Any other number syncs nothing but still reports true.
     */
    @JSMethod(uiThread=false)
    public void execSyncService(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            int syncType = (int) args[0];

            switch(syncType){
                case 0:
                    ModuleApiManager.getContactApi().syncUserData();
                    break;
                case 1:
                    ModuleApiManager.getContactApi().syncGroupData(true);
                    break;
                case 2:
                    ModuleApiManager.getContactApi().syncOrganizationData(true);
                    break;
                case 3:{
                    // Case 3 also broadcasts ACTION_INVOKE_TIMER_TASK on the local bus before
                    // starting the account sync.
                    CMBaseApplication.Instance.sendLocalBroadcast(
                            new Intent(CommonStatic.ACTION_INVOKE_TIMER_TASK));
                    ModuleApiManager.getContactApi().syncAccountData(true);
                    break;
                }
                case 4:
                    ModuleApiManager.getContactApi().syncFriendCompanyData(true);
                    break;
                case 5:
                    ModuleApiManager.getDiscoveryApi().syncService();
                    break;
            }
            success.invoke(true);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
            success.invoke(false);
        }
    }

    /**
     * Reads the organization from the local table only. An unknown id raises CustomException built
     * from the department-not-exist resource, and the exception is reported through wrapException.
     */
    @JSMethod(uiThread=false)
    public void getDeptInfoById(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String orgId = (String) args[0];
            DOrganizationModel organizationModel = DOrganizationModel.getById(orgId);
            if(organizationModel == null){
                throw new CustomException(R.string.department_not_exist);
            }
            Map<String, Object> result = getOrgMap(organizationModel);
            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers {UserList, OrgList}: one page of users directly in the organization plus all of its
     * child organizations. In as-needed sync mode the users come from the server page by page; in
     * every other mode they come from the local table.
     */
    @JSMethod(uiThread=false)
    public void getChildListByOrgId(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            final String orgId = (String) args[0];
            int pageNum = (int)args[1];
            int pageSize = (int)args[2];
            if(SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_NEEDED_USER_DATA_SYNC_MODE){
                // In server mode pageSize -1 means everything and becomes Integer.MAX_VALUE, and
                // pageNum 0 becomes 1. The server pages therefore start at 1, while the local
                // branch below uses pageNum as a zero-based page. Example: pageNum 0, pageSize 20
                // asks the server for page 1, but locally uses offset 0.
                if(pageSize == -1)
                    pageSize = Integer.MAX_VALUE;
                if(pageNum == 0)
                    pageNum = 1;
                // In this CommonServiceApi call the failure action comes before the success
                // action.
                CommonServiceApi.getUserByOrgId(orgId, pageNum, pageSize, new Method.Action1<Throwable>() {
                            @Override
                            public void invoke(Throwable p) {
                                error.invoke(UITools.getLocaleTextResource(R.string.
                                        problem_with_network_please_check_and_retry));
                            }
                        }, new Method.Action1<List<DUserModel>>() {
                            @Override
                            public void invoke(List<DUserModel> p) {
                                try {
                                    // A null list from the server leaves UserList as null instead
                                    // of an empty list; JS must handle both.
                                    List<Object> userArray = null;
                                    if(p != null) {
                                        userArray = new ArrayList<>();
                                        for (DUserModel user : p) {
                                            userArray.add(getUserMap(user));
                                        }
                                    }
                                    // Child organizations always come from the local table, even
                                    // when the users came from the server.
                                    List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();

                                    List<Map<String, Object>> orgArray = new ArrayList<>();
                                    for (DOrganizationModel organizationModel : organizationList) {
                                        orgArray.add(getOrgMap(organizationModel));
                                    }
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("UserList", userArray);
                                    result.put("OrgList", orgArray);
                                    success.invoke(result);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    error.invoke(UITools.getLocaleTextResource(R.string.
                                            problem_with_network_please_check_and_retry));
                                }
                            }
                        });
            }
            else {
                // Local users are sorted by orderNo, then name. pageSize -1 or below leaves the
                // query unpaged. Example: pageNum 2, pageSize 20 gives offset 40, limit 20.
                Where<DUserModel> from = new Select().from(DUserModel.class)
                        .where(DUserModel_Table.orgId.eq(orgId))
                        .orderBy(DUserModel_Table.orderNo, true)
                        .orderBy(DUserModel_Table.name, true);
                if(pageSize > -1)
                    from = from.offset(pageNum * pageSize).limit(pageSize);
                List<DUserModel> userlist = from.queryList();

                List<Object> userArray = new ArrayList<>();
                for (DUserModel user : userlist) {
                    userArray.add(getUserMap(user));
                }

                List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();

                List<Map<String, Object>> orgArray = new ArrayList<>();

                for (DOrganizationModel organizationModel : organizationList) {
                    orgArray.add(getOrgMap(organizationModel));
                }
                Map<String, Object> result = new HashMap<>();
                result.put("UserList", userArray);
                result.put("OrgList", orgArray);
                success.invoke(result);
            }
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Only args[0], the orgId, comes from the array; isChildInclude, pageNum and pageSize arrive
     * as separate JS arguments. Answers {UserList} built by getUserModelList.
     */
    @JSMethod(uiThread=false)
    public void getUserListByOrgId(Object[] args, boolean isChildInclude, int pageNum, int pageSize, JSCallback success, @Nullable JSCallback error) {
        try {
            String orgId = (String) args[0];

            Map<String, Object> result = new HashMap<>();

            List<Object> array = new ArrayList<>();
            for(DUserModel userModel : getUserModelList(orgId, isChildInclude, pageNum, pageSize)){
                array.add(getUserMap(userModel));
            }
            result.put("UserList", array);
            success.invoke(result);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Collects the users of an organization, ordered by orderNo, pinyin and name. When
     * isChildInclude is set, it recurses depth-first into each child organization and appends
     * results until limit is filled. A negative limit means no cap; otherwise each child call
     * receives the remaining room. The same pageNum is used for the offset at every level.
     */
    protected List<DUserModel> getUserModelList(String orgId, boolean isChildInclude, int pageNum, int limit){
        Where<DUserModel> from = new Select().from(DUserModel.class)
                .where(DUserModel_Table.orgId.eq(orgId))
                .orderBy(DUserModel_Table.orderNo, true)
                .orderBy(DUserModel_Table.namePinYin, true)
                .orderBy(DUserModel_Table.name, true);
        if(limit > -1)
            from = from.offset(pageNum * limit).limit(limit);
        List<DUserModel> datalist = from.queryList();
        List<DOrganizationModel> childList = DOrganizationModel.getChildOrganQuery(null, orgId).queryList();
        for(DOrganizationModel child : childList){
            // The room check runs before each child. Example: limit 10 with 6 users here gives the
            // first child limit 4; if it returns 4, the size is 10, the check 10 < 10 fails, and
            // later children are not queried at all.
            if(isChildInclude && (limit < 0 || datalist.size() < limit))
                datalist.addAll(getUserModelList(child.getOrgId(), isChildInclude, pageNum, limit < 0 ? limit : limit - datalist.size()));
        }
        return datalist;
    }

    /**
     * The optional args[0] map is passed to the auth channel's getAccessToken. CallbackMappingBase
     * turns the raw token string into {accessToken: token} before success sees it. Exceptions
     * thrown by executeChannel leave this method instead of reaching error.
     */
    @JSMethod(uiThread=false)
    public void getToken(Object[] args, final JSCallback success, @Nullable final JSCallback error) throws Throwable {
        Map params = null;
        if(!ArrayUtil.isEmpty(args)) {
            params = (Map) args[0];
        }

        this.executeChannel("auth", "getAccessToken", params, new CallbackMappingBase<String, Map>(success) {

            @Override
            public Object mapping(String input) {
                HashMap<String, Object> result= new HashMap<>();
                result.put("accessToken", input);
                return result;
            }
        }, error);
    }

    /**
     * Triggers the auth channel's refreshToken without params or callbacks, then answers with the
     * result of getToken.
     */
    @JSMethod(uiThread=false)
    public void refreshToken(Object[] args, final JSCallback success, @Nullable final JSCallback error) throws Throwable {
        executeChannel("auth", "refreshToken", null, null, null);
        this.getToken(args, success, error);
    }

    /**
     * Opens the project detail screen for the id in args[0]. Success is not invoked; only a
     * failure is reported.
     */
    @JSMethod(uiThread=false)
    public void startProjectDetail(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String projectId = (String) args[0];
            ModuleApiManager.getMicroblogApi().goProjectDetailActivity(mWXSDKInstance.getContext(), projectId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Opens the contact card for the user id in args[0] through the contact API. Success is not
     * invoked.
     */
    @JSMethod(uiThread=false)
    public void startUserCard(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String userId = (String) args[0];
            ModuleApiManager.getContactApi().startContactUserCardActivity(mWXSDKInstance.getContext(), userId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Checks that the group exists locally first, so an unknown id is reported as the
     * group-not-exist error before the card is started.
     */
    @JSMethod(uiThread=false)
    public void startGroupCard(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String groupId = (String) args[0];

            if(!DGroupModel.isExists(groupId)){
                throw new CustomException(R.string.group_not_exist);
            }

            ModuleApiManager.getContactApi().startContactGroupCardActivity(mWXSDKInstance.getContext(), groupId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * args[1] (name) and args[2] (eCode) are optional, because getArgument returns null past the
     * end. Without a name, the local user's name is used when the user is found. The chat intent
     * is built with chat type 1 and started from the host activity.
     */
    @JSMethod(uiThread=false)
    public void startUserChat(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String userId = (String) args[0];
            String userName = (String) getArgument(args, 1);
            String eCode = (String) getArgument(args, 2);
            if(TextUtils.isEmpty(userName)){
                DUserModel userModel = DUserModel.getUserById(userId);
                if(userModel != null){
                    userName = userModel.getName();
                }
            }
            Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(getActivity(), eCode, userId, userName, 1);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * args[1] is read directly, so the array must have at least two entries, but the name may be
     * empty; then the local group name is used when found. The optional args[2] sets the
     * showUnreadCount extra and defaults to true. The chat uses type 2 and no eCode.
     */
    @JSMethod(uiThread=false)
    public void startGroupChat(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String groupId = (String) args[0];
            String groupName = (String) args[1];
            boolean showUnreadCount = true;
            if (args.length > 2) {
                showUnreadCount = (boolean) args[2];
            }
            if(TextUtils.isEmpty(groupName)){
                DGroupModel groupModel = DGroupModel.getById(groupId);
                if(groupModel != null){
                    groupName = groupModel.getName();
                }
            }
            Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(getActivity(), null, groupId, groupName, 2);
            intent.putExtra("showUnreadCount", showUnreadCount);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Type 5 chat. Unlike user and group chats, an empty name with no matching local account is an
     * error instead of a chat opened without a name.
     */
    @JSMethod(uiThread=false)
    public void startServiceAccountChat(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String accountId = (String) args[0];
            String accountName = (String) args[1];
            if(TextUtils.isEmpty(accountName)){
                DAccountModel accountModel = DAccountModel.getById(accountId);
                if(accountModel == null){
                    throw new Exception(UITools.getLocaleTextResource(R.string.this_account_not_exist));
                }
                accountName = accountModel.getName();
            }
            Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(getActivity(), null, accountId, accountName, 5);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Turns args[0] into the discovery action "[code]", with code defaulting to OpenBuiltIn, and
     * passes every map entry as a string parameter. WeexCallback bridges the discovery result to
     * success and error. Example: {code: "X", key: "Y"} gives action "[X]" with params code=X and
     * key=Y.
     */
    @JSMethod(uiThread=false)
    public void launchLinkServiceWithDictionary(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];

            String code = (String) map.get("code");

            if (TextUtils.isEmpty(code))
                code = "OpenBuiltIn";

            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "["+code+"]",
                    formatStringMap(map),
                    new WeexCallback(success, error));
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * The map is serialized into the extra key "json" before all values are stringified, so the
     * receiver gets both the separate fields and the full JSON. The JSONObject is built before the
     * put, so that JSON does not contain itself. The map from args[0] is modified in place.
     */
    @JSMethod(uiThread=false)
    public void share(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            map.put("json", new JSONObject(map).toString());

            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=ShareContent",
                    formatStringMap(map),
                    new WeexCallback(success, error));

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Same steps as share, sent to the ShareToMessage built-in key.
     */
    @JSMethod(uiThread=false)
    public void shareToMessage(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            map.put("json", new JSONObject(map).toString());

            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=ShareToMessage",
                    formatStringMap(map),
                    new WeexCallback(success, error));

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Same steps as share, sent to the ShareToBlog built-in key.
     */
    @JSMethod(uiThread=false)
    public void shareToBlog(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            map.put("json", new JSONObject(map).toString());

            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=ShareToBlog",
                    formatStringMap(map),
                    new WeexCallback(success, error));

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Weex passes only the two callbacks here, with no args array. Success is not invoked; only a
     * failure to open the message main screen is reported.
     */
    @JSMethod(uiThread=false)
    public void startMessageMain(final JSCallback success, @Nullable final JSCallback error){
        try {
            ModuleApiManager.getMsgCenterApi().gotoMessageMain(mWXSDKInstance.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * args[0] is the title, args[1] the dataType and args[2] an optional map of overrides. Each
     * override replaces its default only when its key is present. The answer arrives later through
     * onActivityResult under RC_CONTACT_SINGLE_SELECTOR.
     */
    @JSMethod(uiThread=false)
    public void startContactSingleSelector(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String title = (String) args[0];
            int dataType = (int)args[1];
            Map<String, Object> extraParams = (Map<String, Object>)args[2];

            boolean isShowDisableUser = SystemConfigModel.isShowDisableUser();
            boolean isAllowEmpty = false;
            int selectType = 0;
            int searchScope = 0;

            boolean ignoreFileTransfer = false;
            boolean onlyAtProjectMembers = false;
            String idForAtProjectMembers = null;
            boolean hasLatelyChatConversation = true;

            // dataType 0 is replaced by 65535 before it reaches the selector; any other value is
            // passed through unchanged.
            if(dataType == 0){
                dataType = 65535;
            }

            if(extraParams != null){
                // Override values are cast directly. A JS value of the wrong type, such as a
                // string where a boolean is expected, throws ClassCastException and ends in error.
                if(extraParams.containsKey("isIncludeDisableUser")) {
                    isShowDisableUser = (boolean) extraParams.get("isIncludeDisableUser");
                }
                if(extraParams.containsKey("isAllowEmpty")) {
                    isAllowEmpty = (boolean) extraParams.get("isAllowEmpty");
                }
                if(extraParams.containsKey("selectType")) {
                    selectType = (int) extraParams.get("selectType");
                }
                if(extraParams.containsKey("ignoreFileTransfer")) {
                    ignoreFileTransfer = (boolean) extraParams.get("ignoreFileTransfer");
                }
                if (extraParams.containsKey("onlyAtProjectMembers")) {
                    onlyAtProjectMembers = (boolean) extraParams.get("onlyAtProjectMembers");
                }
                if (extraParams.containsKey("idForAtProjectMembers")) {
                    idForAtProjectMembers = (String) extraParams.get("idForAtProjectMembers");
                }
                if(extraParams.containsKey("searchScope")) {
                    searchScope = (int) extraParams.get("searchScope");
                }
                if(extraParams.containsKey("hasLatelyChatConversation")) {
                    hasLatelyChatConversation = (boolean) extraParams.get("hasLatelyChatConversation");
                }
            }

            IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
            paramContext.setTitle(title);
            paramContext.setDataType(dataType);
            paramContext.setSearchScope(searchScope);
            paramContext.setShowDisableUser(isShowDisableUser);
            paramContext.setAllowEmpty(isAllowEmpty);
            paramContext.setOnlyAtProjectMembers(onlyAtProjectMembers);
            paramContext.setIdForAtProjectMembers(idForAtProjectMembers);
            paramContext.setHasLatelyChatConversation(hasLatelyChatConversation);
            paramContext.setIgnoreFileTransfer(ignoreFileTransfer);

            // The contact selector intent is always built first; selectType 1 replaces it with the
            // e-mail receiver selector built from the same parameter context.
            Intent intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(mWXSDKInstance.getContext(), paramContext, null);

            if(selectType == 1){
                intent = ModuleApiManager.getContactApi().makeEmailReceiverSelectIntent(getActivity(), paramContext);
            }

            // Stores both callbacks in the shared fields before launching, because the result
            // comes back only through onActivityResult.
            startActivityForResult(intent, RC_CONTACT_SINGLE_SELECTOR, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Multi-selection version of the contact selector. In addition to the single selector's
     * options, extraParams may preselect, ignore or restrict users, groups, organizations and
     * accounts, and add extra header items. The answer arrives through onActivityResult under
     * RC_CONTACT_MULIT_SELECTOR.
     */
    @JSMethod(uiThread=false)
    public void startContactMulitSelector(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String title = (String) args[0];
            int dataType = (int)args[1];
            Map<String, Object> extraParams = (Map<String, Object>)args[2];
            boolean isShowDisableUser = SystemConfigModel.isShowDisableUser();
            boolean isAllowEmpty = false;
            List<Object> userSelected = null,
                    groupSelected = null,
                    organizationSelected = null,
                    accountSelected = null;

            List<Object> userIgnore = null,
                    groupIgnore = null,
                    organizationIgnore = null,
                    accountIgnore = null;

            List<Object> userIn = null,
                    groupIn = null,
                    organizationIn = null,
                    accountIn = null;

            int selectType = 0;
            int searchScope = 0;

            boolean ignoreFileTransfer = false;
            boolean onlyAtProjectMembers = false;
            String idForAtProjectMembers = null;
            List<Map<String, Object>> extraHeadItems = null;
            boolean hasLatelyChatConversation = true;

            if(dataType == 0){
                dataType = 65535;
            }

            if(extraParams != null){
                if(extraParams.containsKey("isIncludeDisableUser")) {
                    isShowDisableUser = (boolean) extraParams.get("isIncludeDisableUser");
                }
                if(extraParams.containsKey("isAllowEmpty")) {
                    isAllowEmpty = (boolean) extraParams.get("isAllowEmpty");
                }
                // The selected, ignore and in lists may contain bare id strings or maps carrying
                // the id key; getIdFunc and getSelectorFunc accept both forms.
                if(extraParams.containsKey("userSelected")) {
                    userSelected = (List<Object>) extraParams.get("userSelected");
                }
                if(extraParams.containsKey("groupSelected")) {
                    groupSelected = (List<Object>) extraParams.get("groupSelected");
                }
                if(extraParams.containsKey("organizationSelected")) {
                    organizationSelected = (List<Object>) extraParams.get("organizationSelected");
                }
                if(extraParams.containsKey("accountSelected")) {
                    accountSelected = (List<Object>) extraParams.get("accountSelected");
                }
                if(extraParams.containsKey("userIgnore")) {
                    userIgnore = (List<Object>) extraParams.get("userIgnore");
                }
                if(extraParams.containsKey("groupIgnore")) {
                    groupIgnore = (List<Object>) extraParams.get("groupIgnore");
                }
                if(extraParams.containsKey("organizationIgnore")) {
                    organizationIgnore = (List<Object>) extraParams.get("organizationIgnore");
                }
                if(extraParams.containsKey("accountIgnore")) {
                    accountIgnore = (List<Object>) extraParams.get("accountIgnore");
                }
                if(extraParams.containsKey("userIn")) {
                    userIn = (List<Object>) extraParams.get("userIn");
                }
                if(extraParams.containsKey("groupIn")) {
                    groupIn = (List<Object>) extraParams.get("groupIn");
                }
                if(extraParams.containsKey("organizationIn")) {
                    organizationIn = (List<Object>) extraParams.get("organizationIn");
                }
                if(extraParams.containsKey("accountIn")) {
                    accountIn = (List<Object>) extraParams.get("accountIn");
                }
                if(extraParams.containsKey("selectType")) {
                    selectType = (int) extraParams.get("selectType");
                }
                if(extraParams.containsKey("ignoreFileTransfer")) {
                    ignoreFileTransfer = (boolean) extraParams.get("ignoreFileTransfer");
                }
                if (extraParams.containsKey("onlyAtProjectMembers")) {
                    onlyAtProjectMembers = (boolean) extraParams.get("onlyAtProjectMembers");
                }
                if (extraParams.containsKey("idForAtProjectMembers")) {
                    idForAtProjectMembers = (String) extraParams.get("idForAtProjectMembers");
                }
                if (extraParams.containsKey("extraHeadItems")) {
                    extraHeadItems = (List<Map<String, Object>>) extraParams.get("extraHeadItems");
                }
                if(extraParams.containsKey("searchScope")) {
                    searchScope = (int) extraParams.get("searchScope");
                }
                if(extraParams.containsKey("hasLatelyChatConversation")) {
                    hasLatelyChatConversation = (boolean) extraParams.get("hasLatelyChatConversation");
                }
            }

            // Preselected users need names, so they become SelectorModel entries with type 1. Maps
            // missing userId or name are dropped, and bare strings get a null name.
            ArrayList<SelectorModel> userSelectedList = getSelectorFunc(userSelected, "userId", "name", 1);
            ArrayList<String> groupSelectedList = getIdFunc(groupSelected, "groupId");
            ArrayList<String> organizationSelectedList = getIdFunc(organizationSelected, "orgId");
            ArrayList<String> accountSelectedList = getIdFunc(accountSelected, "accountId");

            // A list that was not supplied becomes an empty ArrayList, because getIdFunc returns
            // an empty list for null input; the selector therefore never receives a null list.
            ArrayList<String> userIgnoreList = getIdFunc(userIgnore, "userId");
            ArrayList<String> groupIgnoreList = getIdFunc(groupIgnore, "groupId");
            ArrayList<String> organizationIgnoreList = getIdFunc(organizationIgnore, "orgId");
            ArrayList<String> accountIgnoreList = getIdFunc(accountIgnore, "accountId");

            ArrayList<String> userInList = getIdFunc(userIn, "userId");
            ArrayList<String> groupInList = getIdFunc(groupIn, "groupId");
            ArrayList<String> organizationInList = getIdFunc(organizationIn, "orgId");
            ArrayList<String> accountInList = getIdFunc(accountIn, "accountId");

            IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
            selectorParamContext.setDataType(dataType);
            selectorParamContext.setSearchScope(searchScope);
            selectorParamContext.setTitle(title);
            selectorParamContext.setShowDisableUser(isShowDisableUser);
            selectorParamContext.setAllowEmpty(isAllowEmpty);
            selectorParamContext.setGroupSelectedList(groupSelectedList);
            selectorParamContext.setOrganizationSelectedList(organizationSelectedList);
            selectorParamContext.setAccountSelectedList(accountSelectedList);
            selectorParamContext.setUserIgnoreList(userIgnoreList);
            selectorParamContext.setGroupIgnoreList(groupIgnoreList);
            selectorParamContext.setOrganizationIgnoreList(organizationIgnoreList);
            selectorParamContext.setAccountIgnoreList(accountIgnoreList);
            selectorParamContext.setUserInList(userInList);
            selectorParamContext.setGroupInList(groupInList);
            selectorParamContext.setOrganizationInList(organizationInList);
            selectorParamContext.setAccountInList(accountInList);
            selectorParamContext.setUserSelectedList(userSelectedList);
            selectorParamContext.setOnlyAtProjectMembers(onlyAtProjectMembers);
            selectorParamContext.setIdForAtProjectMembers(idForAtProjectMembers);
            selectorParamContext.setExtraHeadItems(extraHeadItems);
            selectorParamContext.setHasLatelyChatConversation(hasLatelyChatConversation);
            selectorParamContext.setIgnoreFileTransfer(ignoreFileTransfer);

            Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(mWXSDKInstance.getContext(), selectorParamContext, null);
            // As in the single selector, selectType 1 swaps in the e-mail receiver selector built
            // from the same context.
            if(selectType == 1){
                intent = ModuleApiManager.getContactApi().makeEmailReceiverSelectIntent(getActivity(), selectorParamContext);
            }
            startActivityForResult(intent, RC_CONTACT_MULIT_SELECTOR, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Opens the file browser with the name and uri taken from args[0]; missing keys are passed as
     * null extras. Success is not invoked.
     */
    @JSMethod(uiThread=false)
    public void fileBrowse(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            String name = (String) map.get("name");
            String uri = (String) map.get("uri");
            Intent intent = FileBroswerActivity.makeIntent(mWXSDKInstance.getContext());
            intent.putExtra("name", name);
            intent.putExtra("uri", uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Total unread count across conversations, as tracked by ChatConversationManager.
     */
    @JSMethod(uiThread=false)
    public void getUnreadMessageCount(Object[] args, final JSCallback success, @Nullable final JSCallback error){
        try {
            int count = ChatConversationManager.getInstance().getUnreadCount();
            success.invoke(count);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Unread count for one conversation. An unknown talkWithId answers 0 rather than an error.
     */
    @JSMethod(uiThread=false)
    public void getUnreadMessageCountById(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String talkWithId = (String) args[0];
            DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
            int count = 0;
            if(chatConversationModel != null)
                count =  chatConversationModel.getUnreadCount();
            success.invoke(count);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Receives the message map directly instead of an args array, and forces toType 1 and msgType
     * 1 before the shared sendMessage. Values already in the map under those keys are replaced.
     */
    @JSMethod(uiThread=false)
    public void sendImMsg(Map<String, Object> map, final JSCallback success, @Nullable final JSCallback error){
        try {
            map.put("toType", 1);
            map.put("msgType", 1);
            sendMessage(map, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Moves icon, title, desc and action_params out of the map into a JSON content object, with
     * title reused as brief. It then sets msgType 11 and sends through sendMessage. The map must
     * still carry toId and toType, and may carry toName and toCompany.
     */
    @JSMethod(uiThread=false)
    public void sendInviteMessage(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            String icon = (String)map.get("icon");
            String title = (String)map.get("title");
            String desc = (String)map.get("desc");
            String actionParams = (String)map.get("action_params");

            map.remove("icon");
            map.remove("title");
            map.remove("desc");
            map.remove("action_params");

            JSONObject content = new JSONObject();
            content.put("icon", icon);
            content.put("title", title);
            content.put("desc", desc);
            content.put("action_params", actionParams);
            content.put("brief", title);

            // sendMessage casts content to String, so the JSON object is stored as its text form.
            map.put("content", content.toString());
            map.put("msgType", 11);
            sendMessage(map, success, error);
            success.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * JS entry point. The map must contain toId, content, and toType and msgType as ints; toName
     * and toCompany are optional.
     */
    @JSMethod(uiThread=false)
    public void sendMessage(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];
            sendMessage(map, success, error);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Creates and saves the message, hands it to the message client for delivery, then broadcasts
     * ACTION_RECEIVE_ONE_MSG with its id. toType and msgType are unboxed from the map, so a
     * missing key throws NullPointerException to the caller.
     */
    protected void sendMessage(Map<String, Object> map, final JSCallback success, @Nullable final JSCallback error) throws Exception {
        String toCompany = (String) map.get("toCompany");
        String toId = (String) map.get("toId");
        String toName = (String) map.get("toName");
        int toType = (int) map.get("toType");
        String content = (String) map.get("content");
        int msgType = (int) map.get("msgType");

        // An empty toName is filled from the local table chosen by toType: 1 user, 2 group, 4
        // organization, 5 account. A missing row makes getName throw, which becomes the localized
        // "send object not found" error. Any other toType keeps the empty name.
        if(TextUtils.isEmpty(toName)){
            try {
                if (toType == 1) {
                    DUserModel userModel = DUserModel.getUserById(toId);
                    toName = userModel.getName();
                } else if (toType == 2) {
                    DGroupModel groupModel = DGroupModel.getById(toId);
                    toName = groupModel.getName();
                } else if (toType == 4) {
                    DOrganizationModel orgModel = DOrganizationModel.getById(toId);
                    toName = orgModel.getName();
                } else if (toType == 5) {
                    DAccountModel accountModel = DAccountModel.getById(toId);
                    toName = accountModel.getName();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(UITools.getLocaleTextResource(R.string.not_found_send_object));
            }
        }

        MessageModel msgModel = LinkMessageClient.createMsgModelStatic(
                toCompany, toId, toName, toType, msgType, content);
        // The message is saved before sending, so it exists locally with its id before any receipt
        // arrives and before the broadcast below refers to it.
        msgModel.save();
        // Success fires from the receipt action and error from the failure action with a fixed
        // localized text; both run whenever the message client calls them.
        MessageService.getClient().sendDMessage(msgModel.toDModel(), new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                success.invoke(null);
            }
        }, new Method.Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                error.invoke(UITools.getLocaleTextResource(R.string.msg_sned_fail));
            }
        });

        // The broadcast goes out right after the send is handed off, without waiting for the
        // receipt, and carries the id as a one-element array.
        String[] msgList = {msgModel.getMsgId()};
        Intent intent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_MSG);
        intent.putExtra("msg_list", msgList);
        // This uses the global sendBroadcast, unlike the local bus used by the other broadcasts in
        // this module.
        CMBaseApplication.Instance.sendBroadcast(intent);
    }

    @JSMethod(uiThread=false)
    public void getNetImage(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>) args[0];

            String netUrl = (String) map.get("netUrl");
            String extendData = (String) map.get("extendData");

            LogPrint.debug("getNetImage", "netUrl:"+netUrl);

            if (TextUtils.isEmpty(netUrl)) {
                Map<String, Object> successReturn = new HashMap<>();

                successReturn.put("netUrl", netUrl);
                successReturn.put("localUrl", "");
                successReturn.put("extendData", extendData);

                success.invoke(successReturn);
                return;
            }

            if (netUrl != null && !netUrl.startsWith("store://")) {
                netUrl = HttpRequestClient.getDiskUrl(netUrl);
            }

            // Cache hit: the answer is given synchronously without involving the image loader.
            File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(netUrl);
            if (imageRawFile.exists()) {
                Map<String, Object> successReturn = new HashMap<>();
                String localUrl = Uri.fromFile(imageRawFile).toString();
                successReturn.put("netUrl", netUrl);
                successReturn.put("localUrl", localUrl);
                successReturn.put("extendData", extendData);
                success.invoke(successReturn);
            } else {
                final String finalNetUrl = netUrl;
                // Cache miss: the image loader is driven with a throwaway ImageView so that it
                // downloads and caches the file. The answer comes later through the listener.
                ImageLoader.getInstance().displayImage(netUrl,
                        new ImageViewAware(new ImageView(mWXSDKInstance.getContext())),
                        new EmptyImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(
                                    String imageUri,
                                    View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // On failure any partial cache file is deleted, so a later call
                                // does not mistake it for a cache hit. The error payload carries
                                // the loader's failure type name under msg.
                                File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
                                if (imageRawFile.exists())
                                    imageRawFile.delete();
                                Map<String, Object> fail = new HashMap<>();
                                fail.put("netUrl", finalNetUrl);
                                fail.put("extendData", extendData);
                                fail.put("msg", failReason.getType().name());
                                error.invoke(fail);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                Map<String, Object> successCallback = new HashMap<>();
                                successCallback.put("netUrl", finalNetUrl);
                                File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
                                // After a successful load the cache file may still be missing.
                                // Then localUrl is "" and extendData is left out of the answer.
                                if (imageRawFile.exists()) {
                                    String localUrl = Uri.fromFile(imageRawFile).toString();
                                    successCallback.put("localUrl", localUrl);
                                    successCallback.put("extendData", extendData);
                                } else {
                                    successCallback.put("localUrl", "");
                                }
                                success.invoke(successCallback);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Downloads args[0], after getFileUrl, into IMAGE_DIR_PATH under "wt_" plus the URL's MD5, so
     * the same URL always maps to the same file, and an existing file is reused. The work runs on
     * the IO scheduler, the callbacks on the main thread.
     */
    @JSMethod(uiThread=false)
    public void getImage(final Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Observable.create(new ObservableOnSubscribe<File>() {

                @Override
                public void subscribe(ObservableEmitter<File> subscriber) throws Exception {
                    String url = (String) args[0];
                    url = HttpRequestClient.getFileUrl(url);
                    File imageRawFile = new File(DirectoryUtil.IMAGE_DIR_PATH, "wt_" + MD5Util.strToMd5(url));
                    if (imageRawFile.exists()) {
                        subscriber.onNext(imageRawFile);
                    } else {
                        // After the download call the emitter waits 500 ms, then emits the file
                        // whether or not it exists. The observer then reports "imageRawFile not
                        // exists!" when it is still absent.
                        FileDownloadUtil.downloadImageFile(url, imageRawFile);
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        subscriber.onNext(imageRawFile);
                    }
                    subscriber.onComplete();
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<File>() {

                        @Override
                        public void onComplete() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            error.invoke(wrapException(e));
                        }
                        @Override
                        public void onNext(File file) {
                            if(file != null && file.exists()){
                                String localUrl = Uri.fromFile(file).toString();
                                success.invoke(localUrl);
                            }
                            else{
                                error.invoke("imageRawFile not exists!");
                            }
                        }
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Opens the disk API's local file picker with RC_CHOOSE_FILE; the chosen path is delivered by
     * onActivityResult through the stored callbacks.
     */
    @JSMethod(uiThread=false)
    public void chooseFile(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            lastSuccessCallback = success;
            lastErrorCallback = error;
            ModuleApiManager.getDiskApi().goLocalChoice(mWXSDKInstance.getContext(), getActivity(), 0, RC_CHOOSE_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers the current language setting from the setting API, read with the application
     * context.
     */
    @JSMethod(uiThread=false)
    public void getLanguage(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String language = ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance);
            success.invoke(language);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Uses BaseActivity's callback form of startActivityForResult, so the answer is handled here
     * and not in onActivityResult; the host must be a BaseActivity. Answers {id, name, size} of
     * the chosen disk file, or the error "cancel" for any result other than RESULT_OK.
     */
    @JSMethod(uiThread=false)
    public void chooseDiskFile(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            final BaseActivity activity = (BaseActivity) getActivity();
            Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(activity);
            activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            DiskModel diskModel = (DiskModel) data.getSerializableExtra("model");
                            Map<String, Object> result = new HashMap<>();
                            result.put("id", diskModel.getId());
                            result.put("name", diskModel.getName());
                            result.put("size", diskModel.getSize());
                            success.invoke(result);
                        }
                        else {
                            error.invoke("cancel");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        error.invoke(wrapException(e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Shares one disk file, with type "F", through DiskSdkClient on the IO scheduler and answers
     * the first share's fields as a map. No observeOn is set, so success and error run on the IO
     * thread. An empty share list makes get(0) throw, which ends in onError.
     */
    @JSMethod(uiThread=false)
    public void createDiskFileShare(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            final String diskId = (String) args[0];
            Observable.defer(new Callable<ObservableSource<Map<String, Object>>>() {
                @Override
                public ObservableSource<Map<String, Object>> call() throws Exception {
                    DiskModel diskModel = new DiskModel();
                    diskModel.setId(diskId);
                    diskModel.setType("F");

                    DiskShareModel diskShareModel = DiskSdkClient.getInstance().sendFile(diskModel, null).get(0);
                    JSONObject result = new JSONObject();
                    result.put("shareId", diskShareModel.getShareId());
                    result.put("shareName", diskShareModel.getShareName());
                    result.put("baseUrl", diskShareModel.getBaseUrl());
                    result.put("password", diskShareModel.getPassword());
                    result.put("shareHref", diskShareModel.getShareHref());

                    return Observable.just(ConvertUtil.jsonObjectToMap(result));
                }
            }).subscribeOn(Schedulers.io())
            .subscribe(new Observer<Map<String, Object>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    error.invoke(wrapException(e));
                }

                @Override
                public void onNext(Map<String, Object> result) {
                    success.invoke(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Rebuilds a DiskShareModel from a share map shaped like the one createDiskFileShare answers.
     * shareId fills link, id and shareId alike, and diskId travels as a separate intent extra.
     */
    @JSMethod(uiThread=false)
    public void openDiskFileDetail(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String diskId = (String) args[0];
            Map<String, Object> shareMap = (Map<String, Object>) args[1];
            DiskShareModel shareModel = new DiskShareModel();
            String shareId = (String) shareMap.get("shareId");
            shareModel.setLink(shareId);
            shareModel.setBaseUrl((String) shareMap.get("baseUrl"));
            shareModel.setPassword((String) shareMap.get("password"));
            shareModel.setShareHref((String) shareMap.get("shareHref"));
            shareModel.setId(shareId);
            shareModel.setShareId(shareId);

            Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(mWXSDKInstance.getContext(), null, shareModel);
            intent.putExtra("diskId", diskId);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Has no try/catch: a cast or start failure leaves the method, and neither callback runs. The
     * size and sizeString extras are added only when their values are Long instances; any other
     * type is left out.
     */
    @JSMethod(uiThread=false)
    public void openStorageFileDetail(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        Map<String, Object> map = (Map<String, Object>) args[0];

        Intent intent = NormalFragmentActivity.makeIntent(mWXSDKInstance.getContext(), StorageFileDetailFragment.class);
        intent.putExtra("fileId", (String) map.get("url"));
        intent.putExtra("name", (String) map.get("fileName"));
        Object sizeObj = map.get("size");
        Object sizeStringObj = map.get("sizeString");
        if (sizeObj != null && sizeObj instanceof Long)
            intent.putExtra("size", (Long)sizeObj);
        if (sizeStringObj != null && sizeStringObj instanceof Long)
            intent.putExtra("sizeString", (Long)sizeStringObj);

        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Opens the file detail view through FileUnityUtil, with the save button flag set. A missing
     * size becomes 0; a present size must be a Long or the cast throws. Neither callback is
     * invoked.
     */
    @JSMethod(uiThread=false)
    public void openFileDetailWithScheme(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        Map<String, Object> map = (Map<String, Object>) args[0];
        String url = (String) map.get("url");
        String fileName = (String) map.get("fileName");
        Long size = (Long) map.get("size");
        String sizeString = (String) map.get("sizeString");

        if (size == null)
            size = 0l;
        FileUnityUtil fileUnityUtil  = FileUnityUtil.create(mWXSDKInstance.getContext(), url, fileName, size);
        fileUnityUtil.putExtra("sizeString", sizeString);
        fileUnityUtil.putExtra("showSaveButton", "1");
        fileUnityUtil.openDetail();
    }

    /**
     * Answers the id produced by DeviceUniqueIdFactory for the application context.
     */
    @JSMethod(uiThread=false)
    public void getDeivceId(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
            success.invoke(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Both callbacks must be stored before launching, because the result returns only through
     * onActivityResult on this module.
     */
    protected void startActivityForResult(Intent intent, int requestCode, final JSCallback success,  @Nullable final JSCallback error){
        lastSuccessCallback = success;
        lastErrorCallback = error;
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Answers the pending selector or file request with the callbacks stored by the last
     * startActivityForResult or chooseFile. Cancelled selectors resolve through success with an
     * empty map, not through error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode == RC_CONTACT_SINGLE_SELECTOR) {
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result without an "id" extra answers with empty strings for id, name
                    // and type.
                    if (intent.hasExtra("id")) {
                        SelectorModel selectorModel = (SelectorModel) intent.getSerializableExtra("selectorData");
                        // The selector's talk-with type is converted to the account-type numbering
                        // by CommonStatic before it reaches JS.
                        int type = CommonStatic.talkWithTypeToAccountType(selectorModel.getTalkWithType());
                        Map<String, Object> result = new HashMap<>();
                        result.put("id", selectorModel.getId());
                        result.put("name", selectorModel.getName());
                        result.put("type", type);
                        lastSuccessCallback.invoke(result);
                    } else {
                        Map<String, Object> result = new HashMap<>();
                        result.put("id", "");
                        result.put("name", "");
                        result.put("type", "");
                        lastSuccessCallback.invoke(result);
                    }
                } else {
                    Map<String, Object> result = new HashMap<>();
                    lastSuccessCallback.invoke(result);
                }
            } else if (requestCode == RC_CONTACT_MULIT_SELECTOR) {
                if (resultCode == Activity.RESULT_OK) {
                    // Missing category lists are treated as empty, so JS always receives all five
                    // keys.
                    ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>)intent.getSerializableExtra("user");
                    ArrayList<SelectorModel> groupList = (ArrayList<SelectorModel>)intent.getSerializableExtra("group");
                    ArrayList<SelectorModel> orgList = (ArrayList<SelectorModel>)intent.getSerializableExtra("organization");
                    ArrayList<SelectorModel> accountList = (ArrayList<SelectorModel>)intent.getSerializableExtra("account");
                    ArrayList<SelectorModel> otherList = (ArrayList<SelectorModel>)intent.getSerializableExtra("other");

                    if(userList == null)
                        userList = new ArrayList<>();
                    if(groupList == null)
                        groupList = new ArrayList<>();
                    if(orgList == null)
                        orgList = new ArrayList<>();
                    if(accountList == null)
                        accountList = new ArrayList<>();
                    if(otherList == null)
                        otherList = new ArrayList<>();

                    Map<String, Object> result = new HashMap<>();
                    List<Object> userArray = new ArrayList<>();
                    List<Object> groupArray = new ArrayList<>();
                    List<Object> organizationArray = new ArrayList<>();
                    List<Object> accountArray = new ArrayList<>();
                    List<Object> otherArray = new ArrayList<>();

                    // Each category uses its own id key (userId, groupId, orgId, accountId); items
                    // in "other" keep a generic id plus their raw talk-with type.
                    for(SelectorModel selectorModel : userList){
                        Map<String, Object> map = new HashMap<>();
                        map.put("userId", selectorModel.getId());
                        map.put("name", selectorModel.getName());
                        userArray.add(map);
                    }
                    for(SelectorModel selectorModel : groupList){
                        Map<String, Object> map = new HashMap<>();
                        map.put("groupId", selectorModel.getId());
                        map.put("name", selectorModel.getName());
                        groupArray.add(map);
                    }
                    for(SelectorModel selectorModel : orgList){
                        Map<String, Object> map = new HashMap<>();
                        map.put("orgId", selectorModel.getId());
                        map.put("name", selectorModel.getName());
                        organizationArray.add(map);
                    }
                    for(SelectorModel selectorModel : accountList){
                        Map<String, Object> map = new HashMap<>();
                        map.put("accountId", selectorModel.getId());
                        map.put("name", selectorModel.getName());
                        accountArray.add(map);
                    }
                    for(SelectorModel selectorModel : otherList){
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", selectorModel.getId());
                        map.put("name", selectorModel.getName());
                        map.put("type", selectorModel.getTalkWithType());
                        otherArray.add(map);
                    }
                    result.put("user", userArray);
                    result.put("group", groupArray);
                    result.put("organization", organizationArray);
                    result.put("account", accountArray);
                    result.put("other", otherArray);
                    lastSuccessCallback.invoke(result);
                } else {
                    Map<String, Object> result = new HashMap<>();
                    lastSuccessCallback.invoke(result);
                }
            }
            else if(requestCode == RC_CHOOSE_FILE){
                // A cancelled file choice invokes neither stored callback.
                if (resultCode == Activity.RESULT_OK) {
                    String path = intent.getStringExtra("path");
                    if(!TextUtils.isEmpty(path))
                        lastSuccessCallback.invoke(path);
                    else
                        lastErrorCallback.invoke(UITools.getLocaleTextResource(R.string.nothing_found));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // Any failure while building a result is sent to the stored error callback.
            lastErrorCallback.invoke(wrapException(e));
        }
    }

    /**
     * Assumes the Weex context is an Activity; any other context throws ClassCastException.
     */
    protected Activity getActivity(){
        return (Activity)mWXSDKInstance.getContext();
    }

    /**
     * Flattens a DUserModel into the user map used throughout this module. picture is the remote
     * avatar URL. picture_local is the path of the cached 150x150 avatar from the contact API when
     * that file exists, otherwise null. Keys from extraData are added only when not already set,
     * so they never replace the standard fields.
     */
    protected Map<String, Object> getUserMap(DUserModel userModel) throws Exception {
        Map<String, Object> result = new HashMap<>();
        String pictureUrl = ModuleApiManager.getContactApi().
                getAvatarUrl(1, userModel.getUserId(), 150, 150);
        result.put("loginId", userModel.getLoginId());
        result.put("userId", userModel.getUserId());
        result.put("userName", userModel.getName());
        result.put("telephone", userModel.getMobile());
        result.put("eCode", userModel.getECode());
        result.put("orgId", userModel.getOrgId());
        result.put("orgName", userModel.getOrgName());
        result.put("email", userModel.getEmail());
        result.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        if(TextUtils.isEmpty(pictureUrl)) {
            result.put("picture_local", null);
        }else {
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(pictureUrl);
            if(file != null && file.exists()){
                result.put("picture_local", file.getPath());
            } else {
                result.put("picture_local", null);
            }
        }
        result.put("postDescription", userModel.getPostDescription());
        result.put("type", userModel.getType());
        result.put("identityNum", userModel.getIdentityNum());
        result.put("userNum", userModel.getUserNum());
        result.put("namePinYin", userModel.getNamePinYin());
        JSONObject extraData = userModel.getExtraData();
        if(extraData != null){
            Iterator<String> keys = extraData.keys();
            while (keys.hasNext()){
                String key = keys.next();
                Object obj = JsonUtil.get(extraData, key);
                if(!result.containsKey(key)) {
                    result.put(key, obj);
                }
            }
        }
        return result;
    }

    /**
     * lastUpdatedDate is sent as milliseconds since the epoch, or 0 when the model has no date.
     */
    protected Map<String, Object> getOrgMap(DOrganizationModel organizationModel) throws Exception {
        Map<String, Object> result = new HashMap<>();
        result.put("orgId", organizationModel.getOrgId());
        result.put("name", organizationModel.getName());
        result.put("fullName", organizationModel.getFullName());
        result.put("keyword", organizationModel.getKeyword());
        result.put("parentId", organizationModel.getParentId());
        result.put("code", organizationModel.getCode());
        result.put("fullcode", organizationModel.getFullcode());
        result.put("telephone", organizationModel.getTelephone());
        result.put("email", organizationModel.getEmail());
        result.put("orderNo", organizationModel.getOrderNo());
        result.put("notes", organizationModel.getNotes());
        result.put("enableChat", organizationModel.isEnableChat());
        result.put("orgNum", organizationModel.getOrgNum());
        result.put("lastUpdatedDate", organizationModel.getLastUpdatedDate() == null ? 0 : organizationModel.getLastUpdatedDate().getTime());

        return result;
    }

    /**
     * Stringifies every value with toString and keeps nulls as null; a nested map or list arrives
     * as its toString text.
     */
    protected Map<String, String> formatStringMap(Map<String, Object> map){
        Map<String, String> result = new HashMap<>();
        for(Map.Entry<String, Object> entry : map.entrySet()){
            result.put(entry.getKey(),
                    entry.getValue() == null ? null : entry.getValue().toString());
        }
        return result;
    }

    /**
     * Turns any throwable into the string sent to JS: its message, or its class name when the
     * message is null. Example: a NullPointerException without a message becomes
     * "java.lang.NullPointerException". It also prints the stack trace every time.
     */
    public static Object wrapException(Throwable e){
        e.printStackTrace();
        String msg = e.getClass().getName();
        if(e.getMessage() != null)
            msg = e.getMessage();
        return msg;
    }

    /**
     * Accessor for optional arguments: an index past the end gives null instead of
     * ArrayIndexOutOfBoundsException.
     */
    protected Object getArgument(Object[] args, int index){
        if(index >= args.length)
            return null;
        return args[index];
    }

    /**
     * Renders an ARGB int as "#" plus hex. toHexString drops leading zeros, so only an eight-digit
     * value loses its alpha pair. Example: 0xFFF5F5F5 gives "fff5f5f5" and then "#f5f5f5";
     * 0x00F5F5F5 gives "f5f5f5" and then "#f5f5f5"; a seven-digit value such as 0x01F5F5F5 keeps
     * "1f5f5f5".
     */
    protected String formatColor(int color) {
        String colorString = Integer.toHexString(color);
        if(colorString.length() == 8)
            colorString = colorString.substring(2);
        return "#" + colorString;
    }

    /**
     * Accepts a list mixing bare id strings and maps. From a map only the given key is taken, and
     * maps without it are skipped; null input gives an empty list. Example: ["u1", {userId: "u2"},
     * {name: "x"}] with key userId gives ["u1", "u2"].
     */
    protected ArrayList<String> getIdFunc(List<Object> data, String key) throws Exception{
        ArrayList<String> result = new ArrayList<>();
        if(data == null)
            return result;
        int len = data.size();
        for(int i = 0; i < len; i++)
        {
            Object value = data.get(i);
            if(value instanceof String){
                result.add((String)value);
            }
            else{
                Map<String, Object> jo = ((Map<String, Object>)value);
                if(jo.containsKey(key))
                    result.add((String)jo.get(key));
            }
        }
        return result;
    }

    /**
     * Like getIdFunc, but builds SelectorModel(id, name, type). A string becomes an entry with a
     * null name; a map is kept only when it has both idKey and nameKey.
     */
    protected ArrayList<SelectorModel> getSelectorFunc(List<Object> data, String idKey, String nameKey, Integer type) throws Exception{
        ArrayList<SelectorModel> result = new ArrayList<>();
        if(data == null)
            return result;
        int len = data.size();
        for(int i = 0; i < len; i++)
        {
            Object value = data.get(i);
            if(value instanceof String){
                result.add(new SelectorModel((String)value, null, type));
            }
            else{
                Map<String, Object> jo = ((Map<String, Object>)value);
                if(jo.containsKey(idKey) && jo.containsKey(nameKey)) {
                    String id = (String) jo.get(idKey);
                    String name = (String) jo.get(nameKey);
                    result.add(new SelectorModel(id, name, type));
                }
            }
        }
        return result;
    }

    /**
     * Only the isHandleResult option is passed on, and only when it is a Boolean, as the text
     * "true" or "false". A failure before the discovery call answers success with "" instead of
     * using error.
     */
    @JSMethod(uiThread=false)
    public void scanCode(Object [] option, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Boolean> optionMap = (Map<String,Boolean>) option[0];
            ICallback callbackContext = new WeexCallback(success, error);

            Map<String, String> strMap = new HashMap<>();
            if(optionMap.containsKey("isHandleResult") && optionMap.get("isHandleResult") instanceof Boolean)
                strMap.put("isHandleResult", Boolean.toString(optionMap.get("isHandleResult")));

            ModuleApiManager.getDiscoveryApi().invoke(mWXSDKInstance.getContext(), "[OpenBuiltIn]\nkey=scanQRCodeForBT",
                    strMap, callbackContext);

        } catch (Exception e) {
            success.invoke("");
        }
    }

    /**
     * Starts the shared location client and answers {longitude, latitude, address} from the first
     * non-null fix. On a FragmentActivity host the fine and coarse location permissions are
     * requested first, and the work runs only from the success callback. Other hosts start
     * immediately.
     */
    @JSMethod(uiThread=false)
    public void getLocation(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        Method.Action action = new Method.Action() {
            @Override
            public void invoke() {
                try {
                    final LocationClient locationClient = getLocationClient();
                    locationClient.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            // A null fix reports the localized location failure to error and also
                            // shows it as a long toast.
                            if (location == null) {
                                error.invoke(UITools.getLocaleTextResource(R.string.get_location_msg_fail));
                                Toast.makeText(mWXSDKInstance.getContext(),
                                        UITools.getLocaleTextResource(R.string.get_location_msg_fail), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Unregistering inside the callback keeps one request from answering
                            // again on later fixes. The client is stopped after success, so the
                            // next call starts it again.
                            locationClient.unRegisterLocationListener(this);
                            Map<String, Object> result = new HashMap<>();
                            result.put("longitude", location.getLongitude());
                            result.put("latitude", location.getLatitude());
                            result.put("address", location.getAddrStr());
                            success.invoke(result);
                            locationClient.stop();
                        }
                    });
                    locationClient.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    error.invoke(wrapException(e));
                }
            }
        };

        Activity activity = getActivity();
        if(activity instanceof FragmentActivity) {
            new PermissionDetector((FragmentActivity) activity)
                    .setSuccessCallback(new Method.Action() {
                        @Override
                        public void invoke() {
                            action.invoke();
                        }
                    }).requestEach(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION");
        }
        else{
            action.invoke();
        }
    }

    /**
     * canDrag and canSearch are required booleans in args[0]; a missing one fails the unboxing and
     * reports "get location error". The result arrives through BaseActivity's callback form as
     * {longitude, latitude, addr}. Any result other than RESULT_OK is reported as the same error
     * text.
     */
    @JSMethod(uiThread=false)
    public void startLocationSelect(final Object[] maps, final JSCallback success, @Nullable final JSCallback error) throws Exception{
        final BaseActivity activity = (BaseActivity) getActivity();
        final Map<String, Object> map = (Map<String, Object>) maps[0];
        try {
            boolean canDrag = (boolean) map.get("canDrag");
            boolean canSearch = (boolean) map.get("canSearch");
            String title = (String) map.get("title");
            Intent intent = ModuleApiManager.getSignInApi().makeSelectLocationIntent(activity);
            if(!TextUtils.isEmpty(title))
                intent.putExtra("title", title);
            intent.putExtra("canDrag", canDrag);
            intent.putExtra("canSearch", canSearch);
            activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        double longitude = data.getDoubleExtra("longitude",0);
                        double latitude = data.getDoubleExtra("latitude",0);
                        String addr = data.getStringExtra("addr");
                        Map<String, Object> json = new HashMap<>();
                        json.put("longitude",longitude);
                        json.put("latitude",latitude);
                        json.put("addr",addr);
                        success.invoke(json);
                    }
                    else {
                        error.invoke("get location error");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            error.invoke("get location error");
        }
    }

    /**
     * Adds the user ids in args[1] to group args[0], then answers success with null after the
     * contact API call returns. A Throwable that is not an Exception is only printed, and neither
     * callback runs.
     */
    @JSMethod(uiThread=false)
    public void joinGroup(final Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            String groupId = (String) args[0];
            List<Object> userIdsTmp = (List<Object>) args[1];
            List<String> userIds = new ArrayList<>();

            for(Object idObject : userIdsTmp)
                userIds.add((String)idObject);

            ModuleApiManager.getContactApi().joinGroup(groupId, userIds);

            success.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @JSMethod(uiThread=false)
    public void selectResourceFiles(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        final int resType = (int) args[0]; // 0拍照 1图片库 2系统文件管理 3网盘 4多张图片 5多视频
        // The host must be a CMBaseActivity. Every picker path below funnels into finishAction3,
        // which answers {msg, resource}, where resource is the JSON array as a string; isSuccess
        // chooses the callback. Any other type fails with "type error".
        CMBaseActivity activity = (CMBaseActivity)getActivity();
        Method.Action3<Boolean, JSONArray, String> finishAction3 = new Method.Action3<Boolean, JSONArray, String>() {
            @Override
            public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", msg);
                if (jsonArray != null)
                    result.put("resource", jsonArray.toString());
                if (isSuccess) {
                    success.invoke(result);
                } else {
                    error.invoke(result);
                }
            }
        };
        if (resType == 0){
            // 拍照
            LinkResourceSelect.capturePhoto(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    finishAction3.invoke(isSuccess, jsonArray, msg);
                }
            });
        } else if (resType == 1){
            // 选择图片
            LinkResourceSelect.selectImage(activity, null, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    finishAction3.invoke(isSuccess, jsonArray, msg);
                }
            });
        } else if (resType == 2){
            // 系统文件管理
            LinkResourceSelect.selectLocalFile(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    finishAction3.invoke(isSuccess, jsonArray, msg);
                }
            });
        } else if (resType == 3){
            // 云文件
            LinkResourceSelect.selectDiskFile(activity, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    finishAction3.invoke(isSuccess, jsonArray, msg);
                }
            });
        } else if (resType == 4){
            // 多选图片
            LinkResourceSelect.selectMultipleFile(activity, 0, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    finishAction3.invoke(isSuccess, jsonArray, msg);
                }
            });

        } else if (resType == 5){
            // 多选视频
            LinkResourceSelect.selectMultipleFile(activity, 1, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    finishAction3.invoke(isSuccess, jsonArray, msg);
                }
            });
        } else
        {
            finishAction3.invoke(false, null, "type error");
        }
    }
    
    /**
     * Disposes the running upload if there is one and always answers success with "".
     */
    @JSMethod(uiThread=false)
    public void cancleUploadResourceFiles(final JSCallback success, @Nullable final JSCallback error) {
        if(uploadResourceFileSubscription != null && !uploadResourceFileSubscription.isDisposed()){
            uploadResourceFileSubscription.dispose();
        }
        success.invoke("");
    }

    /**
     * Each element of args becomes a BlogResourceModel through a Gson round trip (serialize, then
     * parse). Progress updates are ignored; the final answer is {msg, resource}. An empty or null
     * args answers at once with status 1, succeed true and resource "[]".
     */
    @JSMethod(uiThread=false)
    public void uploadResourceFiles(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        Object[] resources = args;
        if (resources != null && resources.length > 0) {
            List<BlogResourceModel> blogResourceModels = new ArrayList<>();
            for (Object o : resources) {
                String str = new Gson().toJson(o);
                blogResourceModels.add(new Gson().fromJson(str, BlogResourceModel.class));
            }

            uploadResourceFileSubscription = LinkResourceSelect.uploadResourceFiles(blogResourceModels, new Method.Action2<Integer, Integer>() {
                @Override
                public void invoke(Integer integer, Integer integer2) {
                }
            }, new Method.Action3<Boolean, JSONArray, String>() {
                @Override
                public void invoke(Boolean isSuccess, JSONArray jsonArray, String msg) {
                    Map map = new HashMap();
                    map.put("msg",msg);
                    if (jsonArray != null)
                        map.put("resource", jsonArray.toString());
                    if (isSuccess) {
                        success.invoke(map);
                    } else {
                        error.invoke(map);
                    }
                }
            });
        }
        else {
            Map map = new HashMap();
            map.put("status", 1);
            map.put("succeed", true);
            map.put("resource","[]");
            success.invoke(map);
        }
    }

    /**
     * Parses args[0].toString() as a BlogResourceModel. Type 0 opens the picture browser for one
     * file whose source is the logged-in user. Type 3 opens the file detail view, using the
     * description as the file name. Other types do nothing, and no callback exists here.
     */
    @JSMethod(uiThread=false)
    public void openResourceFile(Object[] args) {
        Object resource = args[0];
        String jsonStr = resource.toString();
        BlogResourceModel blogResourceModel = new Gson().fromJson(jsonStr, BlogResourceModel.class);

        if (blogResourceModel.getResourceType() == 0){
            String url = blogResourceModel.getResourceUrl();

            ArrayList<FileModel> fileData = new ArrayList<>();
            FileModel fileModel = new FileModel();
            fileModel.setDiskId(url);
            fileModel.setFilename(FileUtil.getFileName(url));
            fileModel.setExtension(FileUtil.getFileExtentions(url));
            fileModel.setFilePath(url);
            fileModel.setSourceType(0);
            fileModel.setSourceId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            fileModel.setSourceName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
            fileModel.setFileSize(FileUtil.resolveFileSize(blogResourceModel.getResourceSize()));
            fileData.add(fileModel);

            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), null);
            intent.putExtra("isView", true);
            intent.putExtra("currIndex", 0);
            intent.putExtra("fileData", fileData);
            intent.putExtra("isCollectEnable", false);

            getActivity().startActivity(intent);
        } else if (blogResourceModel.getResourceType() == 3){
            FileUnityUtil fileUnityUtil = FileUnityUtil.create(getActivity(), blogResourceModel.getResourceUrl(), blogResourceModel.getResourceDescription(), 0l);
            fileUnityUtil.putExtra("sizeString", blogResourceModel.getResourceSize());
            fileUnityUtil.putExtra("showSaveButton", "1");
            fileUnityUtil.openDetail();

        }
    }
    /**
     * Subscribes the page to incoming messages of one conversation: args[0] is talkWithType,
     * args[1] is talkWithId. Each matching broadcast fires a global JS event named after
     * talkWithId, carrying the message JSON and subscriptionCode. Every call adds another
     * receiver, and all are removed only in onActivityDestroy.
     */
    @JSMethod(uiThread=false)
    public void registerReceiver(final Object[] args, @Nullable final JSCallback error){
        if(args == null || args.length < 2){
            if(error != null)
                error.invoke("parameter error,talkWithType or talkWithId can not be empty");
            return;
        }

        int talkWithType = 1;
        String talkWithId = null;

        try {
            // A cast failure keeps the defaults, type 1 and a null id; the null id is then
            // rejected by the emptiness check below.
            talkWithType = (int)args[0];
            talkWithId = (String) args[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(talkWithId)){
            error.invoke("parameter error,talkWithId can not be empty");
            return;
        }
        final int finalTalkWithType = talkWithType;
        final String finalTalkWithId = talkWithId;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String msgId = intent.getStringExtra("msgId");

                if (TextUtils.isEmpty(msgId)) return;

                // The broadcast carries only msgId, so the message is reloaded from the local
                // store; unknown ids and messages of another talk-with type are ignored.
                MessageModel messageModel = MessageOperateApi.getMessageByMsgId(msgId);

                if (messageModel == null) return;
                if (messageModel.getTalkWithType() != finalTalkWithType) return;

                String id = messageModel.getTalkWithId();
                if (TextUtils.isEmpty(id)) return;
                // For type 5 the subscribed id is compared with the account's code, not its id;
                // other types compare talkWithId directly. Example: subscribing (5, "news")
                // matches a message whose talkWithId is an account with code "news".
                if (finalTalkWithType == 5) {
                    DAccountModel accountModel = DAccountModel.getById(id);
                    if (accountModel == null) return;
                    if (!finalTalkWithId.equals(accountModel.getCode())) return;
                }
                else if(!finalTalkWithId.equals(messageModel.getTalkWithId()) || finalTalkWithType != messageModel.getTalkWithType()){
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("message", messageModel.toJsonObject().toString());
                params.put("subscriptionCode", finalTalkWithId);
                mWXSDKInstance.fireGlobalEventCallback(finalTalkWithId, params);
            }
        };
        // Registered on the activity's local broadcast bus, so it needs a BaseActivity host.
        IntentFilter filter = new IntentFilter("com.quaviro.action.BT_BROADCAST");
        ((BaseActivity)getActivity()).registerLocalBroadcastReceiver(receiver, filter);
        receiverOneMsgReceivers.add(receiver);
    }

    /**
     * Broadcasts the unread count for appCode on the local bus. unReadCount must be an int, or
     * unboxing throws; there are no callbacks.
     */
    @JSMethod(uiThread=false)
    public void updateMessageTabBadge(Object[] args) {
        Map<String, Object> map = (Map<String, Object>) args[0];
        String appCode = (String) map.get("appCode");
        int count = (int)map.get("unReadCount");

        Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_CENTER_TAB_UNREAD_COUNT_CHANGE);
        intent.putExtra("key", appCode);
        intent.putExtra("count", count);

        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Relies on args[0].toString() yielding JSON that Gson can parse into a BulletinModel. Only
     * its bulletinId is used to open the detail screen.
     */
    @JSMethod(uiThread=false)
    public void openGroupBulletinDetail(final Object[] args) {
        Object map = args[0];
        BulletinModel bulletinModel = new Gson().fromJson(map.toString(), BulletinModel.class);
        ModuleApiManager.getContactApi().startBulletinDetailActivity(getActivity(), bulletinModel.getBulletinId());
    }

    /**
     * Same parsing as openGroupBulletinDetail. The editor receives the bulletin's groupId plus the
     * whole parsed model.
     */
    @JSMethod(uiThread=false)
    public void startGroupBulletinEdit(final Object[] args) {
        Object map = args[0];
        BulletinModel bulletinModel = new Gson().fromJson(map.toString(), BulletinModel.class);
        ModuleApiManager.getContactApi().startBulletinSendActivity(getActivity(), bulletinModel.getGroupId(), bulletinModel);
    }

    /**
     * Only the appCode "businesscenter" has an effect: it calls getHasAtOrApproval(null) on the
     * business-center API. Any other code is ignored.
     */
    @JSMethod(uiThread=false)
    public void sendExitEvent(Object[] args) {
        String appCode = (String) args[0];
        if("businesscenter".equals(appCode)) {
            ModuleApiManager.getBusinessCenterApi().getHasAtOrApproval(null);
        }
    }

    /**
     * Cancels the message notifications of one chat id through the message center API.
     */
    @JSMethod(uiThread = false)
    public void cancelMsgNtf(Object[] args) {
        String chatId = (String) args[0];
        ModuleApiManager.getMsgCenterApi().cancelMsgNtf(chatId);
    }

    /**
     * Cancels the message notifications of a whole category id through the message center API.
     */
    @JSMethod(uiThread = false)
    public void cancelMsgNtfByCategoryId(Object[] args) {
        String categoryId = (String) args[0];
        ModuleApiManager.getMsgCenterApi().cancelMsgNtfByCategoryId(categoryId);
    }

    /**
     * Sets the chat action tip text args[1] for the chat args[0]; neither argument is checked.
     */
    @JSMethod(uiThread = false)
    public void setChatActionTip(Object[] args) {
        String chatId = (String)args[0];
        String tip = (String)args[1];
        ModuleApiManager.getMsgCenterApi().setChatActionTip(chatId, tip);
    }

    /**
     * Works only when the page runs inside a contact selector activity implementing
     * IContactSelectorPlugin. It answers that selector's current selection as {id, name, type}
     * items; elsewhere it reports "Only for contact selector!".
     */
    @JSMethod(uiThread = false)
    public void getSelectedList_ContactSelector(Object[] args, JSCallback success, @Nullable JSCallback error) {
        if(getActivity() instanceof IContactSelectorPlugin){
            IContactSelectorPlugin contactSelectorPlugin = (IContactSelectorPlugin) getActivity();
            List<Map> result = new ArrayList<>();
            List<SelectorModel> selectorModels = contactSelectorPlugin.getSelectedList();
            for (SelectorModel selectorModel : selectorModels) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", selectorModel.getId());
                map.put("name", selectorModel.getName());
                map.put("type", selectorModel.getTalkWithType());
                result.add(map);
            }
            success.invoke(result);
        }
        else{
            error.invoke("Only for contact selector!");
        }
    }

    /**
     * Declared uiThread=true, so the selection change runs on the UI thread. The raw map is
     * wrapped in ExtraSelectorModel so the selector can show the map's icon as the avatar. Success
     * is not invoked.
     */
    @JSMethod(uiThread = true)
    public void addSelected_ContactSelector(Object[] args, JSCallback success, @Nullable JSCallback error) {
        if(getActivity() instanceof IContactSelectorPlugin) {
            Map<String, Object> map = (Map<String, Object>) args[0];
            ExtraSelectorModel selectorModel = new ExtraSelectorModel(map);
            IContactSelectorPlugin contactSelectorPlugin = (IContactSelectorPlugin) getActivity();
            List<SelectorModel> ignoreSelectorModels = new ArrayList<>();
            contactSelectorPlugin.addSelected(selectorModel);
        } else{
            error.invoke("Only for contact selector!");
        }
    }

    /**
     * Also runs on the UI thread. A plain SelectorModel built from the map is handed to the
     * plugin's removeSelected; success is not invoked.
     */
    @JSMethod(uiThread = true)
    public void removeSelected_ContactSelector(Object[] args, JSCallback success, @Nullable JSCallback error) {
        if(getActivity() instanceof IContactSelectorPlugin) {
            Map<String, Object> map = (Map<String, Object>) args[0];
            SelectorModel selectorModel = new SelectorModel(map);
            IContactSelectorPlugin contactSelectorPlugin = (IContactSelectorPlugin) getActivity();
            List<SelectorModel> ignoreSelectorModels = new ArrayList<>();
            contactSelectorPlugin.removeSelected(selectorModel);
        } else{
            error.invoke("Only for contact selector!");
        }
    }

    /**
     * Reads the file at args[0] into one buffer sized by available() and decodes it with the
     * charset name in args[1] through EncodingUtils.
     */
    @JSMethod(uiThread=false)
    public void readTextFromFile(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            String filePath = (String)args[0];
            String charset = (String)args[1];
            FileInputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String result = EncodingUtils.getString(buffer, charset);
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Lists group members from the local relation table as {userId, userName}; an unknown group
     * gives an empty list.
     */
    @JSMethod(uiThread=false)
    public void getGroupUsers(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            String groupId = (String)args[0];
            List<Map> result = new ArrayList<>();
            List<DGroupUserRelationModel> groupUserList = DGroupUserRelationModel.getDefaultQuery(groupId, null).queryList();
            for(DGroupUserRelationModel groupUser : groupUserList){
                Map userMap = new HashMap<>();
                userMap.put("userId", groupUser.getUserId());
                userMap.put("userName", groupUser.getName());
                result.add(userMap);
            }
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Serializes the server config model with Gson, parses it back into a map, and adds diskUri
     * from the compile-time disk URL. diskUri replaces any field of the same name.
     */
    @JSMethod(uiThread=false)
    public void getServerConfigs(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            String jsonString = GsonFactory.getGson().toJson(ServerConfigManager.getServerConfigModel());
            JSONObject json = new JSONObject(jsonString);
            Map<String, Object> result = ConvertUtil.jsonObjectToMap(json);
            result.put("diskUri", ATCompileUtil.DISK_URL);
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Builds FileModels from params.data, each with a url, an optional thumbUrl, fileSize
     * defaulting to 0 and fileType defaulting to 1. It opens the picture browser at position,
     * default 0. isOptionEnable false makes the browser read-only; collecting is always disabled.
     */
    @JSMethod(uiThread=false)
    public void browseMultiMedia(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            Map<String, Object> params = (Map<String, Object>)args[0];
            List<Map> data = (List<Map>)params.get("data");
            List<FileModel> fileModels = new ArrayList<>();
            for(Map map : data){
                String url = (String)map.get("url");
                String thumbUrl = (String)map.get("thumbUrl");
                Long fileSize = Util.getLong(Util.getMapValue(map, "fileSize", 0l));
                Integer fileType = Util.getMapValue(map, "fileType", 1);
                FileModel fileModel = new FileModel();
                fileModel.setDiskId(url);
                if(!TextUtils.isEmpty(thumbUrl))
                    fileModel.setThumbPath(thumbUrl);
                fileModel.setFileSize(fileSize);
                fileModel.setFileType(fileType);
                fileModels.add(fileModel);
            }
            Integer position = Util.getMapValue(params, "position", 0);
            Boolean isVideoMuteOnFirstPlay = Util.getMapValue(params, "isVideoMuteOnFirstPlay", false);
            Boolean isOptionEnable = Util.getMapValue(params, "isOptionEnable", true);

            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), fileModels);
            intent.putExtra("currIndex", position);
            intent.putExtra("readOnly", !isOptionEnable);
            intent.putExtra("videoMuteOnFirstPlay", isVideoMuteOnFirstPlay);
            intent.putExtra("isCollectEnable", false);

            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Keeps one receiver per module, unregistering any previous one first. When a comment or reply
     * for blogId succeeds, it fires the global JS event callbackFunctionName with blogId and the
     * raw JSON payload.
     */
    @JSMethod(uiThread=false)
    public void registerSendBlogCommentReceiver(final Object[] args, @Nullable final JSCallback error){
        if(args == null || args.length < 2){
            if(error != null)
                error.invoke("callbackFunctionName or blogId can not be empty");
            return;
        }

        String callbackFunctionName = (String) args[0];
        final String finalBlogId = (String) args[1];

        if(TextUtils.isEmpty(callbackFunctionName) || TextUtils.isEmpty(finalBlogId)){
            if(error != null)
                error.invoke("callbackFunctionName or blogId can not be empty");
            return;
        }

        if(receiverSendBlogCommentMsgReceiver != null && receiverSendBlogCommentMsgReceiver != null) {
            try {
                ((BaseActivity) getActivity()).unregisterLocalBroadcastReceiver(receiverSendBlogCommentMsgReceiver);
                receiverSendBlogCommentMsgReceiver = null;
            } catch (Exception e) {
            }
        }

        receiverSendBlogCommentMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts with any other action are ignored here, in addition to the
                // IntentFilter.
                if (!CommonStatic.WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION.equals(action)) return;
                try {
                    String jsonStr = intent.getStringExtra(CommonStatic.WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_FLAG);
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String blogId = jsonObject.optString("blogId");
                    String commentId = jsonObject.optString("commentId");
                    String replyId = jsonObject.optString("replyId");

                    // Events for other blogs are dropped, so each page only hears about the blog
                    // it registered for; a malformed payload is only printed.
                    if(finalBlogId.equals(blogId)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("blogId", blogId);
                        params.put("result", jsonStr);
                        mWXSDKInstance.fireGlobalEventCallback(callbackFunctionName, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter(CommonStatic.WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION);
        ((BaseActivity)getActivity()).registerLocalBroadcastReceiver(receiverSendBlogCommentMsgReceiver, filter);
    }

    /**
     * Opens the unified search screen, prefilled when args[0] is a non-empty string. Success is
     * not invoked.
     */
    @JSMethod(uiThread = false)
    public void startSearch(Object[] args, JSCallback success, @Nullable JSCallback error){
        String searchValue = null;
        try{
            if(args.length > 0) {
                searchValue = (String)args[0];
            }

            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), UnitySearchFragment.class);
            if(!TextUtils.isEmpty(searchValue))
                intent.putExtra("search_value", searchValue);
            getActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Creates the client on first use and returns the same instance afterwards, so every
     * getLocation call on this module shares it.
     */
    protected LocationClient getLocationClient(){
        if(locationClient == null)
            locationClient = BDLocationView.newLocationClient();
        return locationClient;
    }

    /**
     * Only the latest e-mail count request stays alive: a new call disposes the previous
     * subscription before starting.
     */
    Disposable getEmailUnreadCountSubscription;
    /**
     * Fetches the count on the IO scheduler and answers on the main thread. A count of 0 or more
     * goes to success, a negative count to fail. Errors are only logged, so neither callback runs.
     */
    @JSMethod(uiThread=false)
    public void getEmailUnreadCount(final JSCallback success, final JSCallback fail){
        if(getEmailUnreadCountSubscription != null && !getEmailUnreadCountSubscription.isDisposed())
            getEmailUnreadCountSubscription.dispose();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int result = ModuleApiManager.getAlwaysEnableEmailApi().getUnreadMessageCount();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getEmailUnreadCountSubscription = d;
                    }

                    @Override
                    public void onNext(Integer unreadCount) {
                        LogPrint.debug("");
                        if(unreadCount >= 0){
                            if(success != null)
                                success.invoke(unreadCount);
                        }
                        else{
                            if(fail != null)
                                fail.invoke(unreadCount);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Answers the stored login cookies as {name, value, domain, path, expiresAt}; expiresAt is
     * left out when a cookie has no expiry.
     */
    @JSMethod(uiThread=false)
    public void getLoginCookies(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            List<Map<String, Object>> result = new ArrayList<>();
            List<DLoginCookieModel> cookieModels = LoginCookiesManager.loadCookieModels();
            for(DLoginCookieModel cookieModel : cookieModels){
                Map<String, Object> map = new HashMap<>();
                map.put("name", cookieModel.getName());
                map.put("value", cookieModel.getValue());
                map.put("domain", cookieModel.getDomain());
                map.put("path", cookieModel.getPath());
                if(cookieModel.getExpires() != null)
                    map.put("expiresAt", cookieModel.getExpires());
                result.add(map);
            }
            success.invoke(result);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers the configured domain-auth URL array from SystemConfigModel as it is.
     */
    @JSMethod(uiThread=false)
    public void getDomainRequireAuthUrls(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String[] domainRequireAuthUrls = SystemConfigModel.getDomainRequireAuthUrls();
            success.invoke(domainRequireAuthUrls);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }
    
    /**
     * Generates the thumbnail synchronously on the module's calling thread and answers its path.
     */
    @JSMethod(uiThread = false)
    public void generateVideoThumb(final Object[] args, final JSCallback success, @Nullable JSCallback error) {
        try{
            String videoUrl = (String)args[0];
            String thumbPath = VideoPlayActivity.generateThumb(videoUrl, true);
            success.invoke(thumbPath);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers the external storage root plus the compile-time file root directory; the path is
     * only built, not created.
     */
    @JSMethod(uiThread=false)
    public void getSdcardAppDir(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY;
            success.invoke(path);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * type defaults to 1. The destination path returned by CMFileUtil.saveFileToGallery goes to
     * success.
     */
    @JSMethod(uiThread=false)
    public void saveFileToGallery(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            String path = (String)map.get("path");
            Integer type = Util.getMapValue(map, "type", 1);
            String dest = CMFileUtil.saveFileToGallery(path, type);
            success.invoke(dest);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers {versionCode, versionName} from AppGlobal.
     */
    @JSMethod(uiThread=false)
    public void getVersionInfo(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("versionCode", AppGlobal.versionCode);
            result.put("versionName", AppGlobal.versionName);
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Opens a service by id or code. When it is missing locally, services are synced on the IO
     * scheduler and looked up again; if still missing, error gets "service(x) not found!".
     * Optional params come from args[1]; every value is converted with String.valueOf, so nested
     * objects arrive as their text.
     */
    @JSMethod(uiThread=false)
    public void startApp(final Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        Method.Action1<Throwable> errorRun = e1 -> {
            e1.printStackTrace();
            error.invoke(wrapException(e1));
        };
        try {
            final String idOrCode = (String) args[0];
            final HashMap<String, String> params = new HashMap<>();
            try {
                if (args.length >= 2) {
                    // args[1] is cast to a fastjson JSONObject; a value of another type ends in
                    // the catch below.
                    com.alibaba.fastjson.JSONObject tempParams = (com.alibaba.fastjson.JSONObject)args[1];
                    Iterator<String> iterator = tempParams.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = String.valueOf(tempParams.get(key));
                        params.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error.invoke(e.getMessage());
            }

            ServiceModel model = ServiceModel.getByIdOrCode(idOrCode);
            // successRun runs on the main thread in the sync branch, and on the calling thread
            // when the service was already local.
            Method.Action1<ServiceModel> successRun = serviceModel -> {
                ModuleApiManager.getDiscoveryApi().startService(mWXSDKInstance.getContext(), serviceModel, params);
                success.invoke(true);
            };

            if(model == null){
                Observable.create(new ObservableOnSubscribe<ServiceModel>() {
                    @Override
                    public void subscribe(ObservableEmitter<ServiceModel> emitter) throws Exception {
                        try {
                            ModuleApiManager.getDiscoveryApi().syncService();
                            ServiceModel model = ServiceModel.getByIdOrCode(idOrCode);
                            if (model == null)
                                throw new Exception(String.format("service(%s) not found!", idOrCode));
                            emitter.onNext(model);
                            emitter.onComplete();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(servideModel -> successRun.invoke(servideModel), e1 -> errorRun.invoke(e1));
            }
            else {
                successRun.invoke(model);
            }
        } catch (Exception e) {
            errorRun.invoke(e);
        }
    }

    @JSMethod(uiThread = false)
    public void shareToSystem(Object[] args, JSCallback success, @Nullable JSCallback error){
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            String text = (String)map.get("text");
            String filePath = (String)map.get("filePath");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if(TextUtils.isEmpty(filePath)){
                intent.setType("text/plain");
            }
            else{
                filePath = ImageDownloader.Scheme.ofUri(filePath).crop(filePath);
                File file = new File(filePath);
                if(!file.exists())
                    throw new CustomException("file not found!");
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, UriUtil.fromFile(file));
            }
            mWXSDKInstance.getContext().startActivity(intent);
            success.invoke((Object) null);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Default limits are maxPixels 4,000,000 and maxSize 1024*1024*20 = 20,971,520 bytes. The
     * compressed file's absolute path goes to success; a missing input file is reported with its
     * absolute path.
     */
    @JSMethod(uiThread = false)
    public void compressBitmap(Object[] args, JSCallback success, @Nullable JSCallback error){
        try{
            Map<String, Object> map = (Map<String, Object>)args[0];
            String filePath = (String)map.get("filePath");
            int maxPixels = Util.getMapValue(map, "maxPixels", 4000000);
            long maxSize = Util.getLong(Util.getMapValue(map, "maxSize", 1024L*1024*20));
            File file = new File(filePath);
            if(file.exists()) {
                File result = BitmapUtils.compressDefinition(file, maxPixels, maxSize);
                success.invoke(result.getAbsolutePath());
            }
            else{
                error.invoke(String.format("file(%s) not found", file.getAbsolutePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Chooses the global player core: "exo2" and "system" select those managers, and any other
     * value, including null, uses IjkPlayerManager. PlayerFactory is set statically, so the choice
     * applies to every player created afterwards.
     */
    @JSMethod(uiThread = false)
    public void setMediaPlayerCore(Object[] args, JSCallback success, @Nullable JSCallback error){
        try{
            String core = (String)args[0];
            Class<? extends IPlayerManager> playManager = IjkPlayerManager.class;
            if("exo2".equals(core))
                playManager = Exo2PlayerManager.class;
            else if("system".equals(core))
                playManager = SystemPlayerManager.class;
            PlayerFactory.setPlayManager(playManager);
            success.invoke((Object) null);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards to the link channel's loadServerConfig without params; the channel answers the
     * callbacks.
     */
    @JSMethod(uiThread=false)
    public void loadServerConfig(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "loadServerConfig", null, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Builds package descriptors from "packages" (appCode and eCode pairs) or, only when that key
     * is absent, from the plain "codes" list. If neither is present, iterating the null codes list
     * throws, and the caller reports it as an error.
     */
    protected List<WidgetsManager.WidgetPackageInfo> resolvePkgList(Map<String, Object> map){
        List<String> codes = (List<String>)map.get("codes");
        List<Map<String, String>> packages = (List<Map<String, String>>)map.get("packages");

        List<WidgetsManager.WidgetPackageInfo> packageInfos = new ArrayList<>();
        if(packages != null){
            for(Map<String, String> pkg : packages){
                WidgetsManager.WidgetPackageInfo pkgInfo = new WidgetsManager.WidgetPackageInfo();
                pkgInfo.setAppCode(pkg.get("appCode"));
                pkgInfo.seteCode(pkg.get("eCode"));
                packageInfos.add(pkgInfo);
            }
        }
        else{
            for(String code : codes){
                WidgetsManager.WidgetPackageInfo pkgInfo = new WidgetsManager.WidgetPackageInfo();
                pkgInfo.setAppCode(code);
                packageInfos.add(pkgInfo);
            }
        }

        for(WidgetsManager.WidgetPackageInfo packageInfo : packageInfos){
            // A package eCode that StringUtil.isEqualsNoCaseEmptyOrNull reports equal to the
            // stored eCode is cleared to null; an empty eCode is left as it is.
            if(!TextUtils.isEmpty(packageInfo.geteCode()) && StringUtil.isEqualsNoCaseEmptyOrNull(SharedPrefManager.getInstance(BaseApplication.Instance).getECode(), packageInfo.geteCode()))
                packageInfo.seteCode(null);
        }
        return packageInfos;
    }

    /**
     * Answers one entry per AppModel returned by WidgetsManager; null models are kept as null
     * entries instead of being dropped.
     */
    @JSMethod(uiThread=false)
    public void getPackagesByCodes(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            List<WidgetsManager.WidgetPackageInfo> packageInfos = resolvePkgList(map);

            List<Map> result = new ArrayList<>();
            List<AppModel> apps = WidgetsManager.getInstance().getApps(packageInfos);
            for(AppModel app : apps){
                if(app == null) {
                    result.add(null);
                    continue;
                }
                result.add(formapPackageResult(app));
            }
            success.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Answers WidgetsManager's boolean for the resolved packages, computed synchronously on the
     * calling thread.
     */
    @JSMethod(uiThread=false)
    public void checkPackagesNewVersion(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            List<WidgetsManager.WidgetPackageInfo> pkgInfoList = new ArrayList<>();
            Map<String, Object> map = (Map<String, Object>)args[0];
            List<WidgetsManager.WidgetPackageInfo> packageInfos = resolvePkgList(map);
            boolean installFlag = WidgetsManager.getInstance().checkPackagesNewVersion(mWXSDKInstance.getContext(), packageInfos);
            success.invoke(installFlag);
        } catch (Throwable e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Runs checkForUpdate on the IO scheduler. Download progress is pushed as onPackageDownload
     * module events {code, progressPercent}. Success gets the formatted packages, and both
     * callbacks run on the IO thread.
     */
    @JSMethod(uiThread=false)
    public void checkForUpdatePackages(Object[] args, JSCallback success, @Nullable JSCallback error) {
        try {
            Map<String, Object> map = (Map<String, Object>)args[0];
            List<WidgetsManager.WidgetPackageInfo> packageInfos = resolvePkgList(map);
            List<Map> result = new ArrayList<>();
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    try {
                        // OObject carries the progress observer's error out of the callback; only
                        // an error delivered before checkForUpdate returns is seen by the check
                        // below and rethrown.
                        OObject<Throwable> errorObj = new OObject<>();
                        List<AppModel> apps = WidgetsManager.getInstance().checkForUpdate(
                                mWXSDKInstance.getContext(), packageInfos, new Observer<InstallProgress<AppModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {}
                            @Override
                            public void onNext(InstallProgress<AppModel> installProgress) {
                                if(installProgress.getStep() == InstallProgress.Step.onDownload){
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("code", installProgress.getModel().getCode());
                                    data.put("progressPercent", installProgress.getPercent());
                                    mWXSDKInstance.fireModuleEvent("onPackageDownload", LinkModule.this, data);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                errorObj.set(e);
                            }
                            @Override
                            public void onComplete() {}
                        });
                        if(errorObj.get() != null)
                            throw errorObj.get();
                        for(AppModel app : apps){
                            result.add(formapPackageResult(app));
                        }
                        success.invoke(result);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        error.invoke(e.getMessage());
                    }
                }
            }).subscribeOn(Schedulers.io())
            .subscribe(o -> {}, e -> e.printStackTrace());
        } catch (Exception e) {
            e.printStackTrace();
            error.invoke(wrapException(e));
        }
    }

    /**
     * Declared uiThread=true; reloads the host fragment of the native plugin channel and invokes
     * no callback.
     */
    @JSMethod(uiThread = true)
    public void refresh(final Object[] args, JSCallback success, @Nullable JSCallback error){
        this.getNativePluginChannel().getHostFragment().refresh();
    }

    /**
     * Forwards the args[0] map to the link channel's addAnalysisLog; the channel answers the
     * callbacks.
     */
    @JSMethod(uiThread=false)
    public void addAnalysisLog(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Map params = (Map)args[0];
            this.executeChannel("link", "addAnalysisLog", params, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards the args[0] map to the link channel's checkSecurityWithSafeClient; the channel
     * answers the callbacks.
     */
    @JSMethod(uiThread=false)
    public void checkSecurityWithSafeClient(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            Map params = (Map)args[0];
            this.executeChannel("link", "checkSecurityWithSafeClient", params, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards to the link channel's getWifiList with no params.
     */
    @JSMethod(uiThread=false)
    public void getWifiList(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "getWifiList", null, success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards args[0] unchanged to the link channel's setScreenOrientation.
     */
    @JSMethod(uiThread=false)
    public void setScreenOrientation(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "setScreenOrientation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards args[0] to the link channel's startOrganUserSingleSelector; the result comes from
     * the channel, not from onActivityResult.
     */
    @JSMethod(uiThread=false)
    public void startOrganUserSingleSelector(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "startOrganUserSingleSelector", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards args[0] to the link channel's startOrganUserMultiSelector, with the channel
     * answering the callbacks.
     */
    @JSMethod(uiThread=false)
    public void startOrganUserMultiSelector(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "startOrganUserMultiSelector", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Unlike its neighbours, this goes to the "app" channel, not "link".
     */
    @JSMethod(uiThread=false)
    public void setFullScreen(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("app", "setFullScreen", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards args[0] to the link channel's startSharedDirectory.
     */
    @JSMethod(uiThread=false)
    public void startSharedDirectory(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "startSharedDirectory", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards args[0] to the link channel's setTabVisiable.
     */
    @JSMethod(uiThread=false)
    public void setTabVisiable(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "setTabVisiable", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * The three map navigation methods each forward args[0] to the link channel action of the same
     * name.
     */
    @JSMethod(uiThread=false)
    public void startBaiduMapNavigation(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "startBaiduMapNavigation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread=false)
    public void startGaodeMapNavigation(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "startGaodeMapNavigation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    @JSMethod(uiThread=false)
    public void startTencentMapNavigation(Object[] args, final JSCallback success, @Nullable final JSCallback error) {
        try {
            this.executeChannel("link", "startTencentMapNavigation", args[0], success, error);
        } catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Forwards args[0] to the link channel's getAppConfigs; an empty args array throws and is
     * reported through error.
     */
    @JSMethod(uiThread=false)
    public void getAppConfigs(Object[] args, JSCallback success, @Nullable JSCallback error){
        try{
            this.executeChannel("link", "getAppConfigs", args[0], success, error);
        }catch (Throwable e) {
            error.invoke(wrapException(e));
        }
    }

    /**
     * Serializes the AppModel to JSON, adds installDir as the absolute install path, and parses
     * the text back with fastjson into a Map that Weex can pass to JS.
     */
    protected Map formapPackageResult(AppModel app) throws JSONException {
        JSONObject jsonObject = app.toJsonObject();
        String installDir = AppContainerApi.getInstallDir(app).getAbsolutePath();
        if(!TextUtils.isEmpty(installDir))
            jsonObject.put("installDir", installDir);
        return (Map) JSON.parse(jsonObject.toString());
    }

    /**
     * Releases everything this module registered: it stops the location client, disposes the
     * upload and e-mail subscriptions, and unregisters the message, blog-comment and tab-resume
     * receivers. Failures while unregistering are swallowed, so one failure does not keep the rest
     * from being released.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if(locationClient != null && locationClient.isStarted()){
            locationClient.stop();
        }
        if(uploadResourceFileSubscription != null && !uploadResourceFileSubscription.isDisposed()){
            uploadResourceFileSubscription.dispose();
        }
        // Each receiver is unregistered in its own try block before the list is cleared, so a
        // later registerReceiver starts from an empty list.
        if(receiverOneMsgReceivers != null && !receiverOneMsgReceivers.isEmpty()){
            for(BroadcastReceiver receiver : receiverOneMsgReceivers){
                try {
                    ((BaseActivity) getActivity()).unregisterLocalBroadcastReceiver(receiver);
                }catch (Exception e){}
            }
            receiverOneMsgReceivers.clear();
        }
        try {
            if(receiverSendBlogCommentMsgReceiver != null) {
                ((BaseActivity) getActivity()).unregisterLocalBroadcastReceiver(receiverSendBlogCommentMsgReceiver);
                receiverSendBlogCommentMsgReceiver = null;
            }
        }catch (Exception e){}

        this.unregistTabChangedReceiver();

        if(getEmailUnreadCountSubscription != null && !getEmailUnreadCountSubscription.isDisposed()){
            getEmailUnreadCountSubscription.dispose();
        }
    }

    /**
     * SelectorModel that keeps the raw JS map so the avatar can be loaded from its "icon" URL.
     * Without an icon the ImageView is left untouched.
     */
    protected static class ExtraSelectorModel extends SelectorModel implements ISelectModel, Serializable{
        Map<String, Object> raw;
        public ExtraSelectorModel(Map<String, Object> raw){
            super(raw);
            this.raw = raw;
        }

        @Override
        public void setAvatar(ImageView imageView) {
            String icon = (String)raw.get("icon");
            if(!TextUtils.isEmpty(icon)){
                BGImageLoader.getInstance().displayImage(icon, imageView);
            }
        }
    }
}
