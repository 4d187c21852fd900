/*
 * Shows a paged feed of microblog posts in a RecyclerView, with pull-to-refresh, an end-of-list
 * loader, optional pinned posts and an inline comment bar shown above the soft keyboard or the
 * expression panel. loadData starts a first page and loadDataMore fetches a page on an io thread:
 * it may show a cached page first, then calls loadDataing for the server page and passes the
 * result on the main thread to loadDataAfter and bindView, which rebuild dataList. dataList mixes
 * the head view, blog models, a list of second-level pinned posts and the loader, and the adapter
 * maps each kind to a view type. The loadCount token makes an older load drop its results once a
 * newer one starts.
 */
package com.quaviro.sled.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.link.model.BlogFilterModel;
import com.quaviro.link.model.BlogProjectCategoryModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.BlogNewChecker;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.entity.TopBlogModel;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.http.BlogServiceV1Business;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.sled.util.CompatibleUtil;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.NotifyUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.RichTextInputHelper;
import com.quaviro.sled.util.SharedPreferencesManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.sled.view.BlogHorizontalTopRecyclerView;
import com.quaviro.sled.view.BlogItemView;
import com.quaviro.sled.view.BlogSwipeRefreshLayout;
import com.quaviro.sled.view.BlogTopItemView;
import com.quaviro.sled.view.ChatEditText;
import com.quaviro.sled.view.ExpressionsLayout;
import com.quaviro.sled.view.KeyboardListenFrameLayout;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ScrollTopRefreshView;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.interfaces.IBlogItemAction;
import com.google.common.eventbus.Subscribe;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Fragment behind the blog list; callers pick what to show with setDisplayType or onRefresh, and
 * can change requests and clicks through an OnBlogListFragmentListener.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class BlogListFragment extends CMBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    //是否有顶部置顶列表
    protected boolean hasTopBlog;
    private final static String TAG = "BlogListFragment";
    public static final String LAST_PUBLISH_TIME_KEY = "LastPublish";
    // Optional delegate: its initParams adds request parameters, its loadData can take over
    // loading by returning true, and its canClickItem decides whether rows get a click listener.
    protected OnBlogListFragmentListener onBlogListFragmentListener;
    // Told after every load result reaches the main thread, before loadDataAfter runs.
    protected OnBlogListListener listener;
    // When true, loadDataing saves each first page to the per-user list cache.
    protected boolean enableCache;
    protected BGWatermarkView watermarkView;
    // Chooses the request observable, the cache sub-key (its label id) and some UI rules; while it
    // is null, loadDataMore returns before any request is made.
    protected MicroblogBusiness.DisplayTypeV1 displayTypeV1;
    // A non-null filter adds keyword, date and source parameters to the request and turns off the
    // cached first page.
    protected BlogFilterModel blogFilterModel;
    // Adapter position of the row the comment bar is anchored to; -1 means no anchor, and
    // scrollToFixedPositionView then does nothing.
    protected int fixedPosition = -1;
    // Extra pixels added to the anchor scroll so that a tapped reply line, not the row's bottom,
    // sits just above the input bar.
    protected int fixedPositionOffset = 0;
    protected BlogItemView.OnBlogItemListener onBlogItemListener;
    // Comment being answered; null means the next send is a top-level comment on currBlogModel.
    protected BlogCommentModel replyModel;
    // Post the send button comments on, set by a row click, a comment tap or a reply tap.
    protected BlogModelV1<BlogCommentModel> currBlogModel;
    // Row view refreshed straight after a comment is sent, so the new count shows before the
    // server replies.
    protected BlogItemView currBlogItem;

    // Logged-in user, read when the view is created and again on each send; used for reply checks,
    // praise removal, whosList and the per-user preferences file.
    protected DUserModel authorModel;
    // Optional header row; when set, it is kept at index 0 of dataList by resetDataList.
    protected View headView;

    protected BlogSwipeRefreshLayout refreshView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected KeyboardListenFrameLayout keyboardListenFrameLayout;
    protected LinearLayoutManager layoutManager;
    protected LoaderView loader;
    // Adapter backing list: the head view, BlogModelV1 posts, a List of level-two pinned posts and
    // the loader view as the last entry.
    protected ArrayList<Object> dataList = new ArrayList<Object>();
    // Load token: each loadDataMore call increments it and keeps its own copy, and every stage of
    // that load stops once the two differ, so only the newest load updates the list.
    protected int loadCount = 0;

    // Sent as the request's limit, so each page asks for up to 10 posts.
    protected int pageSize = 10;
    // Page number sent as offset; loadDataing resets it to 1 for a first page and loadDataAfter
    // increments it after each page is bound.
    protected int mPage = 1;
    // Publish time of the last bound post, sent as the cursor; null marks a first-page load, which
    // makes bindView rebuild the list instead of appending.
    protected Long lastQueryTime = null;
    // The current load's subscription; a new loadDataMore disposes it before starting another.
    protected Disposable mSubscription;

    protected View inputLayout;
    protected ChatEditText inputView;
    protected View sendCommentView;
    protected View faceView;
    protected ExpressionsLayout expressionsLayout;
    protected View mGoTopView;

    // Runs one millisecond later through postDelayed, after the keyboard layout change has been
    // delivered. If the keyboard opens with no expression panel, the anchored row is scrolled
    // above the input bar and a visible go-top button is hidden and tagged "hide". If it closes
    // with no panel, the bar is hidden, the anchor cleared, and only a button carrying that tag is
    // shown again, so a button hidden for another reason stays hidden. If the keyboard opens while
    // the panel shows, the keyboard is closed.
    protected KeyboardListenFrameLayout.IOnKeyboardStateChangedListener keyboardStateChangedListener = new KeyboardListenFrameLayout.IOnKeyboardStateChangedListener() {

        @Override
        public void onKeyboardStateChanged(int state) {
            keyboardListenFrameLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // -3: keyboard shown, -2: keyboard hidden
                                if (-3 == state
                                        && !expressionsLayout.isShown()) {

                                    scrollToFixedPositionView();

                                    if (mGoTopView.getVisibility() == View.VISIBLE) {
                                        mGoTopView.setVisibility(View.GONE);
                                        mGoTopView.setTag("hide");
                                    }
                                } else if (-2 == state
                                        && !expressionsLayout.isShown()) {
                                    inputLayout.setVisibility(View.GONE);
                                    setFixedPosition(-1, 0);

                                    if(mGoTopView != null) {
                                        if (mGoTopView.getVisibility() == View.GONE
                                                && mGoTopView.getTag() instanceof String) {
                                            mGoTopView.setVisibility(View.VISIBLE);
                                            mGoTopView.setTag(null);
                                        }
                                    }
                                } else
                                if(-3 == state
                                        && expressionsLayout.isShown()){
                                    InputMethodManager.hideSoftInputFromWindow();
                                }
                            }
                        }
                    , 1);
        }
    };

    // Registers on the blog event bus so deleteModel(JSONObject) gets delete events; onDestroy
    // unregisters. The layout is inflated with no parent and its root, a
    // KeyboardListenFrameLayout, is kept for keyboard callbacks and delayed posts.
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        MicroblogTweetManager.reloadBlogConfig();
        BlogEventBus.getInstance().registerEventBus(this);
        authorModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

        keyboardListenFrameLayout = (KeyboardListenFrameLayout) inflater.inflate(R.layout.blog_list_fragment, null);

        return keyboardListenFrameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the comment paging size before the first load sends it.
        refreshBlogGetCommentCount();
    }

    @Override
    public void onDestroy() {
        BlogEventBus.getInstance().unregisterEventBus(this);
        InputMethodManager.hideSoftInputFromWindow();
        super.onDestroy();
    }

    // Copies the BLOG_COMMENT_NUM system setting into the static paging size that loadDataing
    // sends as commentNum. A missing or empty setting leaves the old size, and a value that does
    // not parse as an integer throws, is caught and printed, and also leaves it.
    private void refreshBlogGetCommentCount(){
        try {
            SystemConfigModel blogCommentNumConfig = SystemConfigModel.getByCode("BLOG_COMMENT_NUM");
            if(blogCommentNumConfig != null) {
                String value = blogCommentNumConfig.getValue();
                if(!TextUtils.isEmpty(value)) {
                    MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE = Integer.parseInt(value);
                }
            }
        } catch (Exception e){e.printStackTrace();}
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a changed watermark setting takes effect when the user
        // returns.
        watermarkView.setVisibility(SystemConfigModel.isShowBlogWatermark() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        refreshView = (BlogSwipeRefreshLayout)findViewById(R.id.refresh_view);
        ViewUtil.initSwipeRefreshLayoutStyle(refreshView);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // The refresh layout is given the RecyclerView as the child it checks for scrolling.
        refreshView.setMyTargetView(recyclerView);
        recyclerView.setVerticalScrollBarEnabled(true);

        mGoTopView = findViewById(R.id.list_top_view);
        inputLayout = findViewById(R.id.llyt_input);
        inputView = (ChatEditText)findViewById(R.id.input_view);
        watermarkView = (BGWatermarkView) findViewById(R.id.watermark_view);
        // At and topic detection in the helper are turned off; this fragment handles a typed "@"
        // itself in its TextWatcher.
        RichTextInputHelper.crateInstance(getBaseActivity())
                .enableAt(false)
                .enableTopic(false)
                .setIgnoreFileTransfer(true)
                .setEditText(inputView);
        sendCommentView = findViewById(R.id.chat_btn_send);
        faceView = findViewById(R.id.chat_btn_face);
        expressionsLayout = (ExpressionsLayout) findViewById(R.id.expressions_layout);
        // The expression panel takes the height of the chat bottom menu dimension.
        int expHeight = (int) getResources2().getDimension(R.dimen.chat_bottom_menu_height);
        expressionsLayout.setExpressionHeight(expHeight);

        // One loader view is reused as the last row of every page. Tapping it retries only in
        // RELOAD status, and the retry calls loadDataMore, so it keeps the current cursor and page
        // rather than starting over.
        loader = new LoaderView(getActivity());
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loader.getStatus() == LoaderView.Status.RELOAD)
                    loadDataMore();
            }
        });
    }

    // Clearing the tag stops the keyboard listener from showing the button again later.
    public void hideGoTopView(){
        if(mGoTopView != null && mGoTopView.getVisibility() == View.VISIBLE){
            mGoTopView.setVisibility(View.GONE);
            mGoTopView.setTag(null);
        }
    }

    // Stores the display type and pinned-post flag, then runs the usual refresh.
    public void onRefresh(MicroblogBusiness.DisplayTypeV1 displayType, boolean hasTopBlog) {
        displayTypeV1 = displayType;
        this.hasTopBlog = hasTopBlog;
        onRefresh();
    }

    @Override
    public void onRefresh(){
        // The delegate hears of the refresh first; the reload is posted so it runs after the
        // current UI event, re-reads the comment paging size and hides the go-top button.
        if (this.onBlogListFragmentListener != null)
            onBlogListFragmentListener.onRefresh();
        mGoTopView.post(new Runnable() {
            @Override
            public void run() {
                refreshBlogGetCommentCount();
                mGoTopView.setVisibility(View.GONE);
                mGoTopView.setTag(null);
                loadData();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        keyboardListenFrameLayout.setOnKeyboardStateChangedListener(keyboardStateChangedListener);
        // Jumps to the first row and reloads the first page.
        mGoTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.getLayoutManager().scrollToPosition(0);
                mGoTopView.setVisibility(View.GONE);
                loadData();
            }
        });
        refreshView.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag closes the comment bar, the expression panel and the keyboard, so typing
                // never continues while the list moves.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LogPrint.debug("RecyclerViewState", "SCROLL_STATE_DRAGGING");
                    inputLayout.setVisibility(View.GONE);
                    expressionsLayout.setVisibility(View.GONE);
                    InputMethodManager.hideSoftInputFromWindow();
                    refreshGoTopView(recyclerView);

                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LogPrint.debug("RecyclerViewState", "SCROLL_STATE_IDLE");
                    refreshGoTopView(recyclerView);

                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    LogPrint.debug("RecyclerViewState", "SCROLL_STATE_SETTLING");
                    refreshGoTopView(recyclerView);
                }
            }

            // Uses the layoutManager field set in setAdapter. The button shows once the last
            // visible adapter position is past 5: with rows 3 to 6 visible it shows, with rows 0
            // to 5 it stays hidden.
            private void refreshGoTopView(RecyclerView recyclerView){
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                LogPrint.debug("RecyclerViewState", "lastItemPosition:" + lastItemPosition);
                if (lastItemPosition > 5) {
                    mGoTopView.setVisibility(View.VISIBLE);
                } else {
                    mGoTopView.setVisibility(View.GONE);
                }
            }
        });
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the keyboard and closes the expression panel, so only
                // one of them holds the bottom area.
                InputMethodManager.showSoftInput(inputView);

                if(expressionsLayout.isShown())
                    expressionsLayout.setVisibility(View.GONE);
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /** 监听@字符 */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires only when the inserted text is exactly "@" and nothing was replaced:
                // typing "@" gives count 1 and before 0, while pasting "a@" gives count 2 and is
                // ignored. The keyboard listener is detached so closing the keyboard to open the
                // contact selector does not collapse the bar through the hidden-keyboard branch;
                // both result paths attach it again 500 ms later.
                if (s.toString().substring(start, start + count).equals("@") && before <= 0) {
                    keyboardListenFrameLayout.setOnKeyboardStateChangedListener(null);
                    InputMethodManager.hideSoftInputFromWindow();
                    BaseActivity activity = (BaseActivity) getActivity();
                    IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                    paramContext.setDataType(1);
                    paramContext.setIgnoreFileTransfer(true);
                    Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(activity,
                            paramContext, null);
                    intent.putExtra("title", UITools.getLocaleTextResource(R.string.choose_at_object));

                    // Handles the contact selector's result; a result other than RESULT_OK only
                    // reattaches the keyboard listener.
                    activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode != Activity.RESULT_OK) {
                                keyboardListenFrameLayout.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        keyboardListenFrameLayout.setOnKeyboardStateChangedListener(keyboardStateChangedListener);
                                    }
                                }, 500);
                                return;
                            }
                            // A DEL key event removes the "@" the user typed, because insertAt
                            // writes its own "@" in front of each token.
                            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            inputView.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                            // One token per selected item, in list order; users are inserted with
                            // type 0 and accounts with type 3.
                            if (data.hasExtra("user")) {
                                ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
                                for (SelectorModel selectorModel : userList) {
                                    insertAt(selectorModel.getId(), selectorModel.getName(), 0);
                                }
                            }
                            if (data.hasExtra("account")) {
                                ArrayList<SelectorModel> accountList = (ArrayList<SelectorModel>) data.getSerializableExtra("account");
                                for (SelectorModel selectorModel : accountList) {
                                    insertAt(selectorModel.getId(), selectorModel.getName(), 3);
                                }
                            }
                            // One-shot layout listener: it removes itself on the first layout
                            // after returning from the selector, then focuses the field and
                            // reopens the keyboard.
                            keyboardListenFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            CompatibleUtil.removeOnGlobalLayoutListener(keyboardListenFrameLayout.getViewTreeObserver(), this);
                                            keyboardListenFrameLayout.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    inputView.requestFocus();
                                                    InputMethodManager.showSoftInput(inputView);
                                                }
                                            }, 1);
                                        }
                                    }
                            );

                            keyboardListenFrameLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    keyboardListenFrameLayout.setOnKeyboardStateChangedListener(keyboardStateChangedListener);
                                }
                            }, 500);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button shows only while the trimmed text is non-empty, so whitespace
                // alone cannot be sent.
                sendCommentView.setVisibility(TextUtils.isEmpty(inputView.getText().toString().trim())
                        ? View.GONE
                        : View.VISIBLE);
            }
        });
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forces the keyboard open and hides the expression panel only if the call reports
                // the keyboard shown; returning false lets the EditText handle the touch normally.
                boolean shown = InputMethodManager.getInputMethodManager().showSoftInput(v, android.view.inputmethod.InputMethodManager.SHOW_FORCED);
                if (shown) {
                    expressionsLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        faceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between panel and keyboard. The 200 ms delay lets the list resize to the
                // panel before scrolling the anchored row above it.
                if (!expressionsLayout.isShown()) {
                    InputMethodManager.hideSoftInputFromWindow();
                    expressionsLayout.setVisibility(View.VISIBLE);
                    inputView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            scrollToFixedPositionView();
                        }
                    }, 200);
                } else {
                    expressionsLayout.setVisibility(View.GONE);
                    inputView.requestFocus();
                    InputMethodManager.showSoftInput(inputView);
                }
            }
        });
        expressionsLayout.setOnFaceClickListener(new ExpressionsLayout.OnFaceClickListener() {
            @Override
            public void faceClick(final String expressions) {
                LogPrint.debug("Face: " + expressions);
                //点击后有可能隐藏了,所以显示出来
                if(inputView.getVisibility() == View.GONE || inputView.getVisibility() == View.INVISIBLE){
                    inputView.setVisibility(View.VISIBLE);
                    inputView.requestFocus();
                }
                // addFace passes its builder to the function below, which redraws each at token
                // before the text is used.
                inputView.addFace(expressions, new Method.Func1<SpannableStringBuilder, SpannableStringBuilder>() {
                    @Override
                    public SpannableStringBuilder invoke(SpannableStringBuilder ssb) {
                        findAt(ssb);
                        return ssb;
                    }

                    // Each LINK_AT_PATTERN match has its first group parsed as JSON, and the whole
                    // match is covered by an image span showing the "name" field. A match whose
                    // group is not valid JSON or has no name is printed and left as plain text.
                    protected void findAt(SpannableStringBuilder ssb) {
                        Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(ssb.toString());
                        while (matcher.find()) {
                            MatchResult result = matcher.toMatchResult();
                            int start = result.start();
                            int end = result.end();
                            String information = null;
                            try {
                                information = result.group(1);
                                JSONObject jsonObject = new JSONObject(information);
                                String userName = jsonObject.getString("name");
                                Drawable drawableName = com.quaviro.sled.util.AtSpan.createAtDrawable(getContext(), userName, 0xff5691bd, inputView.getTextSize());
                                ImageSpan imageSpan = new ImageSpan(drawableName);
                                ssb.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        sendCommentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString().trim();
                // Length is measured by BlogHelper.getBlogTextLength with its flag set to true,
                // and checked against the maximum, then the minimum; a failing check shows a toast
                // and keeps the text for editing.
                if (BlogHelper.getBlogTextLength(content, true) > MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH) {
                    String str = StringUtil.format(getString2(R.string.no_more_than_n_character), MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH + "");
                    Toast.makeText(baseActivity, str, Toast.LENGTH_LONG).show();
                    return;
                } else if (BlogHelper.getBlogTextLength(content, true) < MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH) {
                    String str = StringUtil.format(getString2(R.string.no_less_than_n_character), MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH + "");
                    Toast.makeText(baseActivity, str, Toast.LENGTH_LONG).show();
                    return;
                }
                // The bar, panel, keyboard and anchor are reset before the comment is built, so
                // the UI closes even if the server call later fails.
                inputView.setText("");
                inputLayout.setVisibility(View.GONE);
                setFixedPosition(-1, 0);
                expressionsLayout.setVisibility(View.GONE);
                InputMethodManager.hideSoftInputFromWindow();

                final BlogCommentModel commentModel = new BlogCommentModel();
                // The comment gets a random UUID as its id, and the author is read fresh from the
                // login info.
                commentModel.setCommentId(UUID.randomUUID().toString());
                authorModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                commentModel.setUserId(authorModel.getUserId());
                commentModel.setUserName(authorModel.getName());
                commentModel.setContent(content);
                commentModel.setBlogId(currBlogModel.getBlogId());

                if (replyModel != null) {
                    commentModel.setRepliedUserId(replyModel.getUserId());
                    commentModel.setRepliedUserName(replyModel.getUserName());
                }

                BlogModelV1<BlogCommentModel> operateModel = currBlogModel;
                BlogItemView oprateBlogItem = currBlogItem;
                // Local update before the server call. The comment is appended only when every
                // comment is already held locally (list size at least the count); otherwise only
                // the count rises. With 3 of 5 loaded, the list stays at 3 and the count becomes
                // 6; with 5 of 5, the list grows to 6 and the count becomes 6.
                if (operateModel.getCommentList().size() >= operateModel.getCommentCount()) {
                    operateModel.getCommentList().add(commentModel);
                }
                operateModel.setCommentCount(operateModel.getCommentCount() + 1);
                oprateBlogItem.refreshComment();

                // The server call runs inside BlogHelper.doTask; replyCommentId stays null for a
                // top-level comment, and the receiver callback does nothing.
                BlogHelper.doTask(baseActivity, null, new Method.Func<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        String replyCommentId = replyModel != null ? replyModel.getCommentId() : null;
                        BlogHelper.comment(currBlogModel != null ? currBlogModel.getBlogId() : null, commentModel, replyCommentId, new Method.Action1<String>() {
                            @Override
                            public void invoke(String receiverReplyUserId) {

                            }
                        });
                        return true;
                    }
                }, null);

            }
        });
        // The watermark is linked to the list so it can follow list scrolling.
        watermarkView.attachRecyclerView(recyclerView);
    }


    // Builds the linear layout manager and the adapter; bindView calls it on the first bind, so
    // both are null until data first arrives.
    protected void setAdapter(){
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder = null;

                // View types: 0 head view, 1 normal post, 2 loader, 3 horizontal list of level-two
                // pinned posts, 4 pinned post, and any other type a hidden TextView.
                switch (viewType) {
                    case 0:
                        holder = new RecyclerView.ViewHolder(headView) {
                        };
                        break;
                    case 1:
                        BlogItemView itemView = new BlogItemView(getActivity());
                        holder = new RecyclerView.ViewHolder(itemView) {
                        };
                        break;
                    case 2:
                        holder = new RecyclerView.ViewHolder(loader) {
                        };
                        break;
                    case 3:
                        BlogHorizontalTopRecyclerView blogHorizontalTopRecyclerView = new BlogHorizontalTopRecyclerView(getContext());
                        holder = new RecyclerView.ViewHolder(blogHorizontalTopRecyclerView) {
                        };
                        break;
                    case 4:
                        BlogTopItemView blogTopItemView = new BlogTopItemView(getActivity());
                        holder = new RecyclerView.ViewHolder(blogTopItemView) {
                        };
                        break;
                    default:
                        TextView textView = new TextView(getContext());
                        textView.setVisibility(View.GONE);
                        holder = new RecyclerView.ViewHolder(textView) { };
                }

                // Rows without layout params get full width and wrapping height.
                if(holder.itemView != null && holder.itemView.getLayoutParams() == null){
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
                }

                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int viewType = holder.getItemViewType();
                switch (viewType) {
                    case 0:
                        fixedPosition();
                        break;
                    case 1:
                        // A visible normal row first calls the fixedPosition hook, then falls
                        // through into case 4 because no break follows, so normal and pinned posts
                        // share the binding below.
                        if(holder.itemView.getVisibility() == View.VISIBLE)
                            fixedPosition();
                    case 4:
                        final BlogModelV1 blogModel = (BlogModelV1) dataList.get(position);
                        View view = holder.itemView;
                        // A row view that does not implement IBlogItemAction is hidden instead of
                        // bound.
                        final IBlogItemAction blogItemAction = view instanceof IBlogItemAction ? (IBlogItemAction)view : null;
                        if (null == blogItemAction) {
                            holder.itemView.setVisibility(View.GONE);
                        } else {
                            holder.itemView.setVisibility(View.VISIBLE);
                            blogItemAction.setModel(blogModel);
                            final IBlogItemAction finalBlogItemAction = blogItemAction;
                            if(blogModel != null) {
                                view.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // A deleted post consumes the long press and shows no
                                        // menu.
                                        if(blogModel.isDeleted())
                                            return true;

                                        // The boolean passed to the menu is true when the current
                                        // user wrote the post, or when its account type is 3 and
                                        // the user has a microblog account, and in either case the
                                        // post is not deleted.
                                        MicroblogBusiness.showBlogLongClickOperations(getContext(),
                                                view,
                                                finalBlogItemAction,
                                                (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(blogModel.getAccountId())
                                                    || (blogModel.getAccountType() == 3 && MicroblogOperateApi.getMicroblogAccountByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()) != null
                                                    ))
                                                    &&           !blogModel.isDeleted() ,
                                                blogModel,
                                                new Method.Action2<String, Boolean>() {
                                                    @Override
                                                    public void invoke(String optName, Boolean isSucceed) {
                                                        // The chosen operation is matched by its localized
                                                        // label, and nothing happens unless it succeeded.
                                                        if(getString2(R.string.delete_blog).equals(optName) && isSucceed){
                                                            BlogModelV1 deleteModel = finalBlogItemAction.getModel();
                                                            if(deleteModel != null) {
                                                                deleteModel(deleteModel.getBlogId(), 0);
                                                            }
                                                        } else if(getString2(R.string.cancel_favorite).equals(optName) && isSucceed){
                                                            // Cancelling a favorite clears the flag and forwards
                                                            // the post to onBlogItemListener; without that
                                                            // listener nothing changes locally.
                                                            if(onBlogItemListener != null) {
                                                                blogModel.setFavor(false);
                                                                onBlogItemListener.onFavorBlog(blogModel);
                                                            }
                                                        } else if(getString2(R.string.cancel_the_top).equals(optName) && isSucceed){
                                                            BlogModelV1 deleteModel = finalBlogItemAction.getModel();
                                                            if(deleteModel != null) {
                                                                // Passing the post's level as top means a level of 1
                                                                // removes only the level-one pinned copy with that
                                                                // id; any other level removes by id like a plain
                                                                // delete.
                                                                deleteModel(deleteModel.getBlogId(), deleteModel.getLevel());
                                                            }
                                                        }
                                                    }
                                                });
                                        return true;
                                    }
                                });
                            }
                            // Click listeners are added only when canClickItem allows; a click
                            // records the row's post, and its view if it is a BlogItemView, as the
                            // comment target.
                            if (canClickItem()) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finalBlogItemAction.handleBlogItemClick();
                                        final BlogModelV1 blogModel = finalBlogItemAction.getModel();
                                        currBlogModel = blogModel;
                                        if (view instanceof BlogItemView) {
                                            currBlogItem = (BlogItemView) view;
                                        }
                                    }
                                });
                            }
                            if(view instanceof BlogItemView) {
                                final BlogItemView tempBlogItemView = (BlogItemView) view;
                                tempBlogItemView.setOnBlogItemListener(new BlogItemView.SimpleOnBlogItemListener() {
                                    @Override
                                    public void onPraiseClick() {
                                        final BlogModelV1 blogModel = finalBlogItemAction.getModel();
                                        // The praise flag and row are updated before the request.
                                        // The callback refreshes the row again and sets the flag
                                        // to the requested state, whatever isSuccess holds.
                                        final boolean isPraised = blogModel.isPraise();
                                        if (!isPraised) {
                                            blogModel.setPraise(true);
                                            tempBlogItemView.addParse(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
                                        } else {
                                            blogModel.setPraise(false);
                                            tempBlogItemView.removeParise(authorModel.getUserId());
                                        }
                                        tempBlogItemView.refreshPraise();

                                        BlogHelper.praise(!isPraised, blogModel.getBlogId(), new Method.Action1<Boolean>() {
                                            @Override
                                            public void invoke(Boolean isSuccess) {
                                                tempBlogItemView.refreshPraise();
                                                tempBlogItemView.refreshExtendLayout();
                                                blogModel.setPraise(!isPraised);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onForwardClick() {
                                        BlogHelper.startForwardActivity(baseActivity, tempBlogItemView.getModel());
                                    }

                                    @Override
                                    public void onCommentClick() {

                                        // A cleared replyModel makes the next send a top-level
                                        // comment. The anchor is this row's position at bind time
                                        // with offset 0, so the row's bottom lines up with the
                                        // input bar.
                                        replyModel = null;
                                        currBlogModel = tempBlogItemView.getModel();
                                        currBlogItem = tempBlogItemView;
                                        showInputWithFixedPositioonView();

                                        setFixedPosition(position, 0);
                                    }

                                    @Override
                                    public void onReplyCommentClick(BlogCommentModel model, View view) {
                                        // Tapping one's own comment does nothing.
                                        if (authorModel.getUserId().equals(model.getUserId())) {
                                            return;
                                        }
                                        replyModel = model;
                                        currBlogModel = tempBlogItemView.getModel();
                                        currBlogItem = tempBlogItemView;
                                        showInputWithFixedPositioonView();

                                        int[] itemLocation = new int[2];
                                        view.getLocationInWindow(itemLocation);
                                        int[] locations = new int[2];
                                        tempBlogItemView.getLocationInWindow(locations);
                                        int offset = tempBlogItemView.getHeight() - (itemLocation[1] - locations[1]) - view.getHeight();
                                        setFixedPosition(position, offset);
                                    }

                                    @Override
                                    public void onDeleteClick() {
                                        // Deletes on the server first; the row is removed from the
                                        // list only when the callback reports it deleted.
                                        MicroblogBusiness.deleteBlog(baseActivity, tempBlogItemView.getModel().getBlogId(),
                                                new Method.Action2<Boolean,String>() {
                                                    @Override
                                                    public void invoke(Boolean isDeleted, String optionId) {
                                                        if(isDeleted){
                                                            BlogModelV1 deleteModel = tempBlogItemView.getModel();
                                                            if(deleteModel != null) {
                                                                deleteModel(deleteModel.getBlogId(), 0);
                                                            }
                                                        }
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onShared() {
                                        BlogHelper.shareBlogToChat(getBaseActivity(), tempBlogItemView.getModel());
                                    }

                                    @Override
                                    public void onFavorBlog() {
                                        // In the favorites view a post that is no longer a
                                        // favorite is removed. blogModel is the post bound to this
                                        // row at bind time.
                                        if(blogModel != null && !blogModel.isFavor() && displayTypeV1 == MicroblogBusiness.DisplayTypeV1.FAVOR){
                                            dataList.remove(blogModel);
                                            adapter.notifyDataSetChanged();

                                            // Reloads when nothing is left, or when the only entry
                                            // is a single View such as the head view or the
                                            // loader.
                                            if(dataList.isEmpty()
                                                    || (dataList.size() == 1 && dataList.get(0) instanceof View)){
                                                //没数据时,重新加载
                                                loadData();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onExpandContentView(int status, boolean save4PreStatus) {
                                        // When content collapses (status 0) without saving the
                                        // previous state and the row's top is above the list's
                                        // top, the list scrolls to that row so it stays in view.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                                && status == 0
                                                && !save4PreStatus
                                                && recyclerView.getChildViewHolder(tempBlogItemView).itemView.getY() < 0 ){
                                            int viewPositon = recyclerView.getChildAdapterPosition(tempBlogItemView);
                                            recyclerView.getLayoutManager().scrollToPosition(viewPositon);
                                        }
                                    }

                                    @Override
                                    public void onLabelClick(DBlogLabelModel labelModel) {
                                        if(onBlogItemListener != null){
                                            onBlogItemListener.onLabelClick(labelModel);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case 2:
                        // Binding the loader means the user reached the end of the list. Only in
                        // NORMAL status does it stop the spinner and load the next page, and
                        // loadDataMore sets LOADING at once, so binding again before the page
                        // arrives does not request twice.
                        notifyDataSetChangedFirst();
                        if (loader.getStatus() == LoaderView.Status.NORMAL) {
                            refreshView.setRefreshing(false);
                            refreshView.setEnabled(true);
                            loadDataMore();
                        }
                        break;
                    case 3:
                        // This entry is the list of level-two pinned posts that bindView inserts
                        // as one item.
                        final List<BlogModelV1<BlogCommentModel>> topBlogModels = (List<BlogModelV1<BlogCommentModel>>) dataList.get(position);

                        BlogHorizontalTopRecyclerView topRecyclerView = (BlogHorizontalTopRecyclerView) holder.itemView;
                        topRecyclerView.setCancelTopAction(new Method.Action() {
                            @Override
                            public void invoke() {
                                // Cancelling from the strip removes the whole list entry at once.
                                dataList.remove(topBlogModels);
                                notifyDataSetChanged();
                            }
                        });

                        // An empty list hides the row.
                        if (topBlogModels != null && !topBlogModels.isEmpty()) {
                            holder.itemView.setVisibility(View.VISIBLE);
                        } else{
                            holder.itemView.setVisibility(View.GONE);
                        }

                        topRecyclerView.setData(topBlogModels);
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // The head view and loader are matched by reference, posts by type and the pinned
                // flag, and a List by size: an empty one gets -1.
                if (obj == headView){
                    return 0;
                } else if(obj instanceof BlogModelV1) {
                    BlogModelV1 blogModel = (BlogModelV1) obj;
                    if(blogModel.isTop()){
                        return 4;
                    }
                    return 1;
                } else if (obj == loader)
                    return 2;
                else if (obj instanceof List){
                    List objList = (List) obj;
                    if (objList.size() >= 1){
                        return 3;
                    }else{
                        return -1;
                    }
                } else
                    return -1;
            }
        });
        // Divider decoration built with the adapter and a left padding of 0.
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    // Hook with no body: it runs when the head row or a visible normal row is bound, and after a
    // deletion while row 0 is visible.
    protected void fixedPosition(){

    }

    @Subscribe
    public void deleteModel(JSONObject json){
        // Handles delete events from the blog event bus; both flag keys must be present, and the
        // id is removed like a plain delete. A failure reading the id is printed.
        if(json == null)
            return;

        if(json.has(DELETE_BLOG_EVENT_BUS_FLAG) && json.has(DELETE_BLOG_ID_EVENT_BUS_FLAG)){
            try {
                deleteModel(json.getString(DELETE_BLOG_ID_EVENT_BUS_FLAG), 0);
            } catch (Exception e){e.printStackTrace();}
        }
    }
    public static final String DELETE_BLOG_EVENT_BUS_FLAG = "delete_blog_event_bus_flag";
    public static final String DELETE_BLOG_ID_EVENT_BUS_FLAG = "delete_blog_id_event_bus_flag";

    /**
     * @param deleteModelId 博客id
     * @param top 1：只删置顶
     */
    protected void deleteModel(String deleteModelId, int top){
        // An empty id deletes nothing.
        if(TextUtils.isEmpty(deleteModelId)){
            return;
        }
        BlogModelV1 deleteModel = null;
        if(dataList != null) {
            // With top other than 1 the scan does not stop, so the last post with the id is
            // chosen. With top 1 it takes the first matching post whose level is 1 and skips
            // matches on other levels.
            for (Object obj : dataList) {
                if (obj instanceof BlogModelV1) {
                    if (deleteModelId.equals(((BlogModelV1) obj).getBlogId())){
                        deleteModel = (BlogModelV1) obj;
                        if (top == 1){
                            if(deleteModel.getLevel()!=1){
                                deleteModel = null;
                                continue;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Nothing is removed if the list is computing layout when this runs. Otherwise removal
        // waits 100 ms, the delegate hears of it, and on the next frame the fixedPosition hook
        // runs if row 0 is visible.
        if(!recyclerView.isComputingLayout() && deleteModel != null) {
            final BlogModelV1 finalDeleteModel = deleteModel;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataList.remove(finalDeleteModel);
                    adapter.notifyDataSetChanged();

                    onBlogDeleted();

                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                                fixedPosition();
                            }
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * 重新定义数据刷新
     * */
    public void notifyDataSetChangedFirst(){
        // Only ever makes the loader visible, never hides it.
        int fristPos = layoutManager.findFirstVisibleItemPosition();
        layoutManager.findLastVisibleItemPosition();
        // When the head view is in the list and the first visible row is 0 or 1, the row counted
        // as the top is the head view if it is shown, otherwise the next child. The loader is
        // shown once that row has reached the top of the list and the last child reaches the
        // list's bottom.
        if(headView != null && dataList.contains(headView) && fristPos <= 1){
            // 当前第一条是搜索头部
            boolean isShowHead = headView.getVisibility() == View.VISIBLE;
            int headPos = isShowHead ? 0 : 1;
            View lastView = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            if(lastView != null
                    && (headPos == 0 && headView.getTop() <= 0
                        || headPos == 1 && layoutManager.getChildAt(1).getTop() <= 0)
                    && lastView.getBottom() >= recyclerView.getBottom()
                    && loader.getVisibility() != View.VISIBLE){
                // 当最后一面条数小于屏幕窗口时显示加载
                loader.setVisibility(View.VISIBLE);
            }
        } else if(fristPos >= 1 && loader.getVisibility() != View.VISIBLE){
            // 第一条不是搜索头部，且滚动到最后一条时需要显示加载
            loader.setVisibility(View.VISIBLE);
        }
    }

    // Scrolls the row after the anchor so its top sits one list height plus the offset below the
    // top. With the anchor at 4, offset 0 and a list 1200 px tall, row 5 starts at 1200, so row 4
    // ends at the list's bottom edge above the input bar.
    protected void scrollToFixedPositionView(){
        if(fixedPosition != -1) {
            layoutManager.scrollToPositionWithOffset(fixedPosition + 1, fixedPositionOffset +  recyclerView.getHeight());
        }
    }

    protected void insertAt(String id, String name, int type) {
        try {
            // Braces in the name are replaced with full-width braces, so a name such as "A{b}"
            // becomes "A｛b｝" and the only ASCII braces in the token are those of the JSON object.
            // An empty or null name is left unchanged.
            String userNameStr = TextUtils.isEmpty(name) ? name : name.replace("{", "｛").replace("}", "｝");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", userNameStr);
            jsonObject.put("type", type);

            // The token is "@" plus the JSON with id, name and type, plus a space; findSsb adds
            // the spans and ViewUtil inserts the result into the field. Any failure is printed and
            // inserts nothing.
            SpannableStringBuilder ssb = findSsb("@" + jsonObject.toString() + " ");

            ViewUtil.insertText(inputView, ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder findSsb(String str) {
        // Expressions are parsed first at 0.8 scale, then each at token is covered by an AtSpan
        // showing the JSON name, and each topic range BlogHelper.findTopic reports is given a
        // color span. A token whose JSON cannot be parsed keeps no at span.
        final SpannableStringBuilder ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(
                str,
                0.8f);
        Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(ssb);
        while (matcher.find()) {
            MatchResult result = matcher.toMatchResult();
            int start = result.start();
            int end = result.end();
            String information = null;
            try {
                information = matcher.group(1);
                JSONObject jsonObject = new JSONObject(information);
                String name = jsonObject.getString("name");
                AtSpan span = new AtSpan(name);
                ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BlogHelper.findTopic(ssb.toString(), new Method.Action3<Integer, Integer, String>() {
            @Override
            public void invoke(Integer start, Integer end, String string) {
                ssb.setSpan(new ForegroundColorSpan(0xff576b95),
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        });
        return ssb;
    }
    protected void showInputWithFixedPositioonView() {
        // A reply shows the replied user's name in the hint; a top-level comment also resets the
        // text color.
        if(replyModel != null)
            inputView.setHint(StringUtil.format(getString2(R.string.reply_some_one), replyModel.getUserName()));
        else{
            inputView.setTextColor( getResources2().getColor(R.color.input_view));
            inputView.setHint(UITools.getLocaleTextResource(R.string.input_comment));
        }

        // After 50 ms the panel is closed, the field focused, the bar shown and the keyboard
        // opened, in that order.
        inputView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(expressionsLayout.isShown()){
                    expressionsLayout.setVisibility(View.GONE);
                }
                inputView.requestFocus();
                inputLayout.setVisibility(View.VISIBLE);

                InputMethodManager.showSoftInput(inputView);
            }
        }, 50);
    }

    // Passing -1 clears the anchor; the pair is read by scrollToFixedPositionView.
    protected void setFixedPosition(int position, int offset){
        fixedPosition = position;
        fixedPositionOffset = offset;
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Each back press closes one layer: the comment bar first, then the expression panel, and
        // only then the default handling.
        if (null != inputLayout && View.VISIBLE == inputLayout.getVisibility()) {
            inputLayout.setVisibility(View.GONE);
            return true;
        } else if (null != expressionsLayout && View.VISIBLE == expressionsLayout.getVisibility()) {
            expressionsLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressedIntercept();
    }

    public void setHeadView(View head) {
        // The head view is inserted at index 0 and the adapter is told if it already exists.
        headView = head;
        if(headView != null){
            dataList.add(0, head);
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }



    public void setDisplayType(MicroblogBusiness.DisplayTypeV1 displayType) {
        setDisplayType(displayType, null);
    }

    // Resets the list to just the head view without loading; a load has to be started separately.
    public void setDisplayType(MicroblogBusiness.DisplayTypeV1 displayType, BlogFilterModel blogFilterModel) {
        displayTypeV1 = displayType;
        this.blogFilterModel = blogFilterModel;
        resetDataList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Turns off pull-to-refresh and empties the list, head view and loader included.
    protected void setDisable() {
        if (refreshView != null)
            refreshView.setEnabled(false);
        if(dataList != null) {
            dataList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadData() {
        // A delegate returning true takes over loading; a null rootView means the view is not
        // built yet.
        if (null != onBlogListFragmentListener && onBlogListFragmentListener.loadData()) return;
        if(rootView == null) return;

        // A null cursor makes this a first-page load: the loader gets 140 dp of top padding and
        // stays invisible until the result arrives.
        lastQueryTime = null;
        recyclerView.setEnabled(true);
        refreshView.setRefreshing(true);
        loader.setTopPadding(UnitConverter.dip2px(getActivity(), 140));
        loader.setVisibility(View.INVISIBLE);
        loadDataMore();
    }

    public void loadDataMore() {
        // The token is incremented and the loader set to LOADING even when displayTypeV1 is null
        // and no request follows.
        ++loadCount;

        loader.setStatus(LoaderView.Status.LOADING);
        loadDataBefore();
        final int loadId = loadCount;
        if(displayTypeV1 == null) return;
        //复数请求时关闭以前的请求
        if(mSubscription != null && !mSubscription.isDisposed()){
            mSubscription.dispose();
        }
        mSubscription = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                if (loadId != loadCount)
                    return;
                // The cache is read only for a first page with no filter and when getBlogCount
                // reports no posts. The cached page is bound at once and later replaced, because
                // lastQueryTime is still null when the server page reaches bindView and the list
                // is rebuilt.
                if (getBlogCount() <= 0 && lastQueryTime == null && blogFilterModel == null) {
                    try {
                        final List<BlogModelV1<BlogCommentModel>> tmpData = loadCache();
                        if(tmpData != null && tmpData.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Results are dropped if the user has logged out meanwhile or
                                    // a newer load has started.
                                    if (!ModuleApiManager.getAuthApi().isLogin()) return;
                                    if (loadId != loadCount)
                                        return;
                                    LoadDataResult result = new LoadDataResult();
                                    result.blogModelList = tmpData;
                                    result.levelOneData = loadTop1Cache();
                                    result.levelSecondData = loadTop2Cache();
                                    bindView(result);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                final OObject<Exception> exObject = new OObject<Exception>();
                LoadDataResult tmpLoadDataResult = null;
                try {
                    if (loadId != loadCount)
                        return;
                    // No network is thrown and recorded like any other failure, so it takes the
                    // same error path.
                    if(!NetworkUtil.checkNetwork(baseActivity))
                        throw new RuntimeException();

                    tmpLoadDataResult = loadDataing(loadId);
                } catch (Exception ex) {
                    exObject.set(ex);
                    ex.printStackTrace();
                }
                if (loadId != loadCount)
                    return;

                final LoadDataResult finalResult = tmpLoadDataResult;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ModuleApiManager.getAuthApi().isLogin()) return;
                        if (loadId != loadCount)
                            return;
                        // Toasts show only for a first page: a failure gets the formatted message
                        // with a network fallback, and a success in the ALL view clears the
                        // dynamic notification text. Later-page failures show only on the loader,
                        // through loadDataAfter.
                        if (lastQueryTime == null) {
                            if (exObject.get() != null) {
                                 BaseApplication.Instance.postToast(CustomException.formatMessage(exObject.get(),
                                         getString2(R.string.problem_with_network_please_check_and_retry)), Toast.LENGTH_SHORT);
                            } else{
                                if(displayTypeV1 == MicroblogBusiness.DisplayTypeV1.ALL) {
                                    NotifyUtil.refreshDcDynamicText("");
                                }
                            }
                        }
                        if(listener != null)
                            listener.onLoadDataAfter();
                        loadDataAfter(finalResult, exObject.get());
                    }
                });
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    protected void loadDataBefore(){

    }

    // The delegate's non-empty value wins; otherwise the current user's id is returned.
    protected String whosList(){
        if(onBlogListFragmentListener != null
                && !TextUtils.isEmpty(onBlogListFragmentListener.whosList())){
            return onBlogListFragmentListener.whosList();
        } else{
            return authorModel.getUserId();
        }
    }

    // Runs on the io thread. Builds the request, reads the server reply and on a first page also
    // refreshes the user's blog account, labels and pinned posts.
    protected LoadDataResult loadDataing(final int loadId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        initParams(params);
        params.put("limit", pageSize);
        // A first page resets mPage to 1 and sends offset 1; after it is bound mPage is 2, so the
        // next request sends offset 2 together with the cursor.
        params.put("offset", lastQueryTime == null ? (mPage = 1) : mPage);
        //设置评论、转发、赞的分页值
        params.put("commentNum", String.valueOf(MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE));
        params.put("forwardNum", String.valueOf(MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE));
        params.put("praiseNum", String.valueOf(MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE));
        if (lastQueryTime != null) {
            params.put("cursor", lastQueryTime);
        }
        if(blogFilterModel != null){
            if(!TextUtils.isEmpty(blogFilterModel.getKeyword()))
                params.put("keyword", blogFilterModel.getKeyword());
            if(blogFilterModel.getStartTime() != null)
                params.put("startTime", DateUtil.dateToString(blogFilterModel.getStartTime()));
            if(blogFilterModel.getEndTime() != null)
                params.put("endTime", DateUtil.dateToString(blogFilterModel.getEndTime()));
            // Adds sourceModule only when a category other than ALL is chosen.
            if(blogFilterModel.getProjectCategoryModel() != null && !blogFilterModel.getProjectCategoryModel().equals(BlogProjectCategoryModel.ALL)){
                params.put("sourceModule", blogFilterModel.getProjectCategoryModel().getEntityName());
            }
        }
        if (loadId != loadCount)
            return null;

        // These holders carry the reply or error message out of the anonymous observer so the code
        // after subscribe can check them.
        final AtomicReference<DataResult2<List<BlogModelV1<BlogCommentModel>>>> dataResult= new AtomicReference<DataResult2<List<BlogModelV1<BlogCommentModel>>>>();
        final AtomicReference<String> msg= new AtomicReference<>();

        displayTypeV1.getObservable(params).subscribe(new DisposableObserver<DataResult2<List<JsonObject>>>(){

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                msg.set(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.request_failed_try_again)));
            }

            @Override
            public void onNext(DataResult2<List<JsonObject>> o) {
                DataResult2<List<BlogModelV1<BlogCommentModel>>> blogResult = new DataResult2();
                blogResult.setCode(o.getCode());
                blogResult.setMessage(o.getMessage());
                blogResult.setTotal(o.getTotal());
                List<BlogModelV1<BlogCommentModel>> v1List = BlogHelper.jsonToBlogModel(o.getData());
                blogResult.setData(v1List);
                // A successful reply with no data becomes an empty list, which loadDataAfter
                // treats as no posts rather than as a failure.
                if(blogResult.isSuccess() && blogResult.getData() == null) {
                    blogResult.setData(new ArrayList<BlogModelV1<BlogCommentModel>>());
                }
                dataResult.set(blogResult);
            }
        });
        DataResult2<List<BlogModelV1<BlogCommentModel>>> blogResult = dataResult.get();

        // A failed reply throws a CustomException with the server's message; a reported error
        // throws one with the formatted error text. loadDataAfter shows either message on the
        // loader.
        if (blogResult != null && !blogResult.isSuccess()) {
            throw new CustomException(blogResult.getMessage());
        }
        if (blogResult == null && !TextUtils.isEmpty(msg.get())) {
            throw new CustomException(msg.get());
        }

        LoadDataResult loadDataResult = new LoadDataResult();
        if (lastQueryTime == null) {
            // The user's own blog account is marked as self (setIsSelf 1) and saved.
            BlogHelper.getBlogAccountModel(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(),
                    new Method.Action1<BlogAccountModel>() {
                        @Override
                        public void invoke(BlogAccountModel value) {
                            if(value != null) {
                                value.setIsSelf(1);
                                value.save();
                            }
                        }
                    },null);

            // 刷新账户标签数据
            BlogServiceV1Business.getSettingBlogLabel(getContext(), null);

            // Pinned posts are split by level 1 and 2, stored in the result and written to their
            // caches; a failed reply leaves both unset and errors are only logged.
            if (hasTopBlog) {
                BlogServiceV1.Instance.getTopBlogList()
                        .subscribe(new Consumer<DataResult2<List<TopBlogModel>>>() {
                            @Override
                            public void accept(DataResult2<List<TopBlogModel>> result) throws Exception {
                                if (!result.isSuccess()) {
                                    return;
                                }
                                List<BlogModelV1> top1 = TopBlogModel.getLevel(1, result);
                                List<BlogModelV1> top2 = TopBlogModel.getLevel(2, result);
                                loadDataResult.levelOneData = top1;
                                loadDataResult.levelSecondData = top2;
                                saveTop1Cache(top1);
                                saveTop2Cache(top2);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogPrint.debug("BlogListFragment", "throwable:" + throwable);
                            }
                        });
            }
        }
        final List<BlogModelV1<BlogCommentModel>> data = blogResult.getData();

        // Only first pages are cached, and only when caching is enabled.
        if (lastQueryTime == null && isEnableCache()) {
            saveCache(data);
        }
        loadDataResult.blogModelList = data;
        return loadDataResult;
    }

    protected void initParams(Map<String, Object> params) throws Exception{
        if(onBlogListFragmentListener != null){
            onBlogListFragmentListener.initParams(params);
        }
    }

    protected void gotoSendBlog() {
        if(onBlogListFragmentListener != null && onBlogListFragmentListener.gotoSendBlog()){
            return;
        }
        BlogHelper.startTweetActivity(baseActivity);
    }

    protected Method.Func1<String, Boolean> startCardCheckr() {
        if(onBlogListFragmentListener != null){
            return onBlogListFragmentListener.startCardCheckr();
        }
        return null;
    }

    protected void loadDataAfter(LoadDataResult result, final Exception exception) {
        List<BlogModelV1<BlogCommentModel>> data = result == null ? null : result.blogModelList;

        // An empty first page without an error toasts "no related content" while the fragment is
        // active, except for navigation type 11.
        if(mPage == 1 && (data == null || data.isEmpty()) && isActive && exception == null){
            if(displayTypeV1 != null && displayTypeV1.getNaviType() != 11) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.no_related_content), Toast.LENGTH_SHORT);
            }
        }

        // Null data means a failure: the loader switches to RELOAD with a retry message, or with
        // the CustomException's own message.
        if (data == null) {
            String tmpMsg = getString2(R.string.load_failed_please_click_retry);
            if(exception != null && exception instanceof CustomException)
                tmpMsg = exception.getMessage();
            loader.setStatus(LoaderView.Status.RELOAD, tmpMsg);
        } else {
            // The cursor becomes the publish time of the last newly bound post; if every post was
            // a duplicate the cursor stays as it was, while mPage still increments.
            List<BlogModelV1<BlogCommentModel>> realDataList = bindView(result);
            if (realDataList.size() > 0)
                lastQueryTime = realDataList.get(realDataList.size() - 1).getPublishTime();
            ++mPage;
        }

        // The spinner stops and pull-to-refresh is enabled again on success and on failure.
        refreshView.setRefreshing(false);
        refreshView.setEnabled(true);
    }

    protected boolean isEmpty() {
        // True when dataList holds no posts, even if it holds the head view, loader or pinned-post
        // list.
        for (Object model : dataList) {
            if (model instanceof BlogModelV1)
                return false;
        }
        return true;
    }


    private int getBlogCount() {
        if (dataList == null || dataList.isEmpty()) {
            return 1;
        }
        int count = 0;
        // Counts only BlogModelV1 entries, ignoring the head view, the loader and the pinned-post
        // list.
        for (int i = 0; i < dataList.size(); ++i) {
            if (dataList.get(i) instanceof BlogModelV1)
                ++count;
        }
        return count;
    }

    protected void resetDataList(){
        // Clears the list but keeps the head view, when there is one, at index 0.
        dataList.clear();
        if(headView != null)
            dataList.add(headView);
    }

    protected List<BlogModelV1<BlogCommentModel>> bindView(LoadDataResult result) {
        List<BlogModelV1<BlogCommentModel>> loadedModels = null;
        if(result != null)
            loadedModels = result.blogModelList;
        // A first page rebuilds the list; later pages append.
        if (lastQueryTime == null) {
            resetDataList();
        }
        final List<BlogModelV1<BlogCommentModel>> data = new ArrayList<BlogModelV1<BlogCommentModel>>();
        // Posts already in dataList are skipped by id, so overlapping pages do not show a post
        // twice.
        for (BlogModelV1<BlogCommentModel> blogModel : loadedModels) {
            if (blogModel != null && !checkDuplicate(blogModel.getBlogId())) {
                data.add(blogModel);
            }
        }
        // The newest post's publish time on a first page is stored under LAST_PUBLISH_TIME_KEY in
        // the preferences file named by the user id.
        if(lastQueryTime == null && data.size() > 0){
            BlogModelV1<BlogCommentModel> firstModel = data.get(0);
            CMBaseApplication.Instance.getSharedPreferences(authorModel.getUserId() + "", 0)
                    .edit().putLong(LAST_PUBLISH_TIME_KEY, firstModel.getPublishTime()).commit();
        }



        // The loader is taken out and added back at the end, so it stays the last row.
        dataList.remove(loader);
        // No new posts gives EMPTY with a message if the list has no posts at all, otherwise END.
        if (data.size() == 0) {
            if (isEmpty()) {
                loader.setStatus(LoaderView.Status.EMPTY, getString2(R.string.no_related_content));
            } else {
                loader.setStatus(LoaderView.Status.END);
            }
        } else {
            if(lastQueryTime == null) {
                // Level-one pinned posts go right after the head view, or at 0 without one, since
                // indexOf returns -1. With a head view, two level-one posts and a level-two list:
                // head at 0, pinned at 1 and 2, the list at 3, new posts from 4, loader last.
                int insetIndex = dataList.indexOf(headView) + 1;
                if(result != null && result.levelOneData != null) {
                    dataList.addAll(insetIndex < 0 ? 0 : insetIndex, result.levelOneData);
                }
                if(result != null && result.levelSecondData != null && !result.levelSecondData.isEmpty()){
                    if(result.levelOneData != null && !result.levelOneData.isEmpty()){
                        insetIndex += result.levelOneData.size();
                    }
                    dataList.add(insetIndex, result.levelSecondData);
                }
            }
            dataList.addAll(data);

            if(data.size() <=  0)
                loader.setStatus(LoaderView.Status.END);
            else
                loader.setStatus(LoaderView.Status.NORMAL);
        }

        // The 140 dp top padding is used only when a first page is empty, so the empty message
        // sits lower on screen.
        if(lastQueryTime == null && data.isEmpty()){
            //一开始加载的数据就是空的
            loader.setTopPadding(UnitConverter.dip2px(getActivity(), 140));
        } else{
            loader.setTopPadding(UnitConverter.dip2px(getActivity(), 0));
        }
        // The adapter is created on the first bind.
        if(adapter == null)
            setAdapter();
        dataList.add(loader);
        adapter.notifyDataSetChanged();
        return data;
    }

    protected void onBlogDeleted() {
        if(onBlogListFragmentListener != null){
            onBlogListFragmentListener.onBlogDeleted();
        }
    }

    protected boolean checkDuplicate(String blogId) {
        // An empty id never counts as a duplicate, so posts without an id are always added.
        if (TextUtils.isEmpty(blogId))
            return false;
        for (Object obj : dataList) {
            if (obj instanceof BlogModelV1) {
                BlogModelV1 blogModel = (BlogModelV1) obj;
                if (blogId.equals(blogModel.getBlogId()))
                    return true;
            }
        }
        return false;
    }

    protected boolean canClickItem() {
        // A delegate decides; without one every row is clickable.
        if (this.onBlogListFragmentListener != null) return onBlogListFragmentListener.canClickItem();
        return true;
    }

    public void setListener(OnBlogListListener listener){
        this.listener = listener;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    // Pinned and list caches are keyed by a prefix and the user id, with the display type's label
    // id as sub-key, so each user and view keeps its own copy. Nothing is saved while
    // displayTypeV1 is null.
    private void saveTop1Cache(List<BlogModelV1> data){
        if(displayTypeV1 == null) return;
        String displayCacheKey = "blogTop1ListCacheV3_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance,
                displayCacheKey,
                displayTypeV1.getLabelId(),
                data);
    }

    private void saveTop2Cache(List<BlogModelV1> data){
        if(displayTypeV1 == null) return;
        String displayCacheKey = "blogTop2ListCacheV3_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance,
                displayCacheKey,
                displayTypeV1.getLabelId(),
                data);
    }

    // Returns null when no display type is set or reading fails; bindView treats a null pinned
    // list as none.
    protected List<BlogModelV1> loadTop1Cache() {
        try {
            if(displayTypeV1 == null) return null;
            String displayCacheKey = "blogTop1ListCacheV3_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            return (List<BlogModelV1>) SharedPreferencesManager.readCompositeObject(BaseApplication.Instance,
                    displayCacheKey,
                    displayTypeV1.getLabelId());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    protected List<BlogModelV1> loadTop2Cache() {
        try {
            if(displayTypeV1 == null) return null;
            String displayCacheKey = "blogTop2ListCacheV3_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            return (List<BlogModelV1>) SharedPreferencesManager.readCompositeObject(BaseApplication.Instance,
                    displayCacheKey,
                    displayTypeV1.getLabelId());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    protected void saveCache(List<BlogModelV1<BlogCommentModel>> data){
        if(displayTypeV1 == null) return;
        String displayCacheKey = "blogListCacheV3_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance,
                displayCacheKey,
                displayTypeV1.getLabelId(),
                data);
    }

    // Returns null when no display type is set or reading fails; loadDataMore then skips the
    // cached page.
    protected List<BlogModelV1<BlogCommentModel>> loadCache() {
        try {
            if(displayTypeV1 == null) return null;
            String displayCacheKey = "blogListCacheV3_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            return (List<BlogModelV1<BlogCommentModel>>) SharedPreferencesManager.readCompositeObject(BaseApplication.Instance,
                    displayCacheKey,
                    displayTypeV1.getLabelId());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    // If new posts exist, the list has rows and no refresh is running, it scrolls to the top and
    // refreshes. Otherwise a first tap scrolls to the top and a tap while already at the top
    // refreshes. Any exception is printed.
    protected void goListTop(){
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                if (recyclerView != null && recyclerView.getChildCount() > 0
                        && refreshView != null && !refreshView.isRefreshing()
                        && BlogNewChecker.getInstance().hasNewest()) {
                    // 有新的博客时滚回顶部并刷新
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.getLayoutManager().scrollToPosition(0);
                            refreshView.setRefreshing(true);
                            onRefresh();
                        }
                    });
                    return;
                }

                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                linearManager.findLastVisibleItemPosition();
                int first = linearManager.findFirstVisibleItemPosition();
                mGoTopView.setVisibility(View.GONE);
                // Position 1 counts as the top when child 0 is missing, hidden or has no height,
                // as with a hidden head view.
                if(first == 1
                        && (recyclerView.getChildAt(0) == null
                        || recyclerView.getChildAt(0).getVisibility() == View.GONE
                        || recyclerView.getChildAt(0).getVisibility() == View.INVISIBLE
                        || recyclerView.getChildAt(0).getHeight() <= 0)){
                    first = 0;
                }
                // Not at the top, or the top row partly scrolled off, means scroll; fully at the
                // top means refresh.
                if (first > 0
                        || recyclerView.getChildAt(first) == null
                        || recyclerView.getChildAt(first).getTop() < 0) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                } else {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(true);
                            onRefresh();
                        }
                    });
                }
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    // One load's output: the page of posts and, from the pinned-post request or cache, level-one
    // posts and the level-two list.
    private static class LoadDataResult {
        List<BlogModelV1<BlogCommentModel>> blogModelList;
        List<BlogModelV1> levelOneData;
        List<BlogModelV1> levelSecondData;
    }

    // At span for tokens inserted through insertAt, drawn at the input field's text size.
    protected class AtSpan extends ImageSpan {


        public AtSpan(String name) {
            super(com.quaviro.sled.util.AtSpan.createAtDrawable(getActivity(), name, inputView.getTextSize()));
        }

    }
    // Callbacks for a host; only onLoadDataAfter is called here, once after each load reaches the
    // main thread.
    public interface OnBlogListListener extends ScrollTopRefreshView.OnScrollTopRefreshListener {

        public void onLoadDataAfter();

        public void onRelease();

        public void onScrollAway(boolean isAway);

        public void onScrollTop(int position);
    }


    // Delegate with default methods: false and null results leave the fragment's own behavior in
    // place, loadData returning true skips the fragment's load, and canClickItem returning false
    // leaves rows without a click listener.
    public static class OnBlogListFragmentListener{
        void initParams(Map<String, Object> params) throws Exception {}

        boolean gotoSendBlog() {return false;}
        
        void onBlogDeleted() {}

        Method.Func1<String, Boolean> startCardCheckr(){return null;}

        String whosList(){ return null;}

        boolean loadData() { return false;}

        void onRefresh(){};

        boolean canClickItem(){return true;};
    }


    public BlogItemView.OnBlogItemListener getOnBlogItemListener() {
        return onBlogItemListener;
    }

    public void setOnBlogItemListener(BlogItemView.OnBlogItemListener onBlogItemListener) {
        this.onBlogItemListener = onBlogItemListener;
    }

    public void setOnBlogListFragmentListener(OnBlogListFragmentListener onBlogListFragmentListener) {
        this.onBlogListFragmentListener = onBlogListFragmentListener;
    }

    public void setHasTopBlog(boolean hasTopBlog) {
        this.hasTopBlog = hasTopBlog;
    }

    // Writes the same hasTopBlog flag as setHasTopBlog, which decides whether first pages request
    // pinned posts.
    public void setHasHeadTipsView(boolean hasTopBlog) {
        this.hasTopBlog = hasTopBlog;
    }


    public MicroblogBusiness.DisplayTypeV1 getDisplayTypeV1() {
        return displayTypeV1;
    }
}
