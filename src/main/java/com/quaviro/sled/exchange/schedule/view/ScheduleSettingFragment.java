/*
 * Settings screen for schedules. A switch backed by ScheduleLocalStore turns a stored
 * schedule-enable flag on and off. A clear row asks for confirmation in a bottom sheet before
 * deleting the current user's locally written schedules. The flag is read once when the view is
 * created and written back on each switch change. Clearing runs off the main thread while a
 * progress dialog is shown, and the dialog then receives a success text.
 */
package com.quaviro.sled.exchange.schedule.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.action.ScheduleLocalStore;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.home.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionBottomSheet;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

// 日程设置
public class ScheduleSettingFragment extends CMBaseFragment {

    private static final String TAG  ="ScheduleSettingFragment";
    private View mCleanView;
    private SwitchView1 mScheduleEnableSwitch;

    public ScheduleSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ScheduleLocalStore scheduleLocalStore = new ScheduleLocalStore();
        mScheduleEnableSwitch = view.findViewById(R.id.schedule_setting_enable_switch);
        // The flag is read only here; afterwards the stored value changes only through the
        // listener below.
        boolean scheduleEnable = scheduleLocalStore.isScheduleSettingEnable(getContext());
        // Each toggle writes the new state to storage at once, using the sender view's context.
        mScheduleEnableSwitch.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View sender, boolean checkState) {
                scheduleLocalStore.setScheduleSettingEnable(sender.getContext(), checkState);
            }
        });
        mScheduleEnableSwitch.setChecked(scheduleEnable);
        mCleanView = view.findViewById(R.id.fragment_schedule_clean_ll);
        mCleanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClearCore(
                        "清空手机里日历里由时信+写入的日程",
                        "删除手机日历日程",

                        new Method.Action() {
                            @Override
                            public void invoke() {
                                // getContext() is evaluated when the action runs on the background
                                // thread, not when the row is clicked.
                                ScheduleLocalStore scheduleLocalStore = new ScheduleLocalStore();
                                scheduleLocalStore.clearCurrentUserLocalSchedule(getContext());
                            }
                        });          
            }
        });
    }

    /**
     * Shows a bottom sheet with the title and a single item. Choosing the item runs clearAction on
     * a computation thread while the progress dialog is shown, then passes a success text to that
     * dialog.
     */
    private void doClearCore(String titeText, String itemText, final Method.Action clearAction) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
        // The anonymous callbacks below reach the dialog through this holder.
        final AtomicReference<ProgressDialog> progressDialogAtomicReference = new AtomicReference<>(progressDialog);
        ActionBottomSheet.createInstance(getActivity())
                .setTitleView(titeText)
                .addItem(itemText, new Method.Action2<String, View>() {
                    @Override
                    public void invoke(String s, View view) {
                        // In this chain, the subscribeOn nearest the source puts subscribe, and so
                        // clearAction, on a computation thread. The later subscribeOn(mainThread)
                        // moves the subscription step itself, including doOnSubscribe, to the main
                        // thread. observeOn(mainThread) delivers onNext and onError there for the
                        // dialog updates.
                        Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                clearAction.invoke();
                                try {
                                    // The one-second pause keeps the progress dialog visible for
                                    // at least that long, even when clearing is instant.
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only onNext is emitted and onComplete is never called, so this
                                // success text is the one signal the observer acts on.
                                emitter.onNext(UITools.getLocaleTextResource(R.string.empty_success));
                            }
                        })
                                .subscribeOn(Schedulers.computation())
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        // Runs on the main thread before clearAction starts, so
                                        // the dialog is already visible while clearing runs.
                                        progressDialogAtomicReference.get().show();
                                    }
                                })
                                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    // An exception thrown by clearAction arrives here and is
                                    // handled only by a debug log call.
                                    @Override
                                    public void onError(Throwable e) {
                                        LogPrint.debug("");
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        // Hands the success text to the same dialog that
                                        // doOnSubscribe showed.
                                        progressDialogAtomicReference.get().success(s, null);
                                    }
                                });
                    }
                })
                .show();
    }
}
