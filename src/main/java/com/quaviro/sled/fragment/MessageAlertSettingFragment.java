/*
 * Shows and edits the message alert settings: sound and vibration switches stored through
 * SettingApi, a do-not-disturb switch with start and end times stored through UserSettingUtil, and
 * a row that opens the ringtone screen. initViews reads the stored values into the widgets and
 * initListeners wires the handlers that write changes back. Times are edited in a dialog built by
 * setTime, which writes the chosen "HH:mm" text into a label and hands the same text to a callback
 * that persists it. onResume refreshes the ringtone label, so a change made on the ringtone screen
 * shows on return.
 */
package com.quaviro.sled.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.animate.SlideAnimationWrapper;
import com.quaviro.sled.module.SettingApi;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.RingSettingManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.view.DatetimePickerView;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息提醒设置
 */
public class MessageAlertSettingFragment extends CMBaseFragment implements View.OnClickListener, SwitchView1.OnCheckedChangedListener {

    private ImageView backImg;

    /** 声音开关 */
    private SwitchView1 soundSwitch;

    /** 打开声音设置部分 */
    private LinearLayout soundLlyt;

    /** 振动 */
    private SwitchView1 vibratSwitch;

    /** 打开振动设置部分*/
    private LinearLayout vibratLlyt;

    /**
     * Row that opens the ringtone screen; the current ringtone title is shown in
     * alertSoundTextView.
     */
    private LinearLayout alertSoundLayout;

