/*
 * Lets the user set or change a gesture lock pattern, and offers a way out through logging out.
 * Each finished drag on the LockView arrives in onPathSelected as a queue of point numbers, which
 * is flattened to a string. If a pattern is already stored, the user must first draw it correctly,
 * which sets isAuth, before a new pattern is taken. settingGesture then asks for the new pattern
 * twice, keeping the first draw in first, and saves it only when both draws match. Screen updates
 * are posted as message codes to myHandler, whose switch does the view, preference and finish
 * work.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ClearMessageNotificationEvent;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DialogUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LockThumbView;
import com.quaviro.sled.view.LockView;
import com.quaviro.sled.view.PointPathListener;

import java.util.Queue;

/**
 * Acts as its own click listener for the clickable views and as the PointPathListener that
 * LockView calls back; initLockView registers it with the LockView.
 */
public class LockScreenSettingsFragment extends CMBaseFragment implements View.OnClickListener, PointPathListener {

    private ImageView backImg;
    private Button okBtn;
    private ImageView photoIv;
    private ImageView cancelIv;
    private TextView tipTv;
    private TextView titleTv;
    private TextView nameTv;
    private TextView emailTv;
    private TextView forgetTv;

    private LockView lockView;
    private LockThumbView thumbView;

    private DUserModel user;

    /**
     * Flattened string of the first draw of a new pattern. Null means the next valid draw starts
     * the two-step entry; on success this value is what gets saved.
     */
    private String first = null;
    /**
     * Second draw, held only for the comparison with first.
     */
    private String second = null;
    /**
     * Set once the stored pattern has been drawn correctly; while true, draws are taken as a new
     * pattern instead of being checked against the stored one. Reset to false each time the view
     * is created.
     */
    private boolean isAuth;

    /**
     * Records that the user left with the home or recent-apps key; kept in a field so onDestroy
     * can unregister it.
     */
    private HomeKeyEventBroadCastReceiver receiver;

    /**
     * Message codes for myHandler; each case in handleMessage maps one code to a screen update.
     */
    private static final int LOCK_SCREEN_REFRESH = 10;
    private static final int LOCK_SCREEN_REFRESH_FIRST = 11;
    private static final int LOCK_SCREEN_REFRESH_SECOND = 12;
    private static final int LOCK_SCREEN_SUCCESS = 13;
    private static final int LOCK_RESET = 14;
    private static final int UNLOCK_SUCCESS = 15;
    private static final int UNLOCK_FAIL = 16;
    private static final int TIP = 17;
    private static final int CANCEL_GESTER_SETTING = 18;
    private static final int LOCK_SCREEN_OPERATE = 19;
    private static final int CANCEL_LOCK_SCREEN_OPERATE = 20;
    private static final int DETELE_FIRST_GESUTRE = 21;



