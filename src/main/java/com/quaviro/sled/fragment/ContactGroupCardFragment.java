/*
 * Shows the card screen for one chat group: its name, notes, photo and member count, plus the
 * actions open to the current user as owner, admin, member or outsider. The group model comes from
 * the Intent's "model" extra or the local database in initData. If neither has it, loadFromRemote
 * fetches it from the server. setViews then renders whichever model is current. The fields
 * groupModel, groupId, isOwner, isAdmin and isInGroup are shared by the renderer and every click
 * listener, and they are recomputed together whenever the model is replaced. A local broadcast
 * receiver and a content observer are registered in onViewCreated and removed in onDestroy. They
 * re-read the model and re-render after changes made here or elsewhere.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ImageBroswer;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;
import com.quaviro.sled.view.extend.itemview.GotoItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.dom4j.Element;
import org.json.JSONObject;

/**
 * Most listeners and setViews dereference groupModel, so they assume a model has been loaded by
 * the time the user can reach them.
 */
public class ContactGroupCardFragment extends CMBaseFragment {

    protected TextView titleView;

    protected View backView;

    protected View loadingView;

    protected View containerLayout;

    protected ImageView photoView;

    protected TextView userCountTextView;

    protected TextView nameView;

    protected TextView memoView;

    protected AbsoluteLayout removeLayout;

    protected View noDisturbingLayout;

    protected SwitchView1 noDisturbingView;

    protected TextView userCountView;

    protected View diskView;

    protected View memoLayout;

    protected View chatView;

    protected TextView exitView;

    protected TextView joinView;

    /**
     * Key for the content observer and for local reads in updateData. It is taken from the loaded
     * model when there is one, otherwise from the Intent's "groupId" extra.
     */
    protected String groupId;
    /**
     * Null until initData finds a model or loadFromRemote delivers one. setViews needs it
     * non-null.
     */
    protected DGroupModel groupModel;

    protected View infoLayout;

    /**
     * True when the logged-in user's id equals the group's owner id. It decides whether the exit
     * button dissolves the group or only leaves it.
     */
    protected boolean isOwner;

    /**
     * Together with isOwner, this decides whether the management menu item is added and which
     * member-list label is shown.
     */
    protected boolean isAdmin;

    /**
     * Chooses between the join button and the member-only rows (exit, mute switch, message search,
     * resources, chat background).
     */
    protected boolean isInGroup;

    /**
     * 用户数量块
     */
    protected View userCountLayout;

    /**
     * 查找聊天记录按钮
     */
    protected View searchMessageLayout;

    /**
     * 查看图片，文件按钮
     */
    protected View viewMessageResourceLayout;

    /**
     * Read once when the fragment is constructed. Every role check below uses this user's id.
     */
    protected LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();

    /**
     * Created in onViewCreated and used only by the photo click listener to show the enlarged
     * avatar.
     */
    protected ImageBroswer imageViewer;

    protected ProgressDialog progressDialog;

    /**
     * "设置聊天背景"功能实体
     */
    protected SetChatBackgroundHelper setChatBackgroundHelper;

    /**
     * 是否能设置聊天背景
     */
    protected boolean canSetChatBackground;

    /**
     * 设置聊天背景按钮
     */
    protected View addChatBackgroundView;

