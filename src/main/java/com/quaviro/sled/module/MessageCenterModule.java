/*
 * Wires the message center into the app. Setup publishes the message API, adds a message search
 * adapter to unified search, and subscribes a client handler and this module to the event bus. It
 * also installs a send interceptor on the link client, which screens group messages against mute
 * state and org messages against a member-count limit, reporting the outcome through the caller's
 * callback, sometimes only after an asynchronous check. The two subscriber methods record
 * file-server transfer progress on stored messages. Server config changes reinitialize the HTTP
 * message service, and logout tears down the push message processor.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quaviro.message.search.MessageSearchAdapter;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapterFactory;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.MessageService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.GroupSilentMsgHelper;
import com.quaviro.sled.utils.GroupSilentRelieveHelper;
import com.google.common.eventbus.Subscribe;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MessageCenterModule implements IModule {

    /**
     * Registered on the event bus in setup so its subscriber methods receive send, receive and
     * notification events.
     */
    protected MessageClientHandler messageClientHandler = new MessageClientHandler();

    @Override
    public void setup() {
        ModuleApiManager.setMsgCenterApi(new MessageCenterApi());
        // The factory gives priority 996 and builds a new MessageSearchAdapter on each call.
        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 996;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new MessageSearchAdapter();
            }
        });
        BGEventBus.getInstance().registerEventBus(messageClientHandler);
        // Returns false, leaving the callback untouched, for null messages and for talk types
        // other than group and org; the handlers return true whenever they have invoked the
        // callback or will invoke it later.
        LinkMessageClient.registSendMsgInterceptor(new Method.Func2<DMessageModel, Method.Action1<Throwable>, Boolean>() {
            @Override
            public Boolean invoke(DMessageModel msg, Method.Action1<Throwable> callback) {
                // 2: group chat, 4: org chat
                if (msg != null && msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
                    return handleGroupMessage(msg, callback);
                } else if (msg != null && msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG) {
                    return handleOrgMessage(msg, callback);
                }
                return false;
            }
        });
        // Makes the two subscriber methods below receive FileServer progress events.
        BGEventBus.getInstance().registerEventBus(this);
    }

    @NonNull
    private Boolean handleOrgMessage(DMessageModel msg, Method.Action1<Throwable> callback) {
        if (TextUtils.isEmpty(msg.getTalkWithId())) {
            return false;
        }
        String orgId = msg.getTalkWithId();
        Pair<Integer, Long> pair = ModuleApiManager.getContactApi().getUserCountInfo(orgId);
        if (pair == null) {
            return false;
        }
        //小于30分钟不刷新
        if (System.currentTimeMillis() - pair.second < 1000 * 60 * 30) {
            // Fresh cache example: a count of 500 fetched 10 minutes ago against a limit of 300
            // fails this test, so the toast is posted, the callback gets an error and true is
            // returned; a count equal to the limit is also blocked here.
            if (pair.first < SystemConfigModel.getOrgChatUserCountLimit()) {
                return false;
            }

            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.number_of_people_in_the_department_exceeds_s_unable_to_initiate_chat), Toast.LENGTH_SHORT);
            if(callback != null){
                callback.invoke(new RuntimeException("org user number to larget"));
            }
            return true;
        } else {
            // Cache older than 30 minutes (1,800,000 ms): the count is refreshed and read back
            // from the cache in onNext, true is returned at once, and the callback fires later
            // with null to allow or an exception to block; after refresh only a count strictly
            // above the limit blocks, and a still-missing pair allows.
            ModuleApiManager.getContactApi().requestUserCount(orgId, new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object value) {
                    Pair<Integer, Long> newPair = ModuleApiManager.getContactApi().getUserCountInfo(orgId);
                    if (newPair == null) {
                        if (callback != null) {
                            callback.invoke(null);
                        }
                    } else if (newPair.first > SystemConfigModel.getOrgChatUserCountLimit()) {
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.number_of_people_in_the_department_exceeds_s_unable_to_initiate_chat), Toast.LENGTH_SHORT);
                        if (callback != null) {
                            callback.invoke(new RuntimeException("org user number to larget"));
                        }
                    } else {
                        if (callback != null) {
                            callback.invoke(null);
                        }
                    }

                }

                // Request failures go to the callback unchanged.
                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.invoke(e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
            return true;
        }
    }

    @NonNull
    private Boolean handleGroupMessage(DMessageModel msg, Method.Action1<Throwable> callback) {
        if (msg.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            return false;
        }
        Throwable error = null;
        if (!TextUtils.isEmpty(msg.getTalkWithId()) && DGroupModel.isExists(msg.getTalkWithId())) {
            GroupSilentMsgHelper.SilentResult result = GroupSilentMsgHelper.canSendMsgInMsgApi(msg.getTalkWithId());
            if (result == GroupSilentMsgHelper.SilentResult.SILENTING) {
                error = new RuntimeException("muteing");
            } else if (result == GroupSilentMsgHelper.SilentResult.SILENT_ON_TIME_OUT) {
                // Mute period timed out: the relieve helper runs asynchronously and the callback
                // later gets null on success or a mute error, so nothing is invoked before
                // returning true.
                GroupSilentRelieveHelper.getInstance().start(msg.getTalkWithId(), new Method.Action1<Boolean>() {
                    @Override
                    public void invoke(Boolean success) {
                        if (success) {
                            callback.invoke(null);
                        } else {
                            callback.invoke(new RuntimeException("muteing"));
                        }
                    }
                });
                return true;
            }
        }
        // The callback must be non-null on this path, since it is invoked without a check.
        callback.invoke(error);
        return true;
    }

    @Override
    public void onServerConfigChanged() {
        MessageService.init();
    }

    @Override
    public void logout() {
        APNSMessageProcessor.destory();
    }

    @Subscribe
    public void requestProgressBeginEvent(FileServer.RequestProgressBeginEvent event) {
        DMessageModel msg = DMessageModel.getById(event.id);
        if (msg == null || msg.getMsgType() != 25) {
            return;
        }
        try {
            msg.getLocalExtraInfoSafe().put("isReady", true);
            msg.getLocalExtraInfoSafe().put("isDownloadStarted", true);
            msg.save();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void requestProgressEndEvent(FileServer.RequestProgressEndEvent event) {
        DMessageModel msg = DMessageModel.getById(event.id);
        if (msg == null || msg.getMsgType() != 25) {
            return;
        }
        try {
            msg.getLocalExtraInfoSafe().put("done", true);
            msg.changeToReadOnScreen();
            msg.save();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
