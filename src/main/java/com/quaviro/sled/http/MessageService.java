/*
 * Builds its own Retrofit client against the UAM base URL with 60-second connect and read
 * timeouts, then adds history paging and stick bookkeeping on top of it. getHistoryMsgs turns the
 * blocking page fetch in getHistoryMsgsImpl into an Observable that skips pages holding only
 * messages already stored locally or not visible. Each fetched message is decoded, enriched with
 * the logged-in user's id and may send a read-receipt instruction. addMsgStick and deleteMsgStick
 * change the local DMsgStickModel store first, then fire the server call without acting on its
 * result.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResultWithD2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.Base64Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.extension.RxHelper;

/**
 * 消息管理
 */
public class MessageService {

    /**
     * Set by init from the static block; every static helper below calls through it.
     */
    public static IMessageService Instance;
    static {
        init();
    }
    public static void init(){
        // Builds the OkHttp client explicitly so that these calls get 60-second connect and read
        // timeouts.
        Instance = RetrofitRequestClient.createRetrofitBuilder(ATCompileUtil.UAM_URL)
                .client(CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build())
                .build()
                .create(IMessageService.class);
    }

    public interface IMessageService {
        /**
         * skip=0 and $format=json are fixed in the path. dateTime is a boxed Long, so under
         * Retrofit's query rules a null leaves the parameter out.
         */
        @GET("odata/getHistoryMsgs?skip=0&$format=json")
        Observable<DataResultWithD2<JsonObject>> getHistoryMsgs(@Query("targetType") int targetType,
                                                                @Query("targetId") String targetId,
                                                                @Query("dateTime") Long dateTime,
                                                                @Query("limit") int limit);

        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        @POST("api/user/msgstick/add")
        Observable<DataResult<Object>> addMsgStick(@Field("stickId") String stickId, @Field("type") int type);

        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        @POST("api/user/msgstick/delete")
        Observable<DataResult<Object>> deleteMsgStick(@Field("stickId") String stickId);

        @GET("api/user/msgsticks")
        Observable<DataResult<List<DMsgStickModel>>> getMsgSticks();
    }

