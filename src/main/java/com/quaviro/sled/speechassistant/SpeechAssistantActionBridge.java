/*
 * Turns one recognized sentence into a list of candidate actions. recognizer runs on the
 * computation scheduler: it looks up users whose names occur in the sentence and keeps those found
 * at the earliest position. It extracts the first mobile, identity and plate number, packs them
 * into a RecognizerParamsContext and passes the sentence and context to every registered factory.
 * Factories run in registration order from actionFactoryList, and only non-null actions whose
 * isMatch is true reach the end callback. The fragment supplies the Android context for the
 * actions and receives loading-state changes.
 */
package com.quaviro.sled.speechassistant;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.speechassistant.action.CallAction;
import com.quaviro.sled.speechassistant.action.ChatAction;
import com.quaviro.sled.speechassistant.action.InvokeServiceAction;
import com.quaviro.sled.speechassistant.action.SpeechAssistantBaseAction;
import com.quaviro.sled.speechassistant.action.TempAction;
import com.quaviro.sled.speechassistant.action.UserCardAction;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

/**
 * 语音助手用户命令
 *
 *
 * 此类有两个作用
 1.提供注册动作的工厂方法
 2.处理用户语音消息返回的数据生成动作列表
 */

public class SpeechAssistantActionBridge {


    /**
     * Carries what recognizer extracted from the sentence to each action factory; mobile,
     * carNumber and identityId stay null when nothing matched, and users is the filtered, possibly
     * empty list.
     */
    public static class RecognizerParamsContext {
        public List<DUserModel> getUsers() {
            return users;
        }

        public void setUsers(List<DUserModel> users) {
            this.users = users;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCarNumber() {
            return carNumber;
        }

        public void setCarNumber(String carNumber) {
            this.carNumber = carNumber;
        }

        public String getIdentityId() {
            return identityId;
        }

        public void setIdentityId(String identityId) {
            this.identityId = identityId;
        }

        protected List<DUserModel> users;
        protected String mobile;
        protected String carNumber;
        protected String identityId;
    }

    /**
     * Each factory receives the raw sentence and the shared context and returns an action or null;
     * list order decides the order of the resulting actions.
     */
    protected List<Method.Func2<String, SpeechAssistantActionBridge.RecognizerParamsContext, SpeechAssistantBaseAction>> actionFactoryList = new ArrayList<>();
    protected SpeechAssistantFragment speechAssistantFragment;
    /**
     * Replaced wholesale with the map from DUserModel.getAllNames each time prepareUsers runs.
     */
    protected Map<String, String> userMap = new HashMap<>();


    /**
     * Default factories are registered here, so the list from the field initializer is replaced at
     * once, and any factory added later through registActionFactory comes after the five defaults.
     */
    public SpeechAssistantActionBridge(SpeechAssistantFragment speechAssistantFragment) {
        super();
        this.speechAssistantFragment = speechAssistantFragment;
        registDefaultActionFactorys();
    }


