/*
 * Shows the detail page of one bulletin, with the subclass supplying the remote operations and two
 * visibility switches. initDatas runs before the layout is inflated and fills the shared
 * bulletinId and model fields from the intent. load then either renders that model directly or
 * fetches it by id on a worker thread, and setViews fills the views from the model. The option
 * view opens a popup whose resend, delete and pin/unpin actions go through the abstract hooks,
 * with progress dialogs reporting the outcome. Pinning and unpinning flip the model's importance
 * flag once the server call succeeds, and the popup reads that flag to label its toggle.
 */
package com.quaviro.sled.bulletin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LogoLoaderView;
import com.quaviro.sled.view.MyScrollView;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Subclasses provide the fetch, delete, resend and importance calls and decide whether the option
 * view and the watermark show; everything else is shared here.
 */
public abstract class BulletinDetailFragmentAbstract extends CMBaseFragment{

    /**
     * Taken from the "bulletinId" intent extra, but replaced by the passed model's own id whenever
     * a model is supplied.
     */
    protected String bulletinId;
    /**
     * Stays null until it is passed in the intent or fetched by load; load uses null as the signal
     * to fetch remotely, and the popup and context menus read it directly.
     */
    protected BulletinModel model;
    /**
     * Reassigned on every getOptionPopupWindow call, and the popup's click handlers dismiss it
     * through this field, so it always refers to the most recently built popup.
     */
    protected PopupWindow optionPopupWindow;

    protected View backView;
    protected View optionView;
    protected MyScrollView bodyScrollLayout;
    protected BGWatermarkView watermarkView;
    protected LogoLoaderView loaderView;
    protected View contentLayout;
    protected TextView titleView;
    protected TextView nameView;
    protected TextView dateView;
    protected TextView contentView;
    protected ViewGroup picLayout;
    protected ViewGroup resLayout;

