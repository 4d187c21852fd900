/*
 * Lets the user choose a pin level (one of two) and a duration (3, 5 or 7 days, or a custom 1 to
 * 365 days) for the post whose id comes in the "blog_id_flag" intent extra, then sends both to
 * BlogServiceV1.addBlogTop. The choices live in selectLevelId, selectTimeId and userDefinedDays.
 * Click handlers change these fields and then call setSelectLevel or setSelectTime, which show the
 * check image of the chosen row and hide the others. The custom duration comes from a bottom popup
 * with a wheel list that is built on first use, and its OK button writes userDefinedDays.
 * Submitting checks the network and shows a blocking progress dialog. The screen closes once the
 * server answers and stays open on a transport error.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BottomPopupWindow;
import com.quaviro.sled.view.ProgressDialog;
import com.weigan.loopview.LoopView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SettingBlogTopLevelFragment extends CMBaseFragment {

    /**
     * Each id names a check image whose parent view is the clickable row, and the same id serves
     * as the selection key. Index 0 is the default level. sendBlogLevel sends 1 for
     * R.id.iv_one_level and 2 for any other level.
     */
    private int levelIds[] = new int[]{R.id.iv_one_level, R.id.iv_second_level};
    /**
     * The order is 3, 5 and 7 days, then custom. The last entry opens the day picker instead of
     * selecting its row directly.
     */
    private int timeIds[] = new int[]{R.id.iv_time_three_days, R.id.iv_time_five_days, R.id.iv_time_seven_days, R.id.iv_time_user_defined_days};
    private int selectLevelId = levelIds[0];
    private int selectTimeId = timeIds[0];
    /**
     * This value is sent as topTime. It starts at 3 to match the default three-day row, and
     * setSelectTime rewrites it whenever a fixed row is selected.
     */
    private int userDefinedDays = 3;
    private String blogId;//微博id
    /**
     * Holds the pending request. It is disposed before a new submit and in onDestroy, so a late
     * reply does not update a finished screen.
     */
    private Disposable disposable;
    /**
     * Built on the first open in showUserDefinedTimeSelect and reused afterwards, so the wheel
     * keeps its last position between opens.
     */
    private BottomPopupWindow mBottomSheetDialog;
    private TextView userDefinedDaysView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is null when the extra is absent, and in that case null is passed on to addBlogTop.
        blogId = getIntent().getStringExtra("blog_id_flag");
        return inflater.inflate(R.layout.setting_blog_top_level_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        userDefinedDaysView = findViewById(R.id.tv_user_defined_days);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so findViewById can reach the images, and marks the
        // default level and three-day rows.
        setSelectLevel();
        setSelectTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for (int i = 0; i < levelIds.length; i++) {
            // Copied into a local so that each listener captures its own row's id.
            int levelId = levelIds[i];
            ImageView view = findViewById(levelId);
            // The listener goes on the parent, so the whole row responds to taps and not just the
            // small check image. Each image must therefore sit directly inside its row in the
            // layout.
            View row = (View) view.getParent();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLevelId = levelId;
                    setSelectLevel();
                }
            });
        }

        for (int i = 0; i < timeIds.length; i++) {
            int timeId = timeIds[i];
            ImageView view = findViewById(timeId);
            View row = (View) view.getParent();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom row only becomes selected when OK is pressed in the popup.
                    // Cancelling keeps the previous row and its userDefinedDays.
                    if (timeId == R.id.iv_time_user_defined_days) {
                        showUserDefinedTimeSelect(v);
                    } else {
                        // Hides the custom day label. The 0 assigned next is replaced at once in
                        // setSelectTime, so tapping the five-day row ends with userDefinedDays =
                        // 5.
                        userDefinedDaysView.setVisibility(View.INVISIBLE);
                        userDefinedDays = 0;
                        selectTimeId = timeId;
                        setSelectTime();
                    }
                }
            });
        }

        findViewById(R.id.btn_ok_setting_blog_top_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBlogLevel();
            }
        });
    }

    private void showUserDefinedTimeSelect(View view) {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomPopupWindow(getActivity(), R.layout.select_user_defined_time_layout);

            final LoopView loopView = mBottomSheetDialog.getContentView().findViewById(R.id.loopView);

            mBottomSheetDialog.getContentView().findViewById(R.id.cancel_select_user_defined).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });

            mBottomSheetDialog.getContentView().findViewById(R.id.ok_select_user_defined).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wheel positions start at 0 while the items start at 1 day, so position 4
                    // gives 5 days.
                    int position = loopView.getSelectedItem();
                    userDefinedDays = position + 1;
                    mBottomSheetDialog.dismiss();
                    userDefinedDaysView.setVisibility(View.VISIBLE);
                    String text = String.format(UITools.getLocaleTextResource(R.string.days_s), userDefinedDays + "");
                    userDefinedDaysView.setText(text);
                    selectTimeId = R.id.iv_time_user_defined_days;
                    setSelectTime();
                }
            });

            List<String> items = new ArrayList<>();
            // Builds 365 labels in the same order as position + 1 above, one for each day count
            // from 1 to 365.
            for(int i = 1; i <= 365; i++){
                String text = String.format(UITools.getLocaleTextResource(R.string.days_s), i + "");
                items.add(text);
            }
            loopView.setItems(items);
            loopView.setItemsVisibleCount(7);
            // Position 2 is the "3 days" item, which matches the default duration.
            loopView.setInitPosition(2);
        }
        // Sets the soft input mode on the host window before the popup is shown at the tapped row.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBottomSheetDialog.show(view);
    }

    /**
     * Shows only the selected level's check image. INVISIBLE is used rather than GONE, so the row
     * layout does not shift.
     */
    private void setSelectLevel() {
        for (int i = 0; i < levelIds.length; i++) {
            int levelId = levelIds[i];
            ImageView view = findViewById(levelId);
            view.setVisibility(levelId == selectLevelId ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setSelectTime() {
        for (int i = 0; i < timeIds.length; i++) {
            int timeId = timeIds[i];
            ImageView view = findViewById(timeId);
            // For the custom row no branch below matches, so userDefinedDays keeps the value
            // chosen in the picker.
            if (timeId == selectTimeId) {
                if (timeId == R.id.iv_time_three_days) {
                    userDefinedDays = 3;
                } else if (timeId == R.id.iv_time_five_days) {
                    userDefinedDays = 5;
                } else if (timeId == R.id.iv_time_seven_days) {
                    userDefinedDays = 7;
                }
            }
            view.setVisibility(timeId == selectTimeId ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void sendBlogLevel() {
        // When offline it shows only a toast and returns before any dialog or request is created.
        if (!NetworkUtil.checkNetwork(getActivity())) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);
            return;
        }

        // Cancels any earlier request still in flight, so only one reply drives the dialog.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
        // The dialog cannot be cancelled by the user. It ends only through success or error below.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Starts from userDefinedDays, which setSelectTime has already set for a fixed row and the
        // picker has set for the custom row.
        int topTime = userDefinedDays;
        if(selectLevelId == R.id.iv_time_three_days){
            topTime = 3;
        }else if(selectLevelId == R.id.iv_time_five_days){
            topTime = 5;
        }else if(selectLevelId == R.id.iv_time_seven_days){
            topTime = 7;
        }
        // The level is sent as 1 or 2 and the days as a string. The call runs on the io scheduler
        // and the results arrive on the main thread, so the dialog can be updated safely.
        BlogServiceV1.Instance.addBlogTop(blogId, selectLevelId == R.id.iv_one_level ? 1 : 2, topTime + "").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(DataResult2 dataResult) {
                        // Both success and a failure reported by the server finish the screen once
                        // the dialog runs its action.
                        if (dataResult.isSuccess()) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.setup_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    finish();
                                }
                            });
                        } else {
                            String errMsg = dataResult.getMessage();
                            // Uses the generic failure text when the server gives no message.
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = UITools.getLocaleTextResource(R.string.setup_failed);
                            }
                            progressDialog.error(errMsg, new Method.Action() {
                                @Override
                                public void invoke() {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error shows a message with a null action, so the screen
                        // stays open and the user can submit again.
                        progressDialog.error(CustomException.formatMessage(e,getString2(R.string.setup_failed)), null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