    /**
     * Inflating with a null root means any layout_* attributes on the layout's root element are
     * not applied.
     */
    @Override
    protected View onCreateView2(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_card_activity, null);
    }

    /**
     * initData must run first so that groupId and groupModel exist before the observer is keyed on
     * groupId and before choosing between a remote load and direct rendering.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        // The receiver hears every single-group change broadcast, including the one the mute
        // switch sends, and filters by group id itself.
        BaseApplication.Instance.registerLocalBroadcastReceiver(dataChangedReceiver, new IntentFilter(DGroupModel.GROUP_SINGLE_CHANGED));
        if(groupId == null && groupModel != null)
            groupId = groupModel.getGroupId();
        // The observer is registered only when an id is known, on that one group row's URI, with
        // descendant notifications off.
        if(!TextUtils.isEmpty(groupId))
            getContentResolver().registerContentObserver(ContentProvider.createDUri(DGroupModel.class, groupId), false, dataChangedObserver);
        imageViewer = new ImageBroswer(getActivity());
        if(groupModel == null){
            loadFromRemote();
        }else{
            setViews();
        }
    }

    /**
     * Reads the id straight from the Intent rather than the field, shows the loading view, fetches
     * on an io thread and handles the result on the main thread.
     */
    protected void loadFromRemote(){
        String groupId = getIntent().getStringExtra("groupId");
        loadingView.setVisibility(View.VISIBLE);
        ContactService.getGroupByGroupId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DGroupModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onNext(DGroupModel groupModel) {
                        // The received model replaces the current one only when there is none, the
                        // current one has no server update date, or the two server dates differ.
                        // For example, a refetch whose server date equals the displayed model's
                        // leaves the screen untouched.
                        DGroupModel old = ContactGroupCardFragment.this.groupModel;
                        if(old == null
                                || old.getLastUpdatedDateOnServer() == null
                                || !old.getLastUpdatedDateOnServer().equals(groupModel.getLastUpdatedDateOnServer())){
                            groupModel.setLastUpdatedDate(new Date(0));
                            ContactGroupCardFragment.this.groupModel = groupModel;
                            isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
                            isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
                            isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
                            // initData creates the helper only when it found a model, so after a
                            // purely remote load it is created here.
                            if(setChatBackgroundHelper == null)
                                setChatBackgroundHelper = new SetChatBackgroundHelper((CMBaseActivity)getActivity2(),2,groupModel.getGroupId());
                            setViews();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error toast appears only when nothing is displayed yet. If a model
                        // is already on screen, the failure is just logged.
                        if(ContactGroupCardFragment.this.groupModel == null) {
                            String msg = CustomException.formatMessage(e, getString2(R.string.load_failed));
                            BaseApplication.Instance.postToast(msg, Toast.LENGTH_LONG);
                        }
                        // The loading view is hidden on both error and completion, so it never
                        // stays visible after the request ends.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is logged so that super.onDestroy still runs. If the
        // receiver unregistration throws, the observer line is skipped.
        try{
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(dataChangedReceiver);
            getContentResolver().unregisterContentObserver(dataChangedObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.title_view);
        backView = findViewById(R.id.back_view);
        loadingView = findViewById(R.id.loading_view);
        containerLayout = findViewById(R.id.container_layout);
        infoLayout = findViewById(R.id.info_layout);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        memoLayout = findViewById(R.id.memo_layout);
        memoView = (TextView) findViewById(R.id.memo_view);
        removeLayout = (AbsoluteLayout) findViewById(R.id.remove_layout);
        noDisturbingLayout = findViewById(R.id.no_disturbing_layout);
        noDisturbingView = (SwitchView1) findViewById(R.id.no_disturbing_view);
        diskView = findViewById(R.id.disk_view);
        chatView = findViewById(R.id.chat_view);
        exitView = (TextView) findViewById(R.id.exit_view);
        joinView = (TextView) findViewById(R.id.join_view);
        userCountLayout = findViewById(R.id.user_count_layout);
        userCountTextView = (TextView) findViewById(R.id.user_count_text_view);
        userCountView = (TextView) findViewById(R.id.user_count_view);
        searchMessageLayout = findViewById(R.id.search_message_layout);
        viewMessageResourceLayout = findViewById(R.id.view_message_resource_layout);
        // The card stays invisible until setViews fills it, so no half-empty card appears during a
        // remote load.
        containerLayout.setVisibility(View.INVISIBLE);
        // The click listener in initListeners sets the switch state itself, and it leaves the
        // switch unchanged when the group forces message receipt.
        noDisturbingView.setAutoForPerformClick(false);
        // 添加聊天背景按钮
        addChatBackgroundView = findViewById(R.id.view_add_chat_background_group_card);
    }

    /**
     * Builds the extension menu from the "groupcard" node of the XML config. It clears the layout
     * first because setViews, and therefore this method, runs again on every data change, which
     * would otherwise stack duplicate menus.
     */
    protected void initExtendsView(){
        ViewGroup menuLayout = (ViewGroup)findViewById(R.id.extension_layout);
        menuLayout.removeAllViews();
        Element node = (Element)XmlConfig.getConfig().selectSingleNode("Contact/Menu[@type='child' and @key='groupcard']");
        if(node != null){
            EMenuView menuView = new EMenuView(getActivity());
            // Each flag is paired by index with the key at the same position in forGroupKeys and
            // passed to excludeKeys. For a non-member, all three flags are true. For a member of a
            // type 3 group, the second flag is true even when the bulletin list is enabled.
            boolean forGroupshowRules[] = new boolean[]{
                                !ATCompileUtil.MICROBLOG_ENABLED || !isInGroup,
                                !isInGroup || !groupModel.isShowBulletinList() || groupModel.getType() == 3,
                                !isInGroup
                        };
                    String forGroupKeys[] = new String[]{"GroupBlogList", "GroupAnnouncementList", "CheckInList"};
            menuView.excludeKeys(forGroupshowRules, forGroupKeys);
            menuView.setMenuNode(node);
            // These parameters go to the configured menu items. talkWithType is "2", the same type
            // value the chat, search and resource calls below pass for a group.
            Properties p = menuView.getDefaultParams();
            p.setProperty("talkWithType", "2");
            p.setProperty("groupId", groupModel.getGroupId());
            p.setProperty("groupName", groupModel.getName());
            // The management entry is added only for owners and admins. Its click passes the
            // groupId field to the management fragment.
            if(isAdmin || isOwner) {
                //群管理
                GotoItemView groupManageItemView = new GotoItemView(getActivity2());
                groupManageItemView.iconView.setImageResource(R.drawable.contact_group_manage);
                groupManageItemView.titleView.setText(R.string.group_management);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                menuView.addView(groupManageItemView, llp);
                ViewUtil.setItemStyle(menuView, ViewUtil.BG_RES);
                groupManageItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), ContactGroupManageFragment.class);
                        intent.putExtra("groupId", groupId);
                        startActivity(intent);
                    }
                });
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 20dp bottom margin, converted to pixels for the current screen density, separates
            // the menu from what follows.
            lp.bottomMargin = UnitConverter.dip2px(getActivity(), 20);
            menuView.setImageCommonBg();
            menuLayout.addView(menuView, lp);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no model or no avatar, nothing is enlarged.
                if(groupModel == null)
                    return;
                if(TextUtils.isEmpty(groupModel.getAvatar()))
                    return;
                // The viewer opens at once with a snapshot of the small photo, and the full-size
                // image replaces it when ImageLoader finishes. If the URL is empty, the snapshot
                // stays.
                imageViewer.showFromTargetView(photoView);
                imageViewer.setBitmap(GraphicsHelper.view2Bitmap(photoView));
                String photoUrl = ContactAvatarManager.packRequestUrl(2, groupModel.getGroupId(), 0, 0);
                if(!TextUtils.isEmpty(photoUrl)) {
                    ImageLoader.getInstance().loadImage(photoUrl, new EmptyImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            imageViewer.setBitmap(loadedImage);
                        }
                    });
                }
            }
        });

        noDisturbingView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // In a group that forces message receipt, the user only gets a toast and the
                // switch keeps its off state.
                if(groupModel.isForceReceive()){
                    Toast.makeText(ContactGroupCardFragment.this.getActivity(), ContactGroupCardFragment.this.getString2(R.string.group_has_disable_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                // The new state is the opposite of the current one. Checked maps to msgReceiveType
                // 1 and unchecked to 0, which setViews reads back as getMsgReceiveType() == 1, so
                // the two mappings must stay in step.
                final boolean isChecked = !noDisturbingView.isChecked();
                noDisturbingView.setChecked(isChecked, true);
                groupModel.setMsgReceiveType(isChecked ? 1 : 0);
                groupModel.save();

                // The matching chat conversation, when one exists, gets the same no-notify flag so
                // the conversation list agrees with the group setting.
                DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(groupModel.getGroupId());
                if(chatConversationModel != null){
                    chatConversationModel.setNoNotify(isChecked);
                    chatConversationModel.save();
                }
                // The broadcast lets this fragment's receiver and other screens re-render from the
                // saved row before the server is contacted.
                DGroupModel.sendGroupChangedBroadcast(groupModel.getGroupId());
                // The server call runs on a plain background thread after the local save. A failed
                // result only posts the server's message as a toast.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            JSONObject p = new JSONObject();
                            p.put("groupId", groupModel.getGroupId());
                            p.put("notifySetting", isChecked ? "1" : "0");
                            JSONObject jsonObject = HttpRequestClient.doRequest("odata/setGroupNotify?$format=json", HttpRequest.HttpType.POST, p, null, 3, null, true);
                            // The reply's "setGroupNotify" string is wrapped in a DataResult.
                            // isS() false means the server refused, and getM() gives the text
                            // shown.
                            DataResult<Object> result = new DataResult<>(jsonObject.getString("setGroupNotify"));
                            if(!result.isS()){
                                CMBaseApplication.Instance.postToast(result.getM(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trailing 2 is the same type value used for group chats in the other
                // message-center calls here.
                ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null, groupModel.getGroupId(), groupModel.getName(), 2);
            }
        });

        userCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member list fragment, which is given only the group id.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactGroupUsersFragment.class);
                intent.putExtra("groupId", groupModel.getGroupId());
                startActivity(intent);
            }
        });

        searchMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(getBaseActivity(), 2, groupModel.getGroupId(), groupModel.getName());
                getBaseActivity().startActivity(intent);
            }
        });

        viewMessageResourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ModuleApiManager.getMsgCenterApi().generaChatResourcesIntent(getContext(), 2, groupModel.getGroupId());
                getContext().startActivity(intent);
            }
        });

        addChatBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setChatBackgroundHelper having been created by initData or by the
                // first remote result.
                setChatBackgroundHelper.openSettingActvity();
            }
        });

        exitView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Owners dissolve the group, and everyone else leaves it. Both paths ask for
                // confirmation first.
                if(isOwner){
                    tryRemoveGroup();
                }else{
                    tryExitGroup();
                }
            }
        });

        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
    }

    /**
     * Prefers the serialized model in the "model" extra and falls back to a local database lookup
     * by the "groupId" extra. It returns false, leaving groupModel null, when neither yields a
     * model, which is how onViewCreated knows to load remotely. canSetChatBackground defaults to
     * false when the extra is absent.
     */
    protected boolean initData() {
        Intent intent = getIntent();
        DGroupModel tmpGroupModel = (DGroupModel)intent.getSerializableExtra("model");
        canSetChatBackground = intent.getBooleanExtra("canSetChatBackground", false);
        if(tmpGroupModel == null){
            groupId = intent.getStringExtra("groupId");
            tmpGroupModel = DGroupModel.getById(groupId);
        }
        if(tmpGroupModel == null)
            return false;
        this.groupModel = tmpGroupModel;
        this.groupId = groupModel.getGroupId();
        // Roles are computed against the logged-in user's id. They are recomputed the same way in
        // updateData and in the remote onNext, and the three places must agree.
        isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
        isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
        setChatBackgroundHelper = new SetChatBackgroundHelper((CMBaseActivity)getActivity2(),2,groupId);
        return true;
    }

    /**
     * Re-reads the group row by groupId and recomputes the roles. It keeps the current model and
     * roles when there is no id or no local row.
     */
    private void updateData() {
        if(TextUtils.isEmpty(groupId))
            return;
        DGroupModel tempGroupModel = DGroupModel.getById(groupId);
        if(tempGroupModel == null)
            return;
        this.groupModel = tempGroupModel;
        isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
        isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
    }

    /**
     * Renders the current groupModel, which must be non-null. It is called after the first load
     * and again after each data change.
     */
    protected void setViews() {
        containerLayout.setVisibility(View.VISIBLE);
        boolean isShowChatButton = true;
        // The chat button is shown unless the Intent explicitly passes false, and it is hidden
        // again below for non-members regardless of the extra.
        if (getIntent() != null && getIntent().hasExtra("isShowChatButton")) {
            isShowChatButton = getIntent().getBooleanExtra("isShowChatButton", true);
        }
        chatView.setVisibility(isShowChatButton ? View.VISIBLE : View.GONE);
        nameView.setText(groupModel.getName());
        if(TextUtils.isEmpty(groupModel.getNotes())) {
            memoLayout.setVisibility(View.GONE);
            findViewById(R.id.description_divider).setVisibility(View.GONE);
        }
        else {
            memoLayout.setVisibility(View.VISIBLE);
            memoView.setText(groupModel.getNotes());
            findViewById(R.id.description_divider).setVisibility(View.VISIBLE);
        }
        ContactHelper.setGroupPhoto(photoView, groupModel);
        photoView.setTag(R.id.contact_avatar_default_pic_id, groupModel.getGroupId());

        // For an admin who is not the owner, the exit text reads "exit group", the member row is
        // hidden and its label becomes "manage group member". A plain member sees the member row
        // with "check group member".
        if(isAdmin || isOwner) {
            if(isOwner)
                exitView.setText(getString2(R.string.remove_group));
            else
                exitView.setText(getString2(R.string.contact_exit_group));
            userCountLayout.setVisibility(View.GONE);
            userCountTextView.setText(getString2(R.string.manage_group_member));
        }else{
            exitView.setText(getString2(R.string.contact_exit_group));
            userCountLayout.setVisibility(View.VISIBLE);
            userCountTextView.setText(getString2(R.string.check_group_member));
        }

        // A forced-receive group always shows the switch off, whatever msgReceiveType holds. The
        // false second argument is used for every state set from data.
        if (groupModel.isForceReceive()){
            noDisturbingView.setChecked(false, false);
        }else{
            noDisturbingView.setChecked(groupModel.getMsgReceiveType() == 1, false);
        }

        // A member sees exit, mute, search and resources. The background button also needs
        // canSetChatBackground. A non-member sees only the join button, with chat and the member
        // row hidden too.
        if(isInGroup){
            joinView.setVisibility(View.GONE);
            exitView.setVisibility(View.VISIBLE);
            noDisturbingLayout.setVisibility(View.VISIBLE);
            searchMessageLayout.setVisibility(View.VISIBLE);
            viewMessageResourceLayout.setVisibility(View.VISIBLE);
            if (canSetChatBackground) {
                addChatBackgroundView.setVisibility(View.VISIBLE);
            }
        }else{
            exitView.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
            noDisturbingLayout.setVisibility(View.GONE);
            joinView.setVisibility(View.VISIBLE);
            searchMessageLayout.setVisibility(View.GONE);
            viewMessageResourceLayout.setVisibility(View.GONE);
            addChatBackgroundView.setVisibility(View.GONE);
            userCountLayout.setVisibility(View.GONE);
        }

        // This block runs after the role block so that, for type 3 groups, it overrides both the
        // exit button and the member label, even for owners.
        if (3 == groupModel.getType()){
            exitView.setVisibility(View.GONE);
            userCountTextView.setText(getString2(R.string.check_group_member));
        }

        ViewUtil.setItemStyle(new View[]{userCountLayout, searchMessageLayout,viewMessageResourceLayout,addChatBackgroundView}, ViewUtil.BG_RES);
        ViewUtil.setItemStyle(new View[]{noDisturbingLayout}, ViewUtil.BG_RES2);
        // The extension menu depends on the roles and the model, so it is rebuilt on every render.
        initExtendsView();

        // The member count is read from the database on an io thread after a 300 ms pause and
        // shown on the main thread. Any exception is only logged, and nothing is emitted.
        Observable.create(new ObservableOnSubscribe<Long>(){
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try{
                    Thread.sleep(300);
                    emitter.onNext(groupModel.getMemberCountFromDb());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Long total) {
                // A count of 0 or less leaves the previous text in place. Otherwise, for example,
                // 12 is formatted into the "people" string.
                if(total > 0){
                    userCountView.setText(StringUtil.format(getString2(R.string.people), total));
                }
            }
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 加入群组
     */
    protected void joinGroup() {
        // The helper gets the activity and group id, with both extra arguments null.
        ContactGroupHelper.joinGroup(getActivity2(), groupModel.getGroupId(), null, null);
    }

    /**
     * 解散群组
     */
    protected void tryRemoveGroup(){
        // Nothing is sent until the user confirms the dialog. Confirming calls removeGroup.
        CommonDialog removeGroupDialog;
        removeGroupDialog = new CommonDialog(getActivity());
        removeGroupDialog.showCommonDialog(getString2(R.string.remove_group),
            getString2(R.string.remove_not_group_msg),
            new Method.Action1<String>() {
                @Override
                public void invoke(String p) {
                    removeGroup();
                }
            });
    }

    /**
     * 解散群组
     */
    protected void removeGroup() {
        // A non-cancelable progress dialog blocks the screen while the DELETE request for the
        // group runs.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String url = String.format("odata/deleteGroup?$format=json&groupId=%s", groupModel.getGroupId());
        new HttpRequestClient.HttpRequestClientAsyncTask(url, HttpRequest.HttpType.DELETE, null){
            @Override
            public void handleSuccess(JSONObject result) {
                super.handleSuccess(result);
                // After the server deletes the group, the local row and its invites are removed,
                // the id is stored as invalid in shared preferences, and a change broadcast goes
                // out before the success dialog closes the screen.
                String groupId = groupModel.getGroupId();
                DGroupModel.delete(groupId);
                GroupInviteModel.deleteByGroupId(groupId);
                SharedPrefManager.getInstance(getActivity().getApplicationContext()).saveInvalidGroupId(groupId);
                DGroupModel.sendGroupChangedBroadcast(groupId);
                progressDialog.success(getString2(R.string.handle_success), new Method.Action() {
                    @Override
                    public void invoke() {
                        progressDialog.dismiss();
                        ContactGroupCardFragment.this.finish();
                    }
                });
            }

            @Override
            public void handleFail(Exception ex) {
                if(ex instanceof HttpRequestClient.HttpRequestClientException){
                    HttpRequestClient.HttpRequestClientException requestClientException = (HttpRequestClient.HttpRequestClientException) ex;
                    // A 404 is handled like success, with a null result, so the local cleanup
                    // still runs when the server no longer has the group.
                    if(requestClientException.httpCode == 404){
                        handleSuccess(null);
                        return;
                    }
                }
                // Any other failure goes to the base handler and then shows the exception message
                // in the progress dialog.
                super.handleFail(ex);
                progressDialog.error(ex.getMessage(), null);
            }
        }.execute();
    }

    /**
     * 退出群组
     */
    protected void tryExitGroup(){
        // Confirmation is required before exitGroup runs.
        CommonDialog removeUserDialog;
        removeUserDialog = new CommonDialog(getActivity());
        removeUserDialog.showCommonDialog(getString2(R.string.contact_exit_group),
            getString2(R.string.exit_will_receive_group_msg),
            new Method.Action1<String>() {
                @Override
                public void invoke(String p) {
                    exitGroup();
                }
            });
    }

    /**
     * 退出群组
     */
    protected void exitGroup() {
        // Removes the current user from the group on a background thread, then deletes the local
        // row and invites, records the id as invalid and notifies the table-level group URI (null
        // id). UI updates are posted back with runOnUiThread.
        try {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        String userId = loginInfo.getUserModel().getUserId();
                        List<String> removeUsers = new ArrayList<>();
                        removeUsers.add(userId);
                        // updateGroup is given no users to add and a list with only the current
                        // user to remove.
                        ContactBusiness.updateGroup(groupModel, null, removeUsers);
                        DGroupModel.delete(groupModel.getGroupId());
                        GroupInviteModel.deleteByGroupId(groupId);
                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).saveInvalidGroupId(groupModel.getGroupId());
                        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(DGroupModel.class, null), null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSuccess();
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(e instanceof HttpRequestClient.HttpRequestClientException){
                                    HttpRequestClient.HttpRequestClientException requestClientException = (HttpRequestClient.HttpRequestClientException) e;
                                    // As in removeGroup, a 404 counts as success. Any other error
                                    // shows its message in the progress dialog.
                                    if(requestClientException.httpCode == 404){
                                        handleSuccess();
                                        return;
                                    }
                                }
                                progressDialog.error(e.getMessage(), null);
                            }
                        });
                    }
                }
                // Shows the success message, and its callback closes the screen.
                protected void handleSuccess(){
                    progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            finish();
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            // This catches exceptions thrown while building or showing the dialog. Errors from the
            // thread are handled inside it.
            e.printStackTrace();
        }
    }

    /**
     * Shared by the content observer. It does nothing while the view is absent (rootView null) or
     * while an ActiveAndroid transaction is open, which avoids reading rows in the middle of a
     * batch of writes.
     */
    protected Method.Action onDataChangedHandler = new Method.Action(){
        @Override
        public void invoke() {
            if(rootView != null && !ActiveAndroid.inTransaction()){
                // updateData keeps the current model when the local database has no row. With no
                // model at all, the views keep their last state.
                updateData();
                if(groupModel != null)
                    setViews();
            }
        }
    };

    /**
     * Callbacks are delivered through the Handler created when the fragment is constructed, then
     * passed to onDataChangedHandler.
     */
    protected ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onDataChangedHandler.invoke();
        }
    };

    protected BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the activity is finishing are ignored.
            if(getActivity2().isFinishing())
                return;
            String groupId = intent.getStringExtra("groupId");
            // Only broadcasts naming the displayed group are handled. Before any model is loaded,
            // every broadcast is ignored.
            if(TextUtils.isEmpty(groupId) || groupModel == null || !groupId.equals(groupModel.getGroupId()))
                return;
            // If the row still exists locally, the screen re-renders from it. If the row was
            // deleted, for example by an exit made on another screen, the group is fetched from
            // the server using the Intent's id.
            if(DGroupModel.isExists(groupId)){
                updateData();
                setViews();
            }else{
                loadFromRemote();
            }
        }
    };
}