    /**
     * Created in onCreateView2 and read in initViews and onChanged, so those calls depend on
     * onCreateView2 having run first.
     */
    private SettingApi settingApi;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settingApi = new SettingApi();
        return inflater.inflate(R.layout.activity_settings_message_alert_settings_layout, null);
    }

    protected TextView alertSoundTextView;

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView) findViewById(R.id.back_img);
        soundSwitch = (SwitchView1) findViewById(R.id.sound_switch);
        vibratSwitch = (SwitchView1) findViewById(R.id.vibrate_switch);
        soundLlyt = (LinearLayout) findViewById(R.id.sound_llyt);
        vibratLlyt = (LinearLayout) findViewById(R.id.vibrate_llyt);
        alertSoundLayout = (LinearLayout) findViewById(R.id.alert_sound_layout);
        alertSoundTextView = (TextView) findViewById(R.id.alert_sound_text_view);
        noDisturbingSwitch = (SwitchView1) findViewById(R.id.no_disturbing_switch);
        noDisturbingTimeLayout = findViewById(R.id.no_disturbing_time_layout);
        noDisturbingStartTimeLayout = findViewById(R.id.no_disturbing_start_time_layout);
        noDisturbingStartTimeView = (TextView) findViewById(R.id.no_disturbing_start_time_view);
        noDisturbingEndTimeLayout = findViewById(R.id.no_disturbing_end_time_layout);
        noDisturbingEndTimeView = (TextView) findViewById(R.id.no_disturbing_end_time_view);

        // Restores the stored do-not-disturb state and times before any listener is attached.
        noDisturbingSwitch.setChecked(UserSettingUtil.isNoDisturbing(), false);
        noDisturbingStartTimeView.setText(UserSettingUtil.getNoDisturbingStartTime());
        noDisturbingEndTimeView.setText(UserSettingUtil.getNoDisturbingEndTime());
        // Gives the wrapper the time layout and its starting visibility from the switch, so later
        // show and hide calls start from the stored state.
        slideAnimationWrapper.setViewBeforeLayout(noDisturbingTimeLayout, noDisturbingSwitch.isChecked());
        View[] views = new View[]{soundLlyt, vibratLlyt, alertSoundLayout};
        // The three rows of the sound section share one background style.
        ViewUtil.setItemStyle(views, ViewUtil.BG_RES2);
        // Switches are set with the same false second argument that setting() uses for its
        // programmatic changes.
        soundSwitch.setChecked(settingApi.getSoundState(getActivity()), false);
        vibratSwitch.setChecked(settingApi.getVibrateState(getActivity()), false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);
        soundSwitch.setOnCheckedChangedListener(this);
        vibratSwitch.setOnCheckedChangedListener(this);
        noDisturbingSwitch.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View view, boolean isChecked) {
                // The new state is stored before the time layout is shown or hidden.
                UserSettingUtil.setNoDisturbing(isChecked);
                if (isChecked)
                    slideAnimationWrapper.show();
                else {
                    slideAnimationWrapper.hide();
                }
            }
        });

        noDisturbingStartTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the time now shown in the label; the callback stores the
                // chosen start time.
                setTime(UITools.getLocaleTextResource(R.string.start_time), noDisturbingStartTimeView,
                        new Method.Action1<String>() {
                            @Override
                            public void invoke(String startTime) {
                                UserSettingUtil.setNoDisturbingStartTime(startTime);
                            }
                });
            }
        });

        noDisturbingEndTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(UITools.getLocaleTextResource(R.string.end_time), noDisturbingEndTimeView,
                        new Method.Action1<String>() {
                            @Override
                            public void invoke(String startTime) {
                                // The value is the formatted end time, already written to
                                // noDisturbingEndTimeView by setTime.
                                UserSettingUtil.setNoDisturbingEndTime(startTime);
                            }
                });
            }
        });

        alertSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringtone label is not updated here; onResume rereads it when this screen
                // comes back.
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), MsgRingSettingFragment.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        alertSoundTextView.setText(RingSettingManager.INSTANCE.getTitle());
    }

    protected View noDisturbingStartTimeLayout, noDisturbingEndTimeLayout, noDisturbingTimeLayout;
    protected TextView noDisturbingStartTimeView, noDisturbingEndTimeView;
    protected SwitchView1 noDisturbingSwitch;
    /**
     * Built when the fragment is constructed, so it already exists when initViews passes it the
     * time layout.
     */
    protected SlideAnimationWrapper slideAnimationWrapper = new SlideAnimationWrapper();

    /**
     * Opens a time picker seeded from the text of targetView; OK writes the picked time to
     * targetView as "HH:mm" and then calls callback with that text if it is not null; Cancel
     * changes nothing.
     */
    protected void setTime(String title, final TextView targetView, final Method.Action1<String> callback) {
        // The same formatter parses the current text, is given to the picker, and formats the
        // result, so the label always holds the 24-hour "HH:mm" form.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date beginTime;
        try {
            // A parsed "HH:mm" string yields that time of day with no real date part; only the
            // hour and minute matter here.
            beginTime = dateFormat.parse(targetView.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            // Falls back to the current hour on the hour, e.g. 14:37:52 becomes 14:00:00.
            beginTime = new Date();
            beginTime.setMinutes(0);
            beginTime.setSeconds(0);
        }

        final DatetimePickerView datetimePickerView = new DatetimePickerView(getActivity(), beginTime, dateFormat);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Date date = datetimePickerView.getSelectedDate();
                String text = dateFormat.format(date);
                // The label is updated before the callback runs, so the screen and the stored
                // value hold the same text.
                targetView.setText(text);
                if (callback != null)
                    callback.invoke(text);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(UITools.getLocaleTextResource(R.string.ok), positiveListener)
                .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel), negativeListener)
                .setView(datetimePickerView)
                .setTitle(title)
                .create()
                .show();
    }


    /**
     * Sets the switch to onOff with the false second argument.
     */
    private void setting(View view, boolean onOff) {
        SwitchView1 switchView = (SwitchView1) view;
        if (onOff) {
            switchView.setChecked(true, false);
        } else {
            switchView.setChecked(false, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            this.finish();
        }
    }

    @Override
    public void onChanged(View view, boolean checkState) {
        int id = view.getId();
        // Sound and vibration share this listener; the view id decides which SettingApi value is
        // written.
        if (id == R.id.sound_switch) {// 声音
            setting(view, checkState);
            settingApi.setSoundState(getActivity(), checkState);
        } else if (id == R.id.vibrate_switch) {// 振动
            setting(view, checkState);
            settingApi.setVibrateState(getActivity(), checkState);
        }
    }
}
