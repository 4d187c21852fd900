/*
 * Wraps blog-service calls in RxJava subscriptions and turns each DataResult2 reply into plain
 * callbacks. Each method checks its input and the network first, calls BlogServiceV1.Instance,
 * picks the threads, and then sends a successful reply to the success action and anything else to
 * the fail action. Blog details are re-serialized through Gson into a typed BlogModelV1 that also
 * keeps the raw JSON string. deleteBlogTop reports progress through a ProgressDialog, and
 * getSettingBlogLabel also stores a per-user flag in SharedPrefManager before calling back.
 */
package com.quaviro.sled.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.DataResult2Exception;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BlogServiceV1Business {
    /**
     * Loads one blog with comment, forward and praise paging sizes and gives no handle back, so
     * the request cannot be cancelled. When syncExec is true no schedulers are added here, so the
     * threads used are whatever the service observable uses. Otherwise the request runs on the io
     * scheduler and callbacks arrive on the main thread.
     */
    public static void getBlogDetail(String blogId, boolean syncExec, final Method.Action1<BlogModelV1> successAction, final Method.Action1<String> failAction) {
        // A null or empty id sends a fixed message to failAction and no request is made.
        if (TextUtils.isEmpty(blogId)) {
            if(failAction != null)
                failAction.invoke("blogId is null!");
            return;
        }
        // When offline, failAction gets the localized network-problem text and the method returns
        // before building the observable.
        if(!NetworkUtil.networkIsAvailable(BaseApplication.Instance) && failAction != null){
            failAction.invoke(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
            return;
        }
        Observable<DataResult2> observable = BlogServiceV1.Instance.getBlogDetail(blogId, MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE, MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE, MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE);
        if(!syncExec)
            observable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        observable.subscribe(new Observer<DataResult2>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DataResult2 dataResult) {
                // A reply whose isSuccess is false sends the server message, which may be null, to
                // failAction.
                if (dataResult.isSuccess()) {
                    if(successAction != null) {
                        // getData on the raw DataResult2 is written back to JSON and parsed again
                        // so that the model gets typed fields. The same JSON string is then stored
                        // on the model with setRawJsonStr.
                        String rawJson = new Gson().toJson(dataResult.getData());
                        BlogModelV1 model = new Gson().fromJson(rawJson, BlogModelV1.class);
                        model.setRawJsonStr(rawJson);
                        successAction.invoke(model);
                    }
                } else {
                    String msg = dataResult.getMessage();
                    if (failAction != null)
                        failAction.invoke(msg);
                }
            }

            @Override
            public void onError(Throwable t) {
                LogPrint.debug("");
                if(failAction != null) {
                    // The throwable and its own message are both handed to
                    // CustomException.formatMessage, which builds the text given to the caller.
                    failAction.invoke(CustomException.formatMessage(t, t.getMessage()));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Like getBlogDetail, but it always subscribes on io, observes on the main thread, and returns
     * the DisposableObserver so the caller can dispose it. It returns null in the two early-exit
     * cases. The Boolean in failAction is true only for a 400 DataResult2Exception; the success
     * action gets the model, its hot comments and its ordinary comments.
     */
    public static Disposable getBlogDetailV2(String blogId, final Method.Action3<BlogModelV1, List<BlogCommentV2Model>, List<BlogCommentV2Model>> successAction, final Method.Action2<Boolean, String> failAction) {
        // An empty id reports false with a null message instead of a text.
        if (TextUtils.isEmpty(blogId)) {
            if(failAction != null)
                failAction.invoke(false, null);
            return null;
        }
        if(!NetworkUtil.networkIsAvailable(BaseApplication.Instance) && failAction != null){
            failAction.invoke(false, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
            return null;
        }
        Observable<DataResult2> observable = BlogServiceV1.Instance.getBlogDetailV2(blogId, MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE, MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE, MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE)
                .subscribeOn(Schedulers.io());
        DisposableObserver<DataResult2> subscription = new DisposableObserver<DataResult2>() {

            @Override
            public void onComplete() {
                LogPrint.debug("");
            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug("");
                // A DataResult2Exception reaches failAction only when its DataResult carries code
                // 400, and then with true. Any other throwable gives false with the localized
                // load_failed text. A DataResult2Exception with a different code, or with no
                // DataResult, triggers no callback.
                if (e instanceof DataResult2Exception) {
                    DataResult2Exception de = (DataResult2Exception) e;
                    if (de.getDataResult() != null) {
                        if (de.getDataResult().getCode() == 400 && failAction != null) {
                            failAction.invoke(true, CustomException.formatMessage(e, e.getMessage()));
                        }
                    }
                } else {
                    if (failAction != null) {
                        failAction.invoke(false, UITools.getLocaleTextResource(R.string.load_failed));
                    }
                }
            }

            @Override
            public void onNext(DataResult2 dataResult) {
                LogPrint.debug("");
                // A null reply counts as a failure with a null message, the same shape as the
                // empty-id case.
                if (dataResult == null) {
                    if (failAction != null) {
                        failAction.invoke(false, null);
                    }
                    return;
                }
                if (!dataResult.isSuccess()) {
                    String msg = dataResult.getMessage();
                    if (failAction != null) {
                        failAction.invoke(false, msg);
                    }
                    return;
                }
                if (successAction != null) {
                    String rawJson = new Gson().toJson(dataResult.getData());
                    // The anonymous TypeToken keeps the generic argument, so Gson fills the
                    // comment lists with BlogCommentV2Model items instead of untyped maps.
                    BlogModelV1<BlogCommentV2Model> blogModel = new Gson().fromJson(rawJson, new TypeToken<BlogModelV1<BlogCommentV2Model>>(){}.getType());
                    blogModel.setRawJsonStr(rawJson);
                    // Each entry of getHostCommentList is marked with setHotComment(true) before
                    // the callback. The list from getCommentList is passed as parsed, and a null
                    // or empty hot list is passed through unchanged.
                    List<BlogCommentV2Model> hotComments = blogModel.getHostCommentList();
                    if (hotComments != null && !hotComments.isEmpty()) {
                        for (int i = 0; i<hotComments.size(); i++) {
                            hotComments.get(i).setHotComment(true);
                        }
                    }
                    successAction.invoke(blogModel, hotComments, blogModel.getCommentList());
                }
            }
        };
        // Subscribing here starts the request; the same observer is returned as the Disposable.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(subscription);
		return subscription;
    }
    
    /**
     * Loads one comment in the same way as getBlogDetailV2, but the data is already typed by
     * DataResult2<BlogCommentV2Model>, so there is no Gson round trip. The io and main-thread
     * schedulers are added only when async is true. It returns null for an empty id, or when
     * offline if failAction is set.
     */
    public static Disposable getCommentDetail(String commentId, final boolean async, final Method.Action1<BlogCommentV2Model> successAction, final Method.Action2<Boolean, String> failAction) {
        if (TextUtils.isEmpty(commentId)) {
            if(failAction != null)
                failAction.invoke(false, null);
            return null;
        }
        if(!NetworkUtil.networkIsAvailable(BaseApplication.Instance) && failAction != null){
            failAction.invoke(false, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
            return null;
        }
        Observable<DataResult2<BlogCommentV2Model>> observable = BlogServiceV1.Instance.getCommentDetail(commentId, MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE, MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE, MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE);
        if (async) {
            observable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        DisposableObserver<DataResult2<BlogCommentV2Model>> subscription = new DisposableObserver<DataResult2<BlogCommentV2Model>>() {

            @Override
            public void onComplete() {
                LogPrint.debug("");
            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug("");
                if (failAction != null) {
                    // A 400 DataResult2Exception reports true with the formatted message. Any
                    // other throwable reports false with the message from
                    // CustomException.formatMessage. A DataResult2Exception with another code
                    // produces no callback.
                    if (e instanceof DataResult2Exception) {
                        DataResult2Exception de = (DataResult2Exception) e;
                        if (de.getDataResult() != null) {
                            if (de.getDataResult().getCode() == 400) {
                                failAction.invoke(true, CustomException.formatMessage(e, e.getMessage()));
                            }
                        }
                    } else {
                            failAction.invoke(false, CustomException.formatMessage(e, e.getMessage()));
                    }
                }
            }

            @Override
            public void onNext(DataResult2<BlogCommentV2Model> dataResult) {
                LogPrint.debug("");
                // A reply that is not successful reports false with the server message; otherwise
                // getData is handed over as it is.
                if (!dataResult.isSuccess()) {
                    if (failAction != null) {
                        failAction.invoke(false, dataResult.getMessage());
                    }
                    return;
                }
                if (successAction != null) {
                    successAction.invoke(dataResult.getData());
                }
            }
        };
        // The request starts at subscribe. With async false, callbacks can run before this method
        // returns the observer.
        observable.subscribe(subscription);
        return subscription;
    }

    /**
     * Posts a toast instead of calling action when offline. Otherwise it shows a non-cancelable
     * dialog, removes the top flag on the io scheduler, and reports the outcome both to action
     * (the isSuccess value) and through the dialog's success or error call. A failed request
     * reaches only the dialog, not action.
     */
    public static void deleteBlogTop(Context context, String blogId, final Method.Action1<Boolean> action) {
        if (!NetworkUtil.checkNetwork(context)) {

            String msg = UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry);
            BaseApplication.Instance.postToast(msg, Toast.LENGTH_SHORT);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        BlogServiceV1.Instance.deleteBlogTop(blogId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult2 dataResult) {

                        if(action != null && dataResult != null) action.invoke(dataResult.isSuccess());
                        if (dataResult.isSuccess()) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.setup_success), null);
                        } else {
                            String err = dataResult.getMessage();
                            // An empty server message falls back to the localized setup_failed
                            // text.
                            if (TextUtils.isEmpty(err)) {
                                err = UITools.getLocaleTextResource(R.string.setup_failed);
                            }
                            progressDialog.error(err, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The setup_failed text is passed to formatMessage together with the
                        // throwable to build the dialog message.
                        progressDialog.error(com.quaviro.sled.exception.CustomException.formatMessage(t, UITools.getLocaleTextResource(R.string.setup_failed)), null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the user's blog labels on io and delivers them on the main thread. When the reply is
     * successful, it stores for the logged-in user id whether at least one label exists, then
     * calls action2 with true and the whole result, even when isSuccess is false. A transport
     * error gives false and null.
     */
    public static void getSettingBlogLabel(Context context, final Method.Action2<Boolean, DataResult2<List<DBlogLabelModel>>> action2) {
        BlogServiceV1.Instance.getLabelList2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<List<DBlogLabelModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult2<List<DBlogLabelModel>> dataResult) {
                        // Any exception while saving the flag or inside action2 is caught and
                        // printed, so in that case the caller may get no callback.
                        try {
                            if (dataResult.isSuccess()) {
                                List<DBlogLabelModel> labels = dataResult.getData();
                                if (labels != null && !labels.isEmpty()) {
                                    SharedPrefManager.getInstance(context).saveHasSettingBlogLabel(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true);
                                } else {
                                    SharedPrefManager.getInstance(context).saveHasSettingBlogLabel(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false);
                                }
                            }
                            if (action2 != null) {
                                action2.invoke(true, dataResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogPrint.debug("getLabelList", "dataResult:" );
                        if (action2 != null) {
                            action2.invoke(false, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
