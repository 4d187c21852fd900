/*
 * Shows one contact's profile card. A model from the intent or the local store is rendered at
 * once, and a copy fetched from the server then replaces it. initWithModel stores the model, makes
 * the card visible, renders it through setViews and watches the model's content URI. Later local
 * changes then re-render the card, or schedule a delayed remote load when the local record is
 * missing. setViews reattaches every click handler and shows or hides the chat, favorite, friend,
 * extend-field, extension and menu sections from friendship, company, visibility and compile-time
 * flags. Friend removal and group creation do their network work off the main thread and report
 * through a progress dialog.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.business.ContactsPermissionUtil;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.UsersBlacklistHelper;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.TextFormItemModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.IContactPermissionControlApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ImageBroswer;
import com.quaviro.sled.view.MyScrollView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;
import com.quaviro.sled.view.extend.itemview.GotoItemView;
import com.quaviro.sled.view.extend.itemview.IItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.dom4j.Element;
import org.json.JSONObject;

public class ContactUserCardFragment extends CMBaseFragment{
    private static final String TAG = "ContactUserCardFragment";

    /**
     * The extra is read only in onCreateView2. When it is true, setLoadingViewVisible hides the
     * more-operations button for users who are neither in the same company nor friends.
     */
    protected static final String ENABLE_BLACK_LIST_IN_FRIEND = "enable_black_list_in_friend"; // 是否在好友权限下启用黑名单功能

    protected View backView;
    protected View loadingView;
    protected MyScrollView containerScrollView;
    protected BGWatermarkView watermarkView;
    protected View containerLayout;
    protected View userBaseInfoLayout;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView postView;
    protected TextView loginIdView;
    protected TextView orgView;
    protected CheckedImageView favoriteView;
    protected View chatView;
    protected TextView chatTv;
    protected View moreOperationsView;
    protected View approveFriendLayout;
    protected View cancelFriendLayout;
    protected View applyFriendLayout;
    protected View applyFriendReceiveLayout;
    protected TextView applyFriendReceiveContentView;
    protected TextView attentionTv;
    protected ViewGroup extendFieldsLayout;
    protected ViewGroup extensionLayout;
    protected ViewGroup menuLayout;
    protected View managerFriendLayout;
    protected View createGroupLayout;
    protected View searchMessageLayout;
    protected View viewMessageResourceLayout;
    protected ImageBroswer imageViewer;
    /**
     * Set in getUserModelFromIntent, either from the passed model or from the "userId" extra. It
     * is used for the remote fetch, the blacklist lookup, the blog-permission intent and for
     * hiding the more button on one's own card.
     */
    protected String userId;
    /**
     * Stays null until initWithModel runs. setViews, initExtendsView, initListeners2 and most
     * click handlers dereference it, so none of them may run before a model is shown. It is
     * replaced by the remote result, by the content observer and by the re-fetch after friend
     * removal.
     */
    protected DUserModel userModel;
    /**
     * Pending friend request for this user, read from the local store in initWithModel. When its
     * isReceiver is true, setViews shows the approve button and the request text instead of apply
     * or remove.
     */
    protected ApplyFriendUserModel applyFriendUserModel;
    protected View userCardSearchLayout;
    /**
     * True while a friendRemove call is in flight. During that window the content observer skips
     * re-rendering whenever a pending request exists, leaving the refresh to the success callback
     * of removeFriend.
     */
    protected boolean isRemovingFriend = false;
    protected View addChatBackgroundView;  //设置聊天对话界面背景
    protected SetChatBackgroundHelper setChatBackgroundHelper;
    protected ProgressDialog progressDialog;

    protected boolean enableBlacklistInFriend = false;
    /**
     * Starts from the "isShowChatButton" extra, which defaults to true. onNext narrows it to
     * friends or visible users. Because it is only ever ANDed, once it is false it stays false for
     * this fragment.
     */
    boolean isShowChatButton;
    /**
     * Drives both the create-group row and the chat-background row in initViews. It defaults to
     * false when the extra is absent.
     */
    boolean isAllowCreateGroup;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        isShowChatButton = intent.getBooleanExtra("isShowChatButton", true);
        isAllowCreateGroup = intent.getBooleanExtra("isAllowCreateGroup", false);
        // A missing extra leaves blacklist-in-friend mode off.
        enableBlacklistInFriend = intent.hasExtra(ENABLE_BLACK_LIST_IN_FRIEND) && intent.getBooleanExtra(ENABLE_BLACK_LIST_IN_FRIEND, false);
        return inflater.inflate(R.layout.contact_user_card_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A passed or cached model is rendered immediately so the card is not blank, and the
        // server copy is still requested to refresh it. With no local copy the container stays
        // INVISIBLE until onNext calls initWithModel.
        DUserModel model = getUserModelFromIntent();
        if (model == null) {
            loadUserModelFromRemote();
        } else {
            initWithModel(model);
            loadUserModelFromRemote();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Prefers a serialized "model" extra. Otherwise it looks the "userId" extra up in the local
     * store, and that lookup can return null. Either way userId ends up set, and the
     * chat-background helper is built for it, so this has to run before anything that reads
     * userId.
     */
    protected DUserModel getUserModelFromIntent() {
        Intent intent = getIntent();
        DUserModel model = (DUserModel) intent.getSerializableExtra("model");
        if (model == null) {
            userId = intent.getStringExtra("userId");
            model = DUserModel.getUserById(userId);
        } else {
            userId = model.getUserId();
        }
        setChatBackgroundHelper=new SetChatBackgroundHelper((CMBaseActivity)getActivity2(),1,userId);

        return model;
    }

    /**
     * Disposes any earlier request first, so only the latest response can update the card. The
     * call runs on the io scheduler and results arrive on the main thread. On error a toast
     * appears only when no model has been shown yet, so a cached card stays on screen without a
     * message.
     */
    protected void loadUserModelFromRemote() {
        setLoadingViewVisible(View.VISIBLE);
        if(mSubscription != null && !mSubscription.isDisposed()){
            mSubscription.dispose();
        }
        ContactService.getUserById(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DUserModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The handle is kept so that the next call, such as the delayed reload posted by
                // the content observer, can cancel this request.
                mSubscription=d;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if(userModel == null) {
                    String msg = CustomException.formatMessage(e,
                            getString2(R.string.load_failed));
                    BaseApplication.Instance.postToast(msg, Toast.LENGTH_LONG);
                }
                setLoadingViewVisible(View.GONE);
            }

            @Override
            public void onNext(DUserModel model) {

                // oldModel is whatever the card currently shows: the intent copy, the local copy,
                // or null on a first load.
                DUserModel oldModel = userModel;
                // Saves and broadcasts only when a card was already shown and the stored server
                // timestamp is missing or differs. For example, an old date of null leads to a
                // save and a notify, while equal dates lead to no save. notifyChange also reaches
                // this fragment's own observer, which re-reads the record from the store.
                if(oldModel != null && (oldModel.getLastUpdatedDateOnServer() == null
                        || !oldModel.getLastUpdatedDateOnServer().equals(model.getLastUpdatedDateOnServer()))) {
                    model.save();
                    // 通知其它显示该联系人的界面刷新
                    BaseApplication.Instance.getContentResolver().notifyChange(model.createContentProviderUri(), null);
                }

                // Unlike the save above, this also fires on a first load with no old model, so the
                // avatar cache is cleared before the new photo is shown.
                if(oldModel == null || oldModel.getLastUpdatedDateOnServer() == null
                        || !oldModel.getLastUpdatedDateOnServer().equals(model.getLastUpdatedDateOnServer())) {
                    //如果获取到了更新过的用户头像（头像更新时间 updateTime有变动），在更新到头像之前，先去清空掉原有的缓存，然后再显示新的头像
                    updateUserAvatar(model);
                }

                //更新一下DeputyOrgs到本地数据库中
                if(oldModel != null && model != null && !Util.equals(oldModel.getDeputyOrgs(), model.getDeputyOrgs())) {
                    // This saves when the deputy org lists differ, even if the timestamp check
                    // above found nothing new, so the local record gets the new orgs.
                    model.save();
                }
                // For example, with the extra true, a user who is not a friend but is visible
                // keeps the chat button, while one who is neither a friend nor visible loses it.
                isShowChatButton = (isShowChatButton && (model.isFriend() || model.isVisible()));
                // An invisible user still gets a rendered card, and setViews then hides the chat
                // and search rows for them.
                if(!model.isVisible())
                    BaseApplication.Instance.postToast(ContactUserCardFragment.this.getString2(R.string.no_permission_to_view_ta_information), Toast.LENGTH_SHORT);
                // Renders the server model. initWithModel also registers the content observer for
                // this model's URI again.
                initWithModel(model);
            }

            @Override
            public void onComplete() {
                setLoadingViewVisible(View.GONE);
            }
        });
    }
    /**
     * Ties the more-operations button to the loading spinner. While loading (VISIBLE) the button
     * is GONE, and when done (GONE) it is VISIBLE. INVISIBLE is passed through unchanged. Three
     * checks then force the button hidden: the card is one's own; both the blacklist and
     * blog-permission features are compiled off; or friend-only blacklist mode is on and the user
     * is neither in the same company nor a friend.
     */
    private void setLoadingViewVisible(int visibility) {
        loadingView.setVisibility(visibility);

        int moreVisibility = visibility;
        if(visibility == View.VISIBLE){
            moreVisibility = View.GONE;
        }
        if(visibility == View.GONE){
            moreVisibility = View.VISIBLE;
        }
        if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId)){
            moreVisibility = View.GONE;
        }
        if (!ATCompileUtil.ATContact.ENABLE_BLACKLISTING && !ATCompileUtil.ATContact.ENABLE_SETTING_BLOG_VIEW_PERMISSIONS) {
            moreVisibility = View.GONE;
        }
        if(enableBlacklistInFriend && !LoginInfo.isSameCompanyOrIsFriend(userModel, true)) {     // 开启了是好友才开启黑名单功能
            moreVisibility = View.GONE;
        }
        moreOperationsView.setVisibility(moreVisibility);
    }

    /**
     * Removes this user's cached avatar so that setUserPhoto loads a fresh one. The default-pic
     * tag is set only around the setUserPhoto call and cleared right after it, so it affects that
     * single load. A null model is ignored.
     */
    private void updateUserAvatar(DUserModel userModel) {
        if(userModel == null)
            return;

        ContactAvatarManager.getInstance().remove(1, userModel.getUserId());

        photoView.setTag(R.id.contact_avatar_default_pic_id, userModel.getUserId());
        ContactHelper.setUserPhoto(photoView, userModel);
        photoView.setTag(R.id.contact_avatar_default_pic_id, null);
    }

    /**
     * Requires a non-null model. It looks up the pending friend request and makes the container
     * visible, since initViews leaves it INVISIBLE. It then renders through setViews and starts
     * watching the model's URI, non-recursively.
     */
    protected void initWithModel(DUserModel model) {
        this.userModel = model;
        applyFriendUserModel = ApplyFriendUserModel.get(model.getUserId());
        containerLayout.setVisibility(View.VISIBLE);
        setViews();
        registerContentObserver(model.createContentProviderUri(), false, dataChangedContentObserver);
    }

    @Override
    protected void initViews() {
        // The base class setup runs before this fragment binds its own views.
        super.initViews();

        backView = findViewById(R.id.back_view);
        loadingView = findViewById(R.id.loading_view);
        moreOperationsView=findViewById(R.id.user_card_more_view);
        containerLayout = findViewById(R.id.container_layout);
        containerScrollView = (MyScrollView) findViewById(R.id.container_scroll_view);
        watermarkView = (BGWatermarkView) findViewById(R.id.watermark_view);
        userBaseInfoLayout = findViewById(R.id.user_base_info_layout);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        loginIdView = (TextView) findViewById(R.id.login_id_view);
        postView = (TextView) findViewById(R.id.post_view);
        orgView = (TextView) findViewById(R.id.org_view);
        favoriteView = (CheckedImageView) findViewById(R.id.favorite_view);
        createGroupLayout = findViewById(R.id.create_group_layout);
        applyFriendReceiveLayout = findViewById(R.id.apply_friend_receive_layout);
        applyFriendReceiveContentView = (TextView) findViewById(R.id.apply_friend_receive_content_view);
        chatView = findViewById(R.id.chat_view);
        attentionTv = (TextView) findViewById(R.id.attention_tv);
        extendFieldsLayout = (ViewGroup) findViewById(R.id.extend_fields_layout);
        extensionLayout = (ViewGroup) findViewById(R.id.extension_layout);
        menuLayout = (ViewGroup) findViewById(R.id.menu_layout);
        searchMessageLayout = findViewById(R.id.search_message_layout);
        userCardSearchLayout = findViewById(R.id.user_card_search_layout);
        viewMessageResourceLayout = findViewById(R.id.view_message_resource_layout);
        addChatBackgroundView = findViewById(R.id.view_add_chat_background_user_card);

        managerFriendLayout = findViewById(R.id.manager_friend_layout);
        applyFriendLayout = findViewById(R.id.apply_friend_layout);
        cancelFriendLayout = findViewById(R.id.cancel_friend_layout);
        approveFriendLayout = findViewById(R.id.approve_friend_layout);

        // One viewer is created per fragment and reused by the photo click handler.
        imageViewer = new ImageBroswer(getActivity());

        // Kept INVISIBLE until initWithModel has a model to show.
        containerLayout.setVisibility(View.INVISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUserCardFragment.this.finish();
            }
        });
        // The watermark follows a system setting; it is made INVISIBLE rather than GONE when off.
        watermarkView.setVisibility(SystemConfigModel.isShowContactWatermark() ? View.VISIBLE : View.INVISIBLE);
        // The create-group row and the chat-background row share the same intent flag.
        createGroupLayout.setVisibility(isAllowCreateGroup ? View.VISIBLE : View.GONE);
        addChatBackgroundView.setVisibility(isAllowCreateGroup ? View.VISIBLE : View.GONE);

        // The four drawables are background choices for single, top, middle and bottom items,
        // applied to the grouped rows.
        ViewUtil.setItemStyle(new View[] { userBaseInfoLayout, createGroupLayout },
                new int[] { R.drawable.single_item_click_bg2, R.drawable.top_item_click_bg2, R.drawable.middle_item_click_bg2, R.drawable.bottom_item_click_bg2 },
                true);
    }

    /**
     * Builds the configurable menu from the XML node Contact/Menu whose type is "child" and key is
     * "usercard". Without that node the menu area is hidden. Old children are removed first, so
     * every setViews call rebuilds the menu rather than appending to it. The method reads
     * userModel directly and needs a loaded model.
     */
    protected void initExtendsView() {
        menuLayout.removeAllViews();
        Element menuNode = (Element) XmlConfig.getConfig().selectSingleNode("Contact/Menu[@type='child' and @key='usercard']");

        if (menuNode != null) {
            EMenuView menuView = new EMenuView(getActivity());

            // When the card belongs to the logged-in user, whether matched by userId or by the
            // model's id, the BlogCard goto item is retitled with the "my blog card" text.
            menuView.setOnCreateItemView(new Method.Action2<Integer, IItemView>() {
                @Override
                public void invoke(Integer position, IItemView item) {
                    if (item instanceof GotoItemView && ((GotoItemView)item).getTag().equals("OpenBuiltIn->BlogCard")) {
                        if ((ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId) || (userModel != null && ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userModel.getUserId())))) {
                            ((GotoItemView)item).titleView.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.setting_menu_my_blog_card));
                        }
                    }
                }
            });

            // The boolean array matches the key array by index. Both BlogCard and SearchMessage
            // are excluded when microblog is compiled off, when the user is neither in the same
            // company nor a friend, or when the user is not visible.
            menuView.excludeKeys(new boolean[] { !ATCompileUtil.MICROBLOG_ENABLED || !LoginInfo.isSameCompanyOrIsFriend(userModel) || !userModel.isVisible(), !ATCompileUtil.MICROBLOG_ENABLED || !LoginInfo.isSameCompanyOrIsFriend(userModel) || !userModel.isVisible() }, new String[] { "BlogCard", "SearchMessage" });
            menuView.setMenuNode(menuNode);

            // These are the default params handed to menu actions. talkWithType is fixed to "1".
            // Each id or name is set only when it is non-empty, so an action sees an absent key
            // rather than an empty value.
            Properties params = menuView.getDefaultParams();
            params.setProperty("talkWithType", "1");
            if(!TextUtils.isEmpty(userModel.getUserId())) {
                params.setProperty("userId", userModel.getUserId());
                params.setProperty("accountId", userModel.getUserId());
            }
            if(!TextUtils.isEmpty(userModel.getLoginId())) {
                params.setProperty("loginId", userModel.getLoginId());
            }
            if(!TextUtils.isEmpty(userModel.getName())) {
                params.setProperty("userName", userModel.getName());
                params.setProperty("accountName", userModel.getName());
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            menuView.setImageCommonBg();
            menuLayout.addView(menuView, lp);
        }
        // Hidden when no node was found and nothing was added.
        menuLayout.setVisibility(menuLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void initListeners2() {
        containerScrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onchange(int l, int t, int oldl, int oldt) {
                // Keeps the background watermark aligned with the scroll offset.
                watermarkView.scroll_XY(l, t);
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an avatar the viewer is not opened at all.
                if (userModel == null || TextUtils.isEmpty(userModel.getAvatar())){
                    return;
                }
                // Opens the viewer with the photo already on screen, so something shows at once.
                // It then swaps in the image loaded from the request URL, built with zero width
                // and height, when that load completes.
                imageViewer.showFromTargetView(photoView);
                Bitmap imageBitmap = GraphicsHelper.view2Bitmap(photoView);
                imageViewer.setBitmap(imageBitmap);

                String photoUrl = ContactAvatarManager.packRequestUrl(1, userModel.getUserId(), 0, 0);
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

        orgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users from another company get no reaction, because the full department path is
                // shown only within the same company.
                if(!LoginInfo.isSameCompany(userModel.getECode())) {
                    return;
                }

                String fullPath = EntityFieldModel.getFullOrganPath(userModel);
                if(TextUtils.isEmpty(fullPath)) {
                    Toast.makeText(getActivity(), ContactUserCardFragment.this.getString2(R.string.department_not_exist), Toast.LENGTH_LONG).show();

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton(ContactUserCardFragment.this.getString2(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(ContactUserCardFragment.this.getString2(R.string.department_full_name))
                            .setMessage(fullPath)
                            .show();
                }
            }
        });

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first and then reads the new state. Going from unchecked to checked
                // calls favoriteUser, and from checked to unchecked calls unFavoriteUser. The icon
                // changes before the call, whatever its outcome.
                favoriteView.setChecked(!favoriteView.isChecked());
                if(favoriteView.isChecked())
                    ContactBusiness.favoriteUser(userModel);
                else
                    ContactBusiness.unFavoriteUser(userModel);
            }
        });
        EmailToModel model=new EmailToModel();
        model.setAddress(userModel.getEmail());
        model.setPersonal(userModel.getName());
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), userModel.getECode(), userModel.getUserId(), userModel.getName(),1);
            }
        });
        applyFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactApplyFriendFragment.class);
                intent.putExtra("model", userModel);
                // requireNonNull throws if the fragment has no base activity at click time.
                startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if(resultCode == Activity.RESULT_OK) {
                        }
                    }
                });
            }
        });

        cancelFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog commonDialog = new CommonDialog(getActivity());
                // The confirm callback ignores its string argument; confirming simply starts
                // removeFriend.
                commonDialog.showCommonDialog(getString2(R.string.remove_friend), getString2(R.string.remove_will_lose_friend), new Method.Action1<String>() {
                    @Override
                    public void invoke(String p) {
                        removeFriend();
                    }
                });
            }
        });

        approveFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the request is accepted, the user is marked as a friend locally. setViews
                // then switches the buttons to remove, and the one-to-one chat opens.
                ModuleApiManager.getContactPermissionControlApi().accessFriend(getActivity(), applyFriendUserModel, new IContactPermissionControlApi.AccessFriendCallback() {
                    @Override
                    public void onSuccess() {
                        userModel.setFriend(true);
                        setViews();
                        ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), userModel.getECode(), userModel.getUserId(), userModel.getName(),1);
                    }
                });
            }
        });

        searchMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(getBaseActivity(), 1, userModel.getUserId(), userModel.getName());
                getBaseActivity().startActivity(intent);
            }
        });

        viewMessageResourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ModuleApiManager.getMsgCenterApi().generaChatResourcesIntent(getContext(), 1, userModel.getUserId());
                getContext().startActivity(intent);
            }
        });

        addChatBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChatBackgroundHelper.openSettingActvity();
            }
        });

        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user and this contact are fixed selections, so their count of two
                // is added to the picker's count when the group limit is checked.
                final ArrayList<String> userFixList = new ArrayList<>();
                userFixList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                userFixList.add(userModel.getUserId());

                IContactApi.SelectorParamContext param = new IContactApi.SelectorParamContext();
                param.setTitle(getString2(R.string.user_card_add_members));
                param.setDataType(1);
                param.setCheckVisible(false);
                param.setSearchScope(1);
                param.setUserFixSelectedList(userFixList);

                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(
                        getActivity(),
                        param,
                        new IContactApi.OnMulitSelectedListener() {
                            // The limit is checked only for an item that is not yet checked. For
                            // example, with MAX_GROUP_USER_COUNT 10 and a count of 8, 2 + 8 = 10
                            // reaches the limit: groupSizeMaxPass toasts and returns false, so
                            // this returns true. For an already checked item it returns false.
                            // Reflector reads "isChecked" from data by name, so data must carry
                            // that field.
                            public boolean onSelectBefore(int count, Object data) {
                                Object selected = Reflector.get(data, "isChecked");
                                if(selected.equals(false)) {
                                    return !groupSizeMaxPass(userFixList.size() + count);
                                }
                                return false;
                            }

                            // Hands the picker activity to createGroup so it can close it after
                            // the group is created.
                            public boolean onSelected(Activity activity, IContactApi.MulitSelectedResultContext result) {
                                createGroup(activity, result);
                                return true;
                            }
                        }
                );
                startActivity(intent);
            }
        });

        moreOperationsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is not shown before a model is loaded.
                if (userModel == null) {
                    return;
                }
                // The option list depends on compile flags, so the chosen entry is matched back by
                // its localized text, not by position.
                final List<String> options = new ArrayList<>();
                if (ATCompileUtil.ATContact.ENABLE_SETTING_BLOG_VIEW_PERMISSIONS) {
                    options.add(UITools.getLocaleTextResource(R.string.set_blog_view_permissions));
                }
                if (ATCompileUtil.ATContact.ENABLE_BLACKLISTING) {
                    // The local blacklist decides whether the sheet offers removal or addition.
                    if (DUsersBlackListModel.isInBlackList(userId)) {
                        // 已经在黑名单就可选移出
                        options.add(UITools.getLocaleTextResource(R.string.remove_out_the_blacklist));
                    } else {
                        options.add(UITools.getLocaleTextResource(R.string.add_to_the_blacklist));
                    }
                }

                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.show(options.toArray(new String[options.size()]), new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer p) {
                        actionSheet.hide();
                        // Every option needs the network, so the check runs before any branch and
                        // only a toast is shown when offline.
                        if (!NetworkUtil.checkNetwork(getContext())) {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);
                            return;
                        }
                        String option = options.get(p);
                        if (UITools.getLocaleTextResource(R.string.set_blog_view_permissions).equals(option)) {
                            startActivity(ModuleApiManager.getMicroblogApi().makeSetBlogViewPermissionsIntent(getContext(), userId));
                        } else if (UITools.getLocaleTextResource(R.string.remove_out_the_blacklist).equals(option)) {
                            UsersBlacklistHelper.setBlacklistAndSyncData(getContext(), userModel, false, null);
                        } else if (UITools.getLocaleTextResource(R.string.add_to_the_blacklist).equals(option)) {
                            UsersBlacklistHelper.setBlacklistAndSyncData(getContext(), userModel, true, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a non-cancellable progress dialog and removes the friend on the server. Inside flatMap
     * it then re-fetches the user, saves it, and drops the local pending request before passing
     * the result on. errorSetting holds an error from that re-fetch, and when one is set the chain
     * emits it instead of the result. The work runs on io and the callbacks run on the main
     * thread. An exception while setting up is only printed.
     */
    protected void removeFriend() {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.being_remove_friend));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // This is set before the request so that saves made during removal do not make the
            // observer re-render with a stale request.
            isRemovingFriend = true;
            ContactService.Instance.friendRemove(userModel.getUserId())
                    .flatMap(new Function<DataResult<Object>, ObservableSource<DataResult<Object>>>() {
                        @Override
                        public ObservableSource<DataResult<Object>> apply(DataResult<Object> result) {
                            OObject<Throwable> errorSetting = new OObject<>();
                            ContactService.getUserById(userModel.getUserId()).subscribe(new Consumer<DUserModel>() {
                                @Override
                                public void accept(DUserModel model) {
                                    // The refreshed server model replaces the shown one and is
                                    // persisted, which also decides the friend buttons on the next
                                    // render.
                                    userModel = model;
                                    userModel.save();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    errorSetting.set(throwable);
                                }
                            });
                            if(errorSetting.get() == null) {
                                if(applyFriendUserModel != null) {
                                    // With the pending request gone locally, the approve branch in
                                    // setViews can no longer be taken.
                                    ApplyFriendUserModel.remove(userModel.getUserId());
                                }
                                return Observable.just(result);
                            } else {
                                return Observable.error(errorSetting.get());
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<Object>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onComplete() {
                    isRemovingFriend = false;
                }

                @Override
                public void onError(Throwable e) {
                    isRemovingFriend = false;
                    // The flag is cleared on both completion and error, so the observer resumes
                    // re-rendering either way.
                    progressDialog.error(CustomException.formatMessage(e, getString2(R.string.remove_fail)), null);
                }

                @Override
                public void onNext(DataResult<Object> result) {
                    // The request is cleared and the card re-rendered only after the success
                    // dialog finishes.
                    progressDialog.success(getString2(R.string.clear_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            applyFriendUserModel = null;
                            setViews();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the whole card from userModel and must run on the main thread with a non-null model.
     * The post and org rows start GONE and are shown only when a matching extension item titled
     * "岗位" or "部门" is configured and its value is non-empty.
     */
    protected void setViews() {
        initListeners2();
        nameView.setText(userModel.getName());

        postView.setVisibility(View.GONE);
        postView.setText(userModel.getPostDescription());
        // Same-company users show their org name; others show getEName.
        String orgDisplayText = "";
        if(LoginInfo.isSameCompany(userModel.getECode())) {
            orgDisplayText = userModel.getOrgName();
        } else {
            orgDisplayText = userModel.getEName();
        }
        orgView.setVisibility(View.GONE);
        orgView.setText(orgDisplayText);

        // The chat and message rows start hidden and are re-shown by the two checks below.
        chatView.setVisibility(View.GONE);
        searchMessageLayout.setVisibility(View.GONE);
        viewMessageResourceLayout.setVisibility(View.GONE);

        if(!ATCompileUtil.MESSAGE_CENTER_ENABLED) {
            userCardSearchLayout.setVisibility(View.GONE);
        }

        // These rows appear for a visible user who is a friend, or who is in the same company when
        // restricted-secret-level chat is off or their secret level is 0. For example, a
        // same-company user with the restriction on and secret level 2 keeps the rows hidden.
        if(userModel.isVisible() && (userModel.isFriend() || (LoginInfo.isSameCompany(userModel.getECode()) && (!SystemConfigModel.isChatByRestrictedSecretlevel() || userModel.getSecretLevel() == 0)))) {
            if(isShowChatButton && ATCompileUtil.MESSAGE_CENTER_ENABLED)
                chatView.setVisibility(View.VISIBLE);
            searchMessageLayout.setVisibility(View.VISIBLE);
            viewMessageResourceLayout.setVisibility(View.VISIBLE);
        }

        // One's own card always gets the rows, whatever visibility and friendship say.
        if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userModel.getUserId())){
            if(isShowChatButton && ATCompileUtil.MESSAGE_CENTER_ENABLED)
                chatView.setVisibility(View.VISIBLE);
            searchMessageLayout.setVisibility(View.VISIBLE);
            viewMessageResourceLayout.setVisibility(View.VISIBLE);
        }
        // Favorites are offered only to same-company users or friends, and the icon reflects the
        // stored marked state.
        if(LoginInfo.isSameCompanyOrIsFriend(userModel)) {
            favoriteView.setVisibility(View.VISIBLE);
            favoriteView.setChecked(userModel.isMarked());
        } else {
            favoriteView.setVisibility(View.GONE);
        }
        ContactHelper.setUserPhoto(photoView, userModel);

        // 设置界面上面各个的显示（申请好友、解除好友，。。。
        String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        applyFriendReceiveLayout.setVisibility(View.GONE);
        // Friend buttons only make sense for someone else, so the whole manage area is hidden on
        // one's own card.
        if(userModel.getUserId().equals(loginUserId)) {      // 自己不显示那些好友按钮
            managerFriendLayout.setVisibility(View.GONE);

        } else {
            if(ATCompileUtil.MESSAGE_CENTER_ENABLED) {
                managerFriendLayout.setVisibility(View.VISIBLE);
            } else {
                managerFriendLayout.setVisibility(View.GONE);
            }
            // The three buttons use INVISIBLE rather than GONE, so each keeps its space in the
            // layout while only one shows. Friend status takes precedence over a pending request.
            if(userModel.isFriend()) {
                applyFriendLayout.setVisibility(View.INVISIBLE);
                cancelFriendLayout.setVisibility(View.VISIBLE);
                approveFriendLayout.setVisibility(View.INVISIBLE);

            } else if(applyFriendUserModel != null && applyFriendUserModel.isReceiver()) {
                applyFriendLayout.setVisibility(View.INVISIBLE);
                cancelFriendLayout.setVisibility(View.INVISIBLE);
                approveFriendLayout.setVisibility(View.VISIBLE);
                applyFriendReceiveLayout.setVisibility(View.VISIBLE);
                applyFriendReceiveContentView.setText(applyFriendUserModel.getContent());

            } else {
                applyFriendLayout.setVisibility(View.VISIBLE);
                cancelFriendLayout.setVisibility(View.INVISIBLE);
                approveFriendLayout.setVisibility(View.INVISIBLE);

            }
        }

        initExtendFieldsLayout();

        // Cleared first because setViews runs repeatedly.
        extensionLayout.removeAllViews();
        // Each compile-time item maps "text" to the label and "actionParam" to the discovery
        // action.
        if(ATCompileUtil.ATContact.USERCARD_ITEMS.size() > 0){
            for(HashMap<String,String> item :ATCompileUtil.ATContact.USERCARD_ITEMS){
                final String actionParam=item.get("actionParam");
                String text= item.get("text");
                View itemView=  inflater.inflate(R.layout.item_extension,null);
                TextView textView =itemView.findViewById(R.id.text_view);
                textView.setText(text);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Failures from the action are printed and otherwise ignored, so one
                            // bad item does not affect the card.
                            ModuleApiManager.getDiscoveryApi().invoke(ContactUserCardFragment.this.getActivity(),actionParam,null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                extensionLayout.addView(itemView);
                // The label text is compared literally, so renaming the configured item changes
                // whether the post row can show.
                if("岗位".equals(text) && !TextUtils.isEmpty(userModel.getPostDescription())){
                    postView.setVisibility(View.VISIBLE);
                }
                if("部门".equals(text) && !TextUtils.isEmpty(orgDisplayText)){
                    orgView.setVisibility(View.VISIBLE);
                }
            }
        }
        ViewUtil.setItemStyle(extensionLayout,ViewUtil.BG_RES2);
        // Hidden when no compile-time items exist.
        extensionLayout.setVisibility(extensionLayout.getChildCount() != 0 ? View.VISIBLE : View.GONE);
        initExtendsView();
        setLoginIdText();
    }

    /**
     * Builds one read-only row per extend field of the user entity. Without org contact permission
     * only the fullOrg field is kept. Values come from the model's flattened JSON, keyed by form
     * item name. Any exception stops the loop and leaves the rows added so far.
     */
    protected void initExtendFieldsLayout() {
        try {
            extendFieldsLayout.removeAllViews();
            final ContactsPermissionUtil contactsPermissionUtil = new ContactsPermissionUtil();
            boolean isHaveOrgContactPermission = contactsPermissionUtil.isHavePersonPermission(userModel.getOrgId(), userModel.getUserId(), userModel.isFriend());
            Log.i(TAG, "#setViews isHaveOrgContactPermission = " + isHaveOrgContactPermission);
            JSONObject values = userModel.flatProperties();
            View.OnClickListener arrowClickListener;
            for(EntityFieldModel f : DUserModel.getExtendFields()) {
                Log.i(TAG, "#initExtendFieldsLayout name = " + f.getName() + " and displayName = " + f.getDisplayName() + " and entityName = " + f.getEntityName());
                if (!isHaveOrgContactPermission) {  // 如果是其他组织的，就只显示组织扩展字段
                    if (!"fullOrg".equals(f.getName())) {
                        continue;
                    }
                }
                BaseFormItemModel itemModel;
                // The form item class is chosen by field type and created through its no-argument
                // constructor. Unknown types fall back to a plain text item.
                if (BaseFormItemModel.FIELD_TYPE_MAP.containsKey(f.getFieldType())) {
                    itemModel = (BaseFormItemModel) BaseFormItemModel.FIELD_TYPE_MAP.get(f.getFieldType()).getConstructor().newInstance();
                } else {
                    itemModel = new TextFormItemModel();
                }
                itemModel.initWithEntityFieldModel(f);
                itemModel.setting();

                if(values.has(itemModel.getName())) {
                    Object value = values.get(itemModel.getName());
                    itemModel.setValue(value);
                }

                // The trimmed display value decides whether the row is empty and is what gets
                // copied, dialed or mailed.
                String val = itemModel.getDisplayValue().trim();
                View v = inflater.inflate(R.layout.contact_extend_field_item_view, null);
                TextView nameView = (TextView) v.findViewById(R.id.name_view);
                final EditText valueView = (EditText) v.findViewById(R.id.value_view);
                nameView.setText(itemModel.getDisplayName());
                valueView.setEnabled(false);
                // The height of -2 is LayoutParams.WRAP_CONTENT.
                extendFieldsLayout.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, -2);

                ViewUtil.makeReadOnlyTextView(valueView);
                valueView.setText(val);
                // An empty value hides the row, but the fullOrg, fullOrgName and deputyOrgs
                // branches below can show it again with a computed value.
                if(TextUtils.isEmpty(val)) {
                    v.setVisibility(View.GONE);
                }
                // The login id always stays hidden here, since setLoginIdText shows it in the
                // header.
                if ("loginId".equals(f.getName())) {
                    v.setVisibility(View.GONE);
                } else if ("fullOrg".equals(f.getName())) {
                    String path = EntityFieldModel.getFullOrganPath(userModel);
                    if(!TextUtils.isEmpty(path)) {
                        valueView.setText(path);
                        v.setVisibility(View.VISIBLE);
                    }
                } else if ("fullOrgName".equals(f.getName())) {
                    String path = EntityFieldModel.getFullOrgName(userModel);
                    if(!TextUtils.isEmpty(path)) {
                        valueView.setText(path);
                        v.setVisibility(View.VISIBLE);
                    }
                } else if("deputyOrgs".equals(f.getName())) {
                    // Only the pair's text is used. When present, the row becomes clickable, with
                    // an arrow, and opens the deputy org list.
                    Pair<Boolean, String> pair = EntityFieldModel.getDeputyOrgs(userModel);
                    if(pair != null) {
                        valueView.setText(pair.second);
                        valueView.setEnabled(true);
                        v.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.arrow_icon).setVisibility(View.VISIBLE);
                        arrowClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactUserDeputyOrgsFragment.class);
                                intent.putExtra("data", userModel.getDeputyOrgs());
                                startActivity(intent);
                            }
                        };
                        v.setOnClickListener(arrowClickListener);
                        valueView.setOnClickListener(arrowClickListener);
                    } else {
                        valueView.setText("");
                    }
                } else {
                    // Fields with a blank value stay inert; non-blank ones get an interaction
                    // chosen by field type.
                    if(!StringUtil.isNullOrWhiteSpace(itemModel.getDisplayValue())) {

                        if("Telephone".equals(itemModel.getFieldType())){
                            valueView.setFocusable(true);
                            valueView.setEnabled(true);
                            // A phone value containing "***" gets no click listener, so only a
                            // full number can be acted on.
                            if(!val.contains("***")) {
                                valueView.setOnClickListener(ClipboardManagerUtil.createPhoneClicklistener(val, userModel, getBaseActivity()));
                            }

                        }else if ("Email".equals(itemModel.getFieldType())){
                            valueView.setFocusable(true);
                            valueView.setEnabled(true);
                            // An email that does not match EMAIL_PATTERN keeps no click action.
                            if (PatternUtil.EMAIL_PATTERN.matcher(val).matches()){
                                valueView.setOnClickListener(ClipboardManagerUtil.createEmailClicklistener(val,getBaseActivity()));
                                valueView.setOnLongClickListener(null);
                            }
                        } else{
                            // Other field types can be copied with a long press.
                            valueView.setOnLongClickListener(ClipboardManagerUtil.createSaveToClipboardLongClickListener(getBaseActivity(), val, true));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs even after an exception, so the section is hidden when no rows were added.
        extendFieldsLayout.setVisibility(extendFieldsLayout.getChildCount() != 0 ? View.VISIBLE : View.GONE);
        ViewUtil.setItemStyle(extendFieldsLayout,
                new int[] { R.drawable.single_item_click_bg2, R.drawable.top_item_click_bg2, R.drawable.middle_item_click_bg2, R.drawable.bottom_item_click_bg2 });
    }

    /**
     * Removes the logged-in user from the picker result, relying on SelectorModel equality, and
     * requires at least one other pick. It then puts the owner at index 0 and this contact at
     * index 1. Creation runs on a plain thread. On success the picker activity is closed and the
     * group chat opens with the new group's id and name.
     */
    protected void createGroup(Activity activity, IContactApi.MulitSelectedResultContext result) {
        try {
            final DUserModel owner = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            final ArrayList<SelectorModel> selectedList = result.getUserList();
            selectedList.remove(new SelectorModel(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel()));
            // For example, a picker that returned only the logged-in user leaves an empty list and
            // gets the please-select toast.
            if (selectedList.size() == 0) {
                BaseApplication.Instance.postToast(R.string.contact_group_create_please_select, Toast.LENGTH_LONG);
                return;
            }
            selectedList.add(0, new SelectorModel(owner));
            selectedList.add(1, new SelectorModel(userModel));

            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString2(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        final DGroupModel group = ContactBusiness.createGroup(selectedList);
                        progressDialog.success(getString2(R.string.create_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                activity.finish();
                                ModuleApiManager.getMsgCenterApi().goToActivityChat(getBaseActivity(), null, group.getGroupId(), group.getName(),2);
                            }
                        });

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        progressDialog.error(CustomException.formatMessage(ex,
                                getString2(R.string.handle_fail)), null);
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false and toasts when a positive limit is set and count reaches it; a limit of 0 or
     * below means no limit. For example, with a limit of 50, a count of 49 returns true and a
     * count of 50 returns false.
     */
    protected boolean groupSizeMaxPass(int count) {
        if(ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT > 0 && count >= ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT) {
            Toast.makeText(getActivity(), StringUtil.format(getString2(R.string.maximum_number_of_groups), ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wraps a non-empty login id in parentheses, so "abc" becomes "(abc)", and leaves an empty id
     * as is. The header row shows only when the user entity's loginId field exists and is marked
     * visible.
     */
    protected void setLoginIdText(){
        String loginId = userModel.getLoginId();
        if(!TextUtils.isEmpty(loginId)){
            loginId="("+loginId+")";
        }
        loginIdView.setText(loginId);

        EntityFieldModel field = EntityFieldModel.get("user", "loginId");
        loginIdView.setVisibility(field != null && field.isVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * This holds the current remote request and is read and disposed by loadUserModelFromRemote.
     */
    private Disposable mSubscription;

    /**
     * Posted by the content observer as a delayed remote reload. Keeping one instance lets it be
     * removed and posted again.
     */
    Runnable loadUserFromRemoteRunnable = new Runnable() {
        @Override
        public void run() {
            loadUserModelFromRemote();
        }
    };

    /**
     * Runs on uiHandler. It reloads the record from the local store by the current id and
     * re-renders, unless a friend removal is in progress while a request exists. When the record
     * is missing, it schedules a remote load 1000 ms later. Earlier pending posts are removed
     * first, so a burst of changes within that second causes a single reload.
     */
    protected  ContentObserver dataChangedContentObserver = new ContentObserver(BaseApplication.uiHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(userModel==null && userId==null)
                return;
            DUserModel model = DUserModel.getUserById(userModel != null ? userModel.getUserId() : userId);
            if(model != null) {
                // The avatar cache is refreshed when the stored record's server timestamp differs
                // from the shown one, or when the shown model has none.
                if(userModel == null || userModel.getLastUpdatedDateOnServer() == null || !userModel.getLastUpdatedDateOnServer().equals(model.getLastUpdatedDateOnServer())) {
                    updateUserAvatar(userModel);
                }
                userModel = model;
                if(applyFriendUserModel != null && isRemovingFriend)
                    return;
                setViews();
            } else {
                rootView.removeCallbacks(loadUserFromRemoteRunnable);
                rootView.postDelayed(loadUserFromRemoteRunnable, 1000);
            }
        }
    };
}
