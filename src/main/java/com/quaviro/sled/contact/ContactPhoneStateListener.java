/*
 * Shows a floating user card during a phone call when the number is not in the device address book
 * but matches a user known to the app. start() registers a PhoneStateListener and a broadcast
 * receiver for phone-state and outgoing-call broadcasts. The receiver stores the
 * whitespace-stripped number. While the call is ringing or off-hook it runs searchAndShowCard,
 * which looks the number up on an IO thread and shows a UserCardView on the main thread. The
 * fields number, userCardView and mSubscription are shared by both callbacks, and hide() cancels
 * any pending search and removes the card.
 */
package com.quaviro.sled.contact;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.ContactServiceApi;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.UserCardView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听拨打，接听来电
 */
public class ContactPhoneStateListener {

    public final static String TAG = "ContactPhoneStateListener";

    protected TelephonyManager telManager;
    protected Context context;
    protected UserCardView userCardView;
    protected String number;
    protected PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogPrint.debug(TAG, "onCallStateChanged:state=>" + state + " incomingNumber->" + incomingNumber);
            // State 0 is TelephonyManager.CALL_STATE_IDLE, so the end of a call cancels any
            // pending search and removes the card.
            if (state == 0) {
                hide();
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Handles both ACTION_NEW_OUTGOING_CALL and ACTION_PHONE_STATE_CHANGED, which start()
     * registers together.
     */
    protected BroadcastReceiver phoneStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String curProcessName = getCurProcessName(context);
            LogPrint.error(TAG, curProcessName);
            // Only the process whose name equals AppGlobal.packageName acts; in any other process
            // the broadcast is ignored and the card is left as it is.
            if (!curProcessName.equals(AppGlobal.packageName))
                return;
            // A logged-out user never sees a card, and any card still showing is removed.
            if (!ModuleApiManager.getAuthApi().isLogin()) {
                hide();
                return;
            }
            // An outgoing call only records the number. The card appears on the later phone-state
            // broadcast, whose branch falls back to this stored number when the broadcast carries
            // none.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
                setNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            else {
                LogPrint.error(TAG, "callState:" + telManager.getCallState());
                String tmpNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // An empty incoming-number extra keeps the number stored by an earlier broadcast
                // rather than clearing it.
                if (!TextUtils.isEmpty(tmpNumber))
                    setNumber(tmpNumber);
                if (TextUtils.isEmpty(number)) {
                    hide();
                    return;
                }
                // Any state other than ringing or off-hook clears the stored number, so the next
                // call cannot reuse it.
                if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                        && !TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    setNumber(null);
                    hide();
                } else {
                    // hide() first disposes a search started by an earlier broadcast (ringing,
                    // then off-hook), so only one search is ever pending.
                    hide();
                    searchAndShowCard(number);
                }
            }
        }
    };
    /**
     * Handle of the pending search. onSubscribe sets it and hide() disposes it.
     */
    Disposable mSubscription;

    public static ContactPhoneStateListener instance;

    /**
     * Creates the shared instance lazily with BaseApplication.Instance. Nothing is registered
     * until start() is called.
     */
    public static ContactPhoneStateListener getInstance() {
        if (instance == null) {
            instance = new ContactPhoneStateListener(BaseApplication.Instance);
        }
        return instance;
    }

    public ContactPhoneStateListener(Context context) {
        this.context = context;

        telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * An empty number starts no search. Each lookup ends with onNext, which shows the card, or
     * onError, which hides it.
     */
    protected void searchAndShowCard(final String number) {
        if (TextUtils.isEmpty(number)) return;

        Observable.create(new ObservableOnSubscribe<DUserModel>() {
            @Override
            public void subscribe(ObservableEmitter<DUserModel> emitter) throws Exception {
                Cursor phones = null;
                try {
                    // The number must equal Phone.NUMBER exactly, so it is compared after
                    // setNumber has stripped its whitespace.
                    phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                            new String[]{number}, null);

                    int count = phones.getCount();

                    // Numbers already in the local address book get no card
                    if (count > 0) {
                        // The number is a known contact, so the search ends with an error and no
                        // card. An exception from the query is only printed, and the lookups below
                        // still run.
                        emitter.onError(new RuntimeException());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    try {
                        if (phones != null)
                            phones.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The first source is the local user stored with this number as mobile.
                    DUserModel userModel = DUserModel.getByMobile(number);
                    if (userModel != null) {
                        emitter.onNext(userModel);
                        return;
                    }
                    // Only the extended fields homeTelephone, mobile2 and mobile3 are collected.
                    // They widen the local search and later filter the online results.
                    List<String> fields = new ArrayList<>();
                    List<EntityFieldModel> extraFieldList = DUserModel.getExtendFields();
                    if (extraFieldList != null && extraFieldList.size() > 0) {
                        for (EntityFieldModel model : extraFieldList) {
                            if ("homeTelephone".equals((model.getName())))
                                fields.add("homeTelephone");
                            else if ("mobile2".equals(model.getName()))
                                fields.add("mobile2");
                            else if ("mobile3".equals(model.getName()))
                                fields.add("mobile3");
                        }
                    }

                    List<DUserModel> users = DUserModel.getByExtraData(number, fields);
                    if (users != null && users.size() > 0) {
                        emitter.onNext(users.get(0));
                        return;
                    }


                    // The last resort is the online search. Its two callbacks finish the emitter
                    // with onNext or onError.
                    ContactServiceApi.syncSearchUsersOnline(number, 1, 1, 0, new Method.Action1<List<DUserModel>>() {
                        @Override
                        public void invoke(List<DUserModel> p) {
                            if (p == null || p.isEmpty()) {
                                emitter.onError(new RuntimeException());
                                return;
                            }
                            for (DUserModel model : p) {
                                boolean result = false;
                                // A result counts only if the number equals its telephone or
                                // mobile, or one of the collected extended fields. For example,
                                // with only mobile2 collected, a user who matches only on mobile3
                                // is rejected. The first accepted user wins.
                                result = number.equals(model.getTelephone()) || number.equals(model.getMobile());
                                result = result || (fields.contains("mobile2") && number.equals(model.getMobile2()));
                                result = result || (fields.contains("mobile3") && number.equals(model.getMobile3()));
                                result = result || (fields.contains("homeTelephone") && number.equals(model.getHomeTelephone()));
                                if (result) {
                                    emitter.onNext(model);
                                    return;
                                }
                            }
                            emitter.onError(new RuntimeException());
                        }
                    }, new Method.Action1<String>() {
                        @Override
                        public void invoke(String p) {
                            emitter.onError(new RuntimeException());
                        }
                    });

                } catch (Exception e) {
                    // An exception here is printed and nothing is emitted, so no card appears and
                    // the previous state stays.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DUserModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                mSubscription = d;
            }

            @Override
            public void onNext(DUserModel dUserModel) {

                // Any earlier card is hidden before the new one is built with the application
                // context.
                if (userCardView != null)
                    userCardView.hide();
                if (dUserModel == null) return;
                userCardView = new UserCardView(context.getApplicationContext());
                userCardView.setUserModel(dUserModel);
                userCardView.showWindow();
            }

            @Override
            public void onError(Throwable e) {
                // Each failure path (known contact, no match, online failure) arrives here and
                // hides the card.
                if (userCardView != null)
                    userCardView.hide();
            }

            @Override
            public void onComplete() {
                LogPrint.debug("");
            }
        });
    }

    /**
     * Returns true only for strings made entirely of digits. Null or blank gives false, and "12 3"
     * gives false because of the space.
     */
    public static final boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim())) return false;
        return str.matches("^[0-9]*$");//匹配是否全为数字
    }

    /**
     * Disposing first stops a search that is still running from showing a card after hide().
     * Calling it when nothing is shown does nothing beyond clearing the field.
     */
    public void hide() {
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        if (userCardView != null)
            userCardView.hide();
        userCardView = null;
    }

    /**
     * Scans the running processes for this pid and returns its name, or null when the pid is not
     * listed.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Removes all whitespace, so "12 34" is stored as "1234". Null is stored as null.
     */
    public void setNumber(String number) {
        this.number = number;
        if (this.number != null) {
            this.number = this.number.replaceAll("\\s", "");
        }
        LogPrint.error(TAG, "number:" + number);
    }

    /**
     * Both the listener and the receiver are needed: the receiver shows the card, while the
     * listener's idle callback removes it.
     */
    public void start() {
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(phoneStateChangedReceiver, filter);
    }

    /**
     * Shows a card for the logged-in user's own model, with no call and no search, after clearing
     * any current card.
     */
    public void showTestUserCard() {
        hide();
        userCardView = new UserCardView(context.getApplicationContext());
        userCardView.setUserModel(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
        userCardView.showWindow();
    }
}