    /**
     * Loading is switched on with no message on the caller's thread before any work starts; the
     * body inside defer runs only at subscription, on a computation thread. Both callbacks are
     * invoked on that thread, since no observeOn is applied. Any exception thrown in the body,
     * including from a factory or isMatch, goes to failCallback instead of endCallback.
     */
    public void recognizer(final String recognizerResult, final List<String> participleResult,
                           final Method.Action1<List<SpeechAssistantBaseAction>> endCallback, final Method.Action failCallback) {
        changeLoading(true, null);
        Observable.defer(new Callable<ObservableSource<List<SpeechAssistantBaseAction>>>() {
            @Override
            public ObservableSource<List<SpeechAssistantBaseAction>> call() throws Exception {
                // Shows the searching text once the deferred body starts, which is on the
                // computation thread.
                changeLoading(true, UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.searching));

                List<DUserModel> users = searchUsers(recognizerResult, participleResult);

                // Keeps only users whose name first occurs at the same index as the earliest-found
                // user; searchUsers sorts by position, so users.get(0) has the smallest index. For
                // example, two users named 张三 at index 2 are both kept, while a user whose name
                // starts at index 6 is dropped. An empty search result gives an empty list.
                List<DUserModel> checkDuplicationName = new ArrayList<>();
                if (!users.isEmpty()) {
                    int findedIndex = recognizerResult.indexOf(users.get(0).getName());
                    for (DUserModel user : users) {
                        if (recognizerResult.indexOf(user.getName()) == findedIndex) {
                            checkDuplicationName.add(user);
                        }
                    }
                }
                users = checkDuplicationName;

                // Only the first match of each pattern is used, so a sentence with two phone
                // numbers yields just the first.
                String mobile = null;
                Matcher matcher = PatternUtil.MOBILE_PATTERN_INCLUDE.matcher(recognizerResult);
                if (matcher.find()) {
                    mobile = matcher.group();
                }

                String identityId = null;
                matcher = PatternUtil.IDENTITY_CARD_PATTERN.matcher(recognizerResult);
                if (matcher.find()) {
                    identityId = matcher.group();
                }

                String carNumber = null;
                matcher = ProvinceDataProvider.getInstance().getCarNumberPattern().matcher(recognizerResult);
                if (matcher.find()) {
                    carNumber = matcher.group();
                    // Hyphens are stripped, so "京A-12345" is stored as "京A12345".
                    carNumber = carNumber.replace("-", "");
                }

                // Only non-empty values are added; userId comes from the first kept user.
                JsonObject params = new JsonObject();
                if (!TextUtils.isEmpty(carNumber))
                    params.addProperty("carNumber", carNumber);
                if (!TextUtils.isEmpty(identityId))
                    params.addProperty("identityId", identityId);
                if (!TextUtils.isEmpty(mobile))
                    params.addProperty("mobile", mobile);
                if (!users.isEmpty())
                    params.addProperty("userId", users.get(0).getUserId());

                RecognizerParamsContext recognizerParamsContext = new RecognizerParamsContext();
                recognizerParamsContext.setUsers(users);
                recognizerParamsContext.setCarNumber(carNumber);
                recognizerParamsContext.setIdentityId(identityId);
                recognizerParamsContext.setMobile(mobile);

                // Factories are invoked in order; nulls and actions whose isMatch returns false
                // are dropped and the rest keep their order. An empty list is still delivered to
                // endCallback.
                List<SpeechAssistantBaseAction> actionList = new ArrayList<>();
                for (SpeechAssistantBaseAction tmpAction : createActions(recognizerResult, recognizerParamsContext)) {
                    if (tmpAction != null && tmpAction.isMatch()) {
                        actionList.add(tmpAction);
                    }
                }
                return Observable.just(actionList);
            }
        }).subscribeOn(Schedulers.computation()).subscribe(new Consumer<List<SpeechAssistantBaseAction>>() {
            @Override
            public void accept(List<SpeechAssistantBaseAction> speechAssistantBaseActions) throws Exception {
                endCallback.invoke(speechAssistantBaseActions);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                failCallback.invoke();
            }
        });


    }

    /**
     * 切换加载状态
     */
    public void changeLoading(boolean isLoading, String loadingMessage) {

        speechAssistantFragment.changeLoading(isLoading, loadingMessage);

    }

    /**
     * Asks CommonService for users related to the sentence, keeps those whose name occurs in it
     * and appends them to result ordered by the index of that first occurrence. With "给李四和张三打电话"
     * the order is 李四 (index 1), then 张三 (index 4). The list is returned as soon as subscribe
     * returns, so it holds what the chain emitted by then. Errors go to EmptyThrowableAction and
     * are not rethrown to the caller, and participleResult is not read.
     */
    public List<DUserModel> searchUsers(final String recognizerResult, final List<String> participleResult) {

        final List<DUserModel> result = new ArrayList<>();
        CommonService.findUsersFromSentence(recognizerResult)
                .flatMap(new Function<List<DUserModel>, ObservableSource<Pair<Integer, DUserModel>>>() {
                    @Override
                    public ObservableSource<Pair<Integer, DUserModel>> apply(List<DUserModel> userModels) throws Exception {
                        List<Pair<Integer, DUserModel>> flatMap = new ArrayList<>();
                        for (DUserModel userModel : userModels) {
                            // Users whose name does not appear (indexOf returns -1) are discarded
                            // before sorting.
                            int index = recognizerResult.indexOf(userModel.getName());
                            if (index != -1) {
                                flatMap.add(new Pair<>(index, userModel));
                            }
                        }

                        return Observable.fromIterable(flatMap);
                    }
                })
                .toSortedList(new Comparator<Pair<Integer, DUserModel>>() {
                    @Override
                    public int compare(Pair<Integer, DUserModel> o1, Pair<Integer, DUserModel> o2) {
                        // Orders ascending by index; users found at the same index compare as
                        // equal.
                        if (o1.first.intValue() == o2.first.intValue()) {
                            return 0;
                        }
                        if (o1.first < o2.first) {
                            return -1;
                        }
                        return 1;
                    }
                })
                .flatMapObservable(new Function<List<Pair<Integer, DUserModel>>, ObservableSource<Pair<Integer, DUserModel>>>() {
                    @Override
                    public ObservableSource<Pair<Integer, DUserModel>> apply(List<Pair<Integer, DUserModel>> pairs) throws Exception {
                        return Observable.fromIterable(pairs);
                    }
                })
                .map(new Function<Pair<Integer, DUserModel>, DUserModel>() {
                    @Override
                    public DUserModel apply(Pair<Integer, DUserModel> pair) throws Exception {
                        return pair.second;
                    }
                })
                .subscribe(new Consumer<DUserModel>() {
                    @Override
                    public void accept(DUserModel userModel) throws Exception {
                        // Null users are skipped.
                        if (userModel != null)
                            result.add(userModel);
                    }
                }, new EmptyThrowableAction());

        return result;
    }