    /**
     * Fetches a page at dateTime, and keeps paging by each page's last send time, until a page
     * holds at least one message that is visible and not already stored. Those messages are
     * emitted in page order and the stream completes; an empty page ends the search with no items.
     * All work runs synchronously inside subscribe, on whatever thread subscribes.
     */
    public static Observable<DMessageModel> getHistoryMsgs(int targetType, String targetId, Long dateTime, int limit) {
        return new Observable<DMessageModel>() {
            @Override
            protected void subscribeActual(Observer<? super DMessageModel> observer) {
                // The disposable handed out is empty, so disposing does not stop the loop; it runs
                // until a page qualifies or comes back empty.
                observer.onSubscribe(Disposables.empty());
                try {
                    List<DMessageModel> msgs = getHistoryMsgsImpl(targetType, targetId, dateTime, limit);
                    while (!msgs.isEmpty()) {
                        List<DMessageModel> validMsgs = new ArrayList<>();
                        for (DMessageModel msg : msgs) {
                            // Skips messages already present locally (exists) and those that
                            // initVisible, run in getHistoryMsgsImpl, left not visible.
                            if (msg.exists() || !msg.isVisible()) continue;
                            validMsgs.add(msg);
                        }

                        if (validMsgs.isEmpty()) {
                            // Example: with limit 20, a page holds 20 messages that all exist
                            // locally, and the last was sent at 5000 ms, so the next request uses
                            // dateTime 5000. getHistoryMsgsImpl empties a page whose last message
                            // exists and was sent at exactly that time, and the empty page ends
                            // this loop.
                            msgs = getHistoryMsgsImpl(targetType, targetId, msgs.get(msgs.size() - 1).getSendTime().getTime(), limit);
                        } else {
                            for (DMessageModel visiableMsg : validMsgs) {
                                observer.onNext(visiableMsg);
                            }
                            // Only the first qualifying page is delivered; older history needs
                            // another subscription with a new dateTime.
                            break;
                        }
                    }
                    observer.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any exception from fetching, parsing or enrichment ends the stream with
                    // onError instead of onComplete.
                    observer.onError(e);
                }
            }
        };
    }
    /**
     * Performs one blocking request through RxHelper.getNextFirstResult and returns the enriched
     * page. It throws whatever the request or parsing raises, and getHistoryMsgs turns that into
     * onError.
     */
    protected static List<DMessageModel> getHistoryMsgsImpl(int targetType
                                                            ,String targetId
                                                            ,Long dateTime
                                                            ,int limit) throws Exception {
        return RxHelper.<List<DMessageModel>>getNextFirstResult(
            MessageService.Instance.getHistoryMsgs(targetType, targetId, dateTime, limit)
            .flatMap(new Function<DataResultWithD2<JsonObject>, ObservableSource<List<DMessageModel>>>() {
                @Override
                public ObservableSource<List<DMessageModel>> apply(DataResultWithD2<JsonObject> jsonObjectDataResultWithD2) throws Exception {
                    // The payload is encoded twice: the d object carries getHistoryMsgs as a JSON
                    // string, which is parsed again to reach its messages array.
                    String getHistoryMsgsJsonString = jsonObjectDataResultWithD2.getD().get("getHistoryMsgs").getAsString();
                    JsonArray messages = new JsonParser().parse(getHistoryMsgsJsonString).getAsJsonObject().getAsJsonArray("messages");
                    // Deserialized with the project's Gson builder into a list that the loop below
                    // edits in place through its iterator.
                    List<DMessageModel> messageModelList = GsonFactory.createGsonBuilder().create().fromJson(messages, new TypeToken<List<DMessageModel>>() {}.getType());
                    for (Iterator<DMessageModel> iterable = messageModelList.iterator(); iterable.hasNext(); ) {
                        DMessageModel messageModel = iterable.next();
                        // 过滤类型为12的消息
                        if (messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_BULLETIN) {
                            iterable.remove();
                        }
                    }
                    // 判断当前时间点加载出来的数据是否是本地最后一条数据
                    if (!messageModelList.isEmpty()) {
                        DMessageModel lastMsg = messageModelList.get(messageModelList.size() - 1);
                        // A page whose last message is already stored and was sent exactly at the
                        // requested dateTime counts as holding nothing new and is emptied. With a
                        // null dateTime, equals is false and the page is kept.
                        if (lastMsg.exists() && new Long(lastMsg.getSendTime().getTime()).equals(dateTime)) {
                            messageModelList.clear();
                        }
                    }
                    for (DMessageModel messageModel : messageModelList) {
                        // createdTime is stamped from the local clock at load time, not from the
                        // server send time.
                        messageModel.setCreatedTime(System.currentTimeMillis());
                        // Content is decoded with Base64Util.dests before initTalkWith,
                        // initHistory and keyword generation run on the updated model.
                        messageModel.setContent(Base64Util.dests(messageModel.getContent()));
                        messageModel.initTalkWith(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        messageModel.initHistory();
                        messageModel.setKeyword(MessageModel.generateKeyword(messageModel.toAAModel(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
                        // getHistoryMsgs later filters on isVisible, so this call decides whether
                        // the message can be emitted.
                        messageModel.initVisible();
                        if (messageModel.isNeedReadReceipt()) {
                            // The read-receipt instruction goes out for each message that needs
                            // one, even when getHistoryMsgs later skips it as already stored or
                            // hidden.
                            MessageHelper.sendRecReceiptReadedInstruct(messageModel);
                        }
                    }
                    return Observable.just(messageModelList);
                }
            }));
    }

    /**
     * 添加消息标贴
     * @param stickId 消息标贴ID
     * @param type 标贴类型
     */
    public static void addMsgStick(String stickId, int type) {
        // The stick is saved locally before the request, so local state shows it even if the
        // server call fails; nothing here rolls it back.
        DMsgStickModel msgStickModel = new DMsgStickModel();
        msgStickModel.setStickId(stickId);
        msgStickModel.setType(type);
        msgStickModel.setStickTime(new Date());
        msgStickModel.save();
        // The request runs on the io scheduler, and the empty observer throws away both the result
        // and any error.
        MessageService.Instance.addMsgStick(stickId, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<Object> objectDataResult) {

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
     * 取消消息标贴
     * @param stickId 消息标贴ID
     */
    public static void deleteMsgStick(String stickId) {
        // The local record is removed first and is not restored on failure; the server call runs
        // on the io scheduler, and its outcome is ignored.
        DMsgStickModel.delete(stickId);
        MessageService.Instance.deleteMsgStick(stickId).subscribeOn(Schedulers.io())
                .subscribe(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<Object> objectDataResult) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