    /**
     * A Handler built with no looper binds to the thread that creates the fragment, so each case
     * runs later on that thread, after the onPathSelected call that posted it has returned.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCK_SCREEN_REFRESH:
                    lockView.showCorrect(false);
                    Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.gestures_password_is_not_correct), Toast.LENGTH_SHORT).show();
                    break;
                case LOCK_SCREEN_REFRESH_FIRST:
                    // Reached after the stored pattern was accepted: clears the board and the
                    // thumbnail so the user starts drawing the new pattern.
                    initLockView();
                    thumbView.setValues(null);
                    tipTv.setText(getText(R.string.lock_screen_activity_tip_first_textview));
                    break;
                case LOCK_SCREEN_REFRESH_SECOND:
                    // After the first valid draw the cancel icon appears, so the user can drop
                    // that draw and start over.
                    initLockView();
                    cancelIv.setVisibility(View.VISIBLE);
                    tipTv.setText(getText(R.string.lock_screen_activity_tip_second_textview));
                    break;
                case LOCK_SCREEN_SUCCESS:
                    // Both draws matched: the three preference flags are cleared, first is saved
                    // as the new lock pattern, and the screen closes with RESULT_OK.
                    initLockView();
                    cancelIv.setVisibility(View.INVISIBLE);
                    SharedPrefManager.getInstance(getApplicationContext()).setBackTwo(false);
                    SharedPrefManager.getInstance(getApplicationContext()).setBackHome(false);
                    SharedPrefManager.getInstance(getApplicationContext()).setMenuExist(false);
                    ModuleApiManager.getSettingApi().setLockScreenPwd(getActivity(), first);
                    tipTv.setText(getActivity().getText(R.string.setup_success));
                    Toast.makeText(getActivity(), getActivity().getText(R.string.setup_success), Toast.LENGTH_SHORT).show();
                    LockScreenSettingsFragment.this.setResult(Activity.RESULT_OK);
                    LockScreenSettingsFragment.this.finish();
                    break;
                case LOCK_RESET:
                    // The two draws differed; settingGesture has already nulled first and second,
                    // so the prompt returns to the first step.
                    lockView.showCorrect(false);
                    tipTv.setText(getActivity().getText(R.string.lock_screen_activity_tip_first_textview));
                    Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.two_input_is_not_same_please_reset), Toast.LENGTH_SHORT).show();
                    break;
                case UNLOCK_SUCCESS:
                    SharedPrefManager.getInstance(getApplicationContext()).setBackTwo(false);
                    SharedPrefManager.getInstance(getApplicationContext()).setBackHome(false);
                    SharedPrefManager.getInstance(getApplicationContext()).setMenuExist(false);
                    initLockView();
                    LockScreenSettingsFragment.this.setResult(Activity.RESULT_OK);
                    LockScreenSettingsFragment.this.finish();
                    break;
                case UNLOCK_FAIL:
                    // Wrong stored pattern: the forget link becomes visible, which leads to the
                    // logout path in onClick.
                    lockView.showCorrect(false);
                    forgetTv.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.unlock_password_input_error_please_try_again), Toast.LENGTH_SHORT).show();
                    break;
                case TIP:
                    Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.gestures_password_too_short_please_enter_again), Toast.LENGTH_SHORT).show();
                    break;
                case CANCEL_GESTER_SETTING:
                    Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.canceled_success), Toast.LENGTH_SHORT).show();
                    // Turns the gesture lock off, clears the same three flags as a successful
                    // save, and closes the host activity directly.
                    ModuleApiManager.getSettingApi().setEnableGestureLock(getActivity(), false);
                    SharedPrefManager.getInstance(getApplicationContext()).setBackTwo(false);
                    SharedPrefManager.getInstance(getApplicationContext()).setBackHome(false);
                    SharedPrefManager.getInstance(getApplicationContext()).setMenuExist(false);
                    getActivity().finish();
                    break;
                case LOCK_SCREEN_OPERATE:
                    // Stored pattern matched: the board is cleared and showGestureOperateDialog
                    // sets isAuth and queues LOCK_SCREEN_REFRESH_FIRST.
                    initLockView();
                    showGestureOperateDialog();
                    break;
                case CANCEL_LOCK_SCREEN_OPERATE:
                    initLockView();
                    isAuth = false;
                    break;
                case DETELE_FIRST_GESUTRE:{
                    // Sent from the cancel icon: drops the first draw, so the next valid draw
                    // counts as the first one again.
                    cancelIv.setVisibility(View.INVISIBLE);
                    first = null;
                    thumbView.setValues(null);
                    initLockView();
                    tipTv.setText(getText(R.string.lock_screen_activity_tip_first_textview));
                }
                break;

            }
        }
    };

    /**
     * Resolves through the host activity, so it is only usable while the fragment is attached;
     * getActivity() returns null otherwise.
     */
    protected Context getApplicationContext(){
        return getActivity().getApplicationContext();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_settings_lock_screen_layout, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isAuth = false;
        initLockView();
        // The null check keeps a second view creation from registering another receiver; the
        // single registration is undone in onDestroy.
        if(receiver == null) {
            initReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so user info, title and prompt follow the current login and
        // whether a pattern is stored.
        initData();
    }

    @Override
    public void onDestroy() {
        if(receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initReceiver(){
        receiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void initLockView() {
        // Registers this fragment as the path listener again and clears any drawn path, returning
        // the board to empty; called before each new step.
        lockView.initial(this);
        lockView.setConnectCrossingPoint(true);
        lockView.invalidate();
        lockView.clearPath();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView)findViewById(R.id.back_img);
        okBtn = (Button)findViewById(R.id.ok_btn);
        photoIv = (ImageView)findViewById(R.id.photo_iv);
        cancelIv = (ImageView)findViewById(R.id.cancel_iv);
        tipTv = (TextView)findViewById(R.id.lock_screen_tv);
        titleTv = (TextView)findViewById(R.id.head_bar_title_view);
        nameTv = (TextView)findViewById(R.id.name_tv);
        emailTv = (TextView)findViewById(R.id.email_tv);
        forgetTv = (TextView)findViewById(R.id.forget);

        lockView = (LockView)findViewById(R.id.lock_view);
        thumbView = (LockThumbView)findViewById(R.id.lock_thumb_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
    }

    private void initData() {
        user = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        if(user != null) {
            nameTv.setText(user.getName());
            emailTv.setText(user.getEmail());
            ModuleApiManager.getContactApi().setUserPhoto(photoIv, user.getUserId());
        }
        // The title text depends on the build-time project constant.
        if(ATCompileUtil.ATProject.GUIZHOU == ATCompileUtil.PROJECT){
            titleTv.setText(getText(R.string.gz_settings_activity_gesture_settings_textview));
        }else{
            titleTv.setText(getText(R.string.reset_gesture_lock));
        }
        backImg.setVisibility(View.VISIBLE);
        forgetTv.setVisibility(View.GONE);
        // A stored pattern means the user must confirm it first; otherwise the prompt starts the
        // two-step entry directly.
        if(ModuleApiManager.getSettingApi().getLockScreenPwd(getActivity()) != null) {
            tipTv.setText(UITools.getLocaleTextResource(R.string.check_gestures_pwd));
        } else {
            tipTv.setText(UITools.getLocaleTextResource(R.string.lock_screen_activity_tip_first_textview));
        }
        lockView.refreshPath();
        lockView.invalidate();
    }



    @Override
    public boolean onPathSelected(Queue<Integer> path) {
        // Joins the point numbers, each followed by a comma: points 1, 5, 9 give "1,5,9,". The
        // stored pattern is compared in this same form.
        String gesture = "";
        for(Integer x : path){
            gesture = gesture+x+",";
        }
        thumbView.setValues(gesture);

        String lockGesture = ModuleApiManager.getSettingApi().getLockScreenPwd(getActivity());
        // With a stored pattern, a match before authorisation opens setting mode. Once isAuth is
        // set, even a draw equal to the stored one goes to settingGesture as a new pattern. A
        // mismatch before authorisation reports failure.
        if(lockGesture != null) {
            // 解锁手势
            if(lockGesture.equals(gesture) && !isAuth) {
                myHandler.sendEmptyMessage(LOCK_SCREEN_OPERATE);
            } else {
                if(isAuth) {
                    settingGesture(path,gesture);
                } else {
                    myHandler.sendEmptyMessage(UNLOCK_FAIL);
                }
            }
            // Both branches return true.
            return true;
        } else {
            // 设置手势
            settingGesture(path,gesture);
            return true;
        }
    }

    private void settingGesture(Queue<Integer> path,String gesture){
        // Patterns of fewer than three points, such as a two-point drag, are rejected and leave
        // first untouched.
        if(path.size()<3){
            lockView.showCorrect(false);
            myHandler.sendEmptyMessage(TIP);
            return;
        }
        lockView.showCorrect(true);
        // The first valid draw is kept, and the user is asked to repeat it.
        if (first == null) {
            first = gesture;
            myHandler.sendEmptyMessage(LOCK_SCREEN_REFRESH_SECOND);
            return;
        }
        second = gesture;
        // A match saves through LOCK_SCREEN_SUCCESS. A mismatch clears both draws, so entry
        // restarts from the first step.
        if (first.equals(second)) {
            myHandler.sendEmptyMessage(LOCK_SCREEN_SUCCESS);
        } else {
            first = null;
            second = null;
            myHandler.sendEmptyMessage(LOCK_RESET);
        }
    }

    private void showGestureOperateDialog() {
        // isAuth is set here at once, before the queued refresh runs, so the very next draw is
        // already handled as a new pattern.
        isAuth = true;
        myHandler.sendEmptyMessage(LOCK_SCREEN_REFRESH_FIRST);
    }

    /**
     * Finishes every activity tracked by ActivityManager, then empties that list.
     */
    private void exsit() {
        for(Activity activity : ActivityManager.getActivities()){
            activity.finish();
        }
        ActivityManager.clear();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.ok_btn) {
            // Shows a prompt dialog with a single OK button; this button does nothing else.
            DialogUtil.showDialog(getActivity(), UITools.getLocaleTextResource(R.string.warm_prompt),
                    UITools.getLocaleTextResource(R.string.function_remain_develop),
                    UITools.getLocaleTextResource(R.string.ok));
        } else if (id == R.id.forget) {
            // Forget path: disables the gesture lock and the start-up lock screen, closes all
            // tracked activities, and logs out both locally and through the auth API. It then asks
            // any service that answers the stop action to stop, clears message notifications and
            // finishes this screen.
            ModuleApiManager.getSettingApi().setEnableGestureLock(getActivity(), false);
            CMBaseApplication.setNeedStartScreenLock(false);

            exsit();
            SharedPrefManager.getInstance(getApplicationContext()).logout();
            ModuleApiManager.getAuthApi().logout();
            Intent stopApns = new Intent("com.apns.STOP_APNS_SERVICE");
            // since Android 5 a service is started by an explicit intent only: the one that answers the action, if one does
            for (ResolveInfo apns : getActivity().getPackageManager().queryIntentServices(stopApns, 0))
                getActivity().startService(stopApns.setClassName(apns.serviceInfo.packageName, apns.serviceInfo.name));
            BGEventBus.getInstance().getEventBus().post(new ClearMessageNotificationEvent());
            finish();
        } else if (id == R.id.cancel_iv) {
            myHandler.sendEmptyMessage(DETELE_FIRST_GESUTRE);
        }

    }

    /**
     * Both the home-key and the recent-apps reasons set the same back-home flag, which the save
     * and cancel paths reset to false.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey"; // home key
        static final String SYSTEM_RECENT_APPS = "recentapps"; // long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing reason extra leaves the flag unchanged.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) { // home key
                        SharedPrefManager.getInstance(getApplicationContext()).setBackHome(true);
                    }else if (reason.equals(SYSTEM_RECENT_APPS)) { // long home key
                        SharedPrefManager.getInstance(getApplicationContext()).setBackHome(true);
                    }
                }
            }
        }
    }
}