    /**
     * Assigns a new list, so calling this again discards every factory added through
     * registActionFactory. The defaults, in order, build call, chat, user card, invoke-service and
     * temp actions, each from the fragment's context, this bridge, the sentence and the shared
     * context.
     */
    public void registDefaultActionFactorys() {
        actionFactoryList = new ArrayList<>();
        actionFactoryList.add(new Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction>() {
            @Override
            public SpeechAssistantBaseAction invoke(String recognizerString, RecognizerParamsContext paramsContext) {
                return new CallAction(speechAssistantFragment.getContext(), SpeechAssistantActionBridge.this, recognizerString, paramsContext);
            }
        });

        actionFactoryList.add(new Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction>() {
            @Override
            public SpeechAssistantBaseAction invoke(String recognizerString, RecognizerParamsContext paramsContext) {
                return new ChatAction(speechAssistantFragment.getContext(), SpeechAssistantActionBridge.this, recognizerString, paramsContext);
            }
        });


        actionFactoryList.add(new Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction>() {
            @Override
            public SpeechAssistantBaseAction invoke(String recognizerString, RecognizerParamsContext paramsContext) {
                return new UserCardAction(speechAssistantFragment.getContext(), SpeechAssistantActionBridge.this, recognizerString, paramsContext);
            }
        });


        actionFactoryList.add(new Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction>() {
            @Override
            public SpeechAssistantBaseAction invoke(String recognizerString, RecognizerParamsContext paramsContext) {
                return new InvokeServiceAction(speechAssistantFragment.getContext(), SpeechAssistantActionBridge.this, recognizerString, paramsContext);
            }
        });

        actionFactoryList.add(new Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction>() {
            @Override
            public SpeechAssistantBaseAction invoke(String recognizerString, RecognizerParamsContext paramsContext) {
                return new TempAction(speechAssistantFragment.getContext(), SpeechAssistantActionBridge.this, recognizerString, paramsContext);
            }
        });
    }


    /**
     * Appends to the end, so the new factory runs after the defaults and after any factory
     * registered earlier.
     */
    public void registActionFactory(Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction> factory) {
        actionFactoryList.add(factory);
    }

    /**
     * Invokes every factory once with the same context object, so all actions share it; nulls are
     * kept here and filtered out by recognizer.
     */
    protected List<SpeechAssistantBaseAction> createActions(String recognizerString, RecognizerParamsContext recognizerParamsContext) {
        List<SpeechAssistantBaseAction> result = new ArrayList<>();
        for (Method.Func2<String, RecognizerParamsContext, SpeechAssistantBaseAction> factory : actionFactoryList) {
            result.add(factory.invoke(recognizerString, recognizerParamsContext));
        }
        return result;
    }

    /**
     * Replaces userMap with the result of DUserModel.getAllNames and returns that same map.
     */
    public Map<String, String> prepareUsers() {
        userMap = DUserModel.getAllNames();

        return userMap;
    }

    public SpeechAssistantFragment getSpeechAssistantFragment() {
        return speechAssistantFragment;
    }
}