    protected abstract void onResendClick();
    /**
     * Runs on a plain worker thread started by load; any exception it throws turns the loader into
     * its RELOAD state instead of rendering.
     */
    protected abstract BulletinModel loadDetailRemote(String bulletinId) throws Exception;
    /**
     * Runs on a worker thread started by delete; returning normally counts as success and any
     * exception shows the failure dialog.
     */
    protected abstract void submitDeleteBulletin(String bulletinId) throws Exception;
    /**
     * Receives the desired new state, which is the negation of the current one; changeImportant
     * reads an optional "msg" entry from the emitted map.
     */
    protected abstract Observable<Map> changeImportantRemote(String bulletinId, boolean importance);
    protected abstract boolean isShowOptionView();
    protected abstract boolean isShowWatermark();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the base view setup, because load and setViews touch
        // loaderView and the content views.
        load();
    }

    /**
     * Fills bulletinId and model from the intent; this must run before load, which decides between
     * a remote fetch and direct rendering based on model.
     */
    protected void initDatas(){
        Intent intent = getIntent();
        bulletinId = intent.getStringExtra("bulletinId");
        model = (BulletinModel)intent.getSerializableExtra("model");
        // When both extras are present, the model's id wins over the separate "bulletinId" extra.
        if(model!=null){
            bulletinId = model.getBulletinId();
        }
        // The locally stored top message record is treated as the source of truth for importance.
        // For example, a serialized model that says not important is switched to important if the
        // record for that id is marked important.
        if (!TextUtils.isEmpty(bulletinId)&&model != null) {
            TopMessageModel topMessageModel = TopMessageModel.getByRefId(bulletinId);
            if(topMessageModel!=null){
                model.setImportance(topMessageModel.isImportant());
            }
        }
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDatas runs before inflation so that model and bulletinId are ready before any view
        // code reads them.
        initDatas();
        return inflater.inflate(R.layout.bulletin_detail_activity, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.backView = this.findViewById(R.id.back_view);
        this.optionView = this.findViewById(R.id.option_view);
        this.bodyScrollLayout = (MyScrollView) this.findViewById(R.id.body_scroll_layout);
        this.watermarkView = (BGWatermarkView) this.findViewById(R.id.watermark_view);
        this.loaderView = (LogoLoaderView) this.findViewById(R.id.loader_view);
        this.contentLayout = this.findViewById(R.id.content_layout);
        this.titleView = (TextView) this.findViewById(R.id.title_view);
        this.nameView = (TextView) this.findViewById(R.id.name_view);
        this.dateView = (TextView) this.findViewById(R.id.date_view);
        this.contentView = (TextView) this.findViewById(R.id.content_view);
        this.picLayout = (ViewGroup) this.findViewById(R.id.pic_layout);
        this.resLayout = (ViewGroup) this.findViewById(R.id.res_layout);

        // The loader is visible while content and options stay hidden; setViews reveals the
        // content and, when allowed, the option view.
        this.loaderView.setVisibility(View.VISIBLE);
        this.contentLayout.setVisibility(View.INVISIBLE);
        this.optionView.setVisibility(View.INVISIBLE);
        TextSizeChangeUtil.changeTextSize(rootView);
        // GONE rather than INVISIBLE, so a hidden watermark takes no layout space.
        watermarkView.setVisibility(isShowWatermark() ? View.VISIBLE: View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Links the watermark to the body scroll view so it can follow the scrolled content.
        watermarkView.attachScrollView(bodyScrollLayout);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindow popupWindow = getOptionPopupWindow();
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    // Positions the popup just under the option view. For example, with a screen y
                    // of 40, a height of 56 and a top padding of 8, the popup's y is 40 + 56 - 8 =
                    // 88, and x is the view's left edge.
                    int[] location = new int[2];
                    //获取在整个屏幕内的绝对坐标
                    optionView.getLocationOnScreen(location);
                    popupWindow.showAtLocation(optionView,
                            Gravity.TOP|Gravity.CENTER_HORIZONTAL, location[0], location[1] + optionView.getHeight() - optionView.getPaddingTop());
                }
            }
        });
        this.loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap in the RELOAD state retries; taps while the loader is still loading
                // are ignored.
                if(loaderView.getStatus()==LoaderView.Status.RELOAD){
                    load();
                }
            }
        });

        this.titleView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Copies the model's title rather than the displayed text, so it needs model to be
                // set by the time a long press happens.
                createContextMenu(menu, model.getTitle());
            }
        });

        this.contentView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                createContextMenu(menu, model.getContent());
            }
        });
    }

    /**
     * Adds a single Copy item that puts the given text on the clipboard for the host activity.
     */
    private void createContextMenu(ContextMenu menu, final String text){
        MenuItem menuItem = menu.add(R.string.copy);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ClipboardManagerUtil.saveToClipboardCore(getActivity(), text);
                return true;
            }
        });
    }

    /**
     * Inflates a new popup each time it is called, so the pin label reflects the model's
     * importance at that moment: "set to top" when not important, "cancel to top" when important.
     */
    protected PopupWindow getOptionPopupWindow(){
        View popupView = inflater.inflate(R.layout.bulletin_detail_operate_popup_view, null);
        View resendView = popupView.findViewById(R.id.resend_view);
        View delView = popupView.findViewById(R.id.del_view);
        View setToTopView = popupView.findViewById(R.id.set_to_top);
        TextView setToTopTextView = (TextView) popupView.findViewById(R.id.tv_set_to_top);
        if (!model.isImportance()) {
            setToTopTextView.setText(UITools.getLocaleTextResource(R.string.set_to_top));
        } else {
            setToTopTextView.setText(UITools.getLocaleTextResource(R.string.cancel_to_top));
        }
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action closes the popup first, so no popup is left open behind the dialog
                // or the next screen.
                optionPopupWindow.dismiss();
                onResendClick();
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionPopupWindow.dismiss();
                new CommonDialog2.Builder(getActivity())
                        .setMessage(getString2(R.string.confirm_delete_announcement))
                        .setPositiveButton(getString2(R.string.ok))
                        .setNegativeButton(getString2(R.string.cancel))
                        .setTitle(getString2(R.string.reminder))
                        .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int which) {
                                // -1 and -2 are the values Android uses for the positive and
                                // negative dialog buttons; only the positive button deletes.
                                switch (which) {
                                    case -1:
                                        // Once the delete succeeds, the success dialog runs this
                                        // action, which closes the host activity.
                                        delete(getActivity(), model.getBulletinId(), new Method.Action() {
                                            @Override
                                            public void invoke() {
                                                getActivity().finish();
                                            }
                                        });
                                        break;
                                    case -2:
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
            }
        });
        setToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionPopupWindow.dismiss();
                // Unpinning asks for confirmation first, while pinning goes straight to the
                // request.
                if (model.isImportance()) {
                    new CommonDialog2.Builder(getActivity())
                            .setMessage(UITools.getLocaleTextResource(R.string.cancellation_permanent_top))
                            .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view, int which) {

                                    // Only the positive button unpins; any other button does
                                    // nothing in this handler.
                                    switch (which) {
                                        case -1:
                                            changeImportant();
                                            break;

                                        default:
                                            break;

                                    }
                                }
                            }).create().show();
                }else{
                    changeImportant();
                }
            }
        });
        // Both overrides only call the superclass methods, so this behaves like a plain
        // PopupWindow.
        this.optionPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT){
            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                super.showAtLocation(parent, gravity, x, y);
            }

            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup or the back key close it.
        this.optionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.optionPopupWindow.setFocusable(true);
        this.optionPopupWindow.setOutsideTouchable(true);
        this.optionPopupWindow.setAnimationStyle(R.style.PopDown_Right);
        return this.optionPopupWindow;
    }
    /**
     * Sends the toggled importance to the subclass call and flips the local flag only when a
     * result arrives, so a failed request leaves model unchanged.
     */
    private void changeImportant() {
        Observable<Map> observable = this.changeImportantRemote(model.getBulletinId(), !model.isImportance());

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // In RxJava the first subscribeOn decides where the source runs, so the request runs on
        // the io scheduler. The later subscribeOn(mainThread) makes the doOnSubscribe step run on
        // the main thread, where the progress dialog can be shown, and results are delivered on
        // the main thread.
        observable.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        progressDialog.setCancelable(false);
                        String text;
                        // This reads the state before the toggle, so the message describes the
                        // change that is about to happen.
                        if (!model.isImportance()) {
                            text = UITools.getLocaleTextResource(R.string.set_to_top_ing);
                        } else {
                            text = UITools.getLocaleTextResource(R.string.cancel_to_top_ing);
                        }
                        progressDialog.setMessage(text);
                        progressDialog.show();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Map map) {
                        LogPrint.debug("");
                        // A non-empty server "msg" takes priority over the local success text.
                        String msg = (String) map.get("msg");
                        String text;
                        if (!TextUtils.isEmpty(msg)) {
                            text = msg;
                        } else if (!model.isImportance()) {
                            text = UITools.getLocaleTextResource(R.string.set_to_top_end);
                        } else {
                            text = UITools.getLocaleTextResource(R.string.cancel_to_top_end);
                        }
                        // The flip comes after choosing the text, so the text describes the old
                        // state's transition. For example, a bulletin that was not important gets
                        // the "set to top end" message and then becomes important.
                        model.setImportance(!model.isImportance());
                        progressDialog.success(text, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                        String defaultMessage;
                        // The flag is still unflipped here, so the failure text matches the
                        // attempted action: setup failed when pinning, cancel failed when
                        // unpinning.
                        if (!model.isImportance()) {
                            defaultMessage = UITools.getLocaleTextResource(R.string.setup_failed);
                        } else {
                            defaultMessage = UITools.getLocaleTextResource(R.string.cancel_fail);
                        }
                        progressDialog.error(CustomException.formatMessage(e, defaultMessage), null);
                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }
                });


    }

    /**
     * With a model already present it renders right away; otherwise it shows the loading state,
     * fetches on a new thread, marks the bulletin read, and posts the result back to the UI
     * thread.
     */
    protected void load(){
        if(model == null){
            this.loaderView.setStatus(LoaderView.Status.LOADING);
            new Thread() {
                // Records the fetch failure on the thread object so the UI runnable can choose
                // between the retry state and rendering.
                protected Exception ex;
                @Override
                public void run() {
                    try {
                        model = loadDetailRemote(bulletinId);
                        setReaded();
                    }catch (Exception e){
                        e.printStackTrace();
                        this.ex = e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ex != null) {
                                // The loader shows the exception's formatted message, or the
                                // load-failed text, and returns to RELOAD so a tap retries.
                                loaderView.setStatus(LoaderView.Status.RELOAD, CustomException.formatMessage(ex, getString2(R.string.load_failed_please_click_retry)));
                            }else{
                                setViews();
                            }
                        }
                    });
                }
            }.start();
        }else{
            setViews();
        }
    }

    /**
     * Any exception while filling the views is caught and reported with a long toast, so a bad
     * model never crashes the page.
     */
    protected void setViews(){
        try {

            // Marks the bulletin read on every render, including when the model came from the
            // intent without a remote fetch.
            setReaded();
            this.loaderView.setVisibility(View.INVISIBLE);
            this.contentLayout.setVisibility(View.VISIBLE);
            if(isShowOptionView())
                this.optionView.setVisibility(View.VISIBLE);
            String name;
            // Only null falls back to the unknown label; an empty name is shown as it is.
            if(model.getCreatedName()==null)
                name = getString2(R.string.unknown);
            else
                name = model.getCreatedName();
            this.titleView.setText(model.getTitle());
            this.nameView.setText(name);
            this.dateView.setText(DateUtil.displayTimeNew(model.getCreatedDate()));
            this.contentView.setText(model.getContent());
            // The same resource list feeds both the picture layout and the resource layout.
            BulletinListItemViewAbstract.setPics(getActivity2(), this.picLayout, model.getResourceList(), Integer.MAX_VALUE);
            BulletinListItemViewAbstract.setResources(getActivity2(), this.resLayout, model.getResourceList());
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity2(), getString2(R.string.render_interface_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works only when a top message record exists for bulletinId: it clears duplicate records,
     * saves the read flag, and broadcasts ACTION_BULLETIN_READED with the id locally. The local
     * variable shadows the model field.
     */
    protected void setReaded(){
        TopMessageModel model = TopMessageModel.getByRefId(bulletinId);
        if (model != null) {
            TopMessageModel.clearDuplicateModel(bulletinId);
            model.setReaded(true);
            model.save();
            Intent intent = new Intent(CommonStatic.ACTION_BULLETIN_READED);
            intent.putExtra("id", bulletinId);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }

    /**
     * The progress dialog is shown on the calling thread, and the delete runs on a new thread; the
     * success or error dialog then reports the outcome.
     */
    public void delete(final Context context, final String bulletinId, final Method.Action successAction)
    {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
        dialog.setCancelable(false);
        dialog.show();

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    submitDeleteBulletin(bulletinId);
                    // Change listeners are notified only after a successful delete, before the
                    // success dialog runs successAction.
                    BulletinModel.notifyChange();
                    dialog.success(UITools.getLocaleTextResource(R.string.delete_success), successAction);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // On failure no action is passed, so the page stays open.
                    dialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.delete_fail)), null);
                }
            }
        }.start();
    }

}
