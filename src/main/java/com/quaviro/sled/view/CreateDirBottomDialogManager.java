/*
 * Drives a bottom sheet that asks for a new folder name and hands the confirmed text to an Action1
 * listener. showDialog builds a fresh sheet on each call, shows it through the activity's support
 * fragment manager and opens the keyboard. When a parent folder id is given, a suggested name is
 * fetched in the background from checkDirName and written as both hint and text; any edit that
 * differs from hintText cancels that fetch. titleText and hintText are read when the sheet is
 * built, so their setters take effect only for later showDialog calls.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class CreateDirBottomDialogManager implements View.OnClickListener {
    private Activity mContext;
    private BottomDialogWindow mBottomSheetDialog;
    private EditText mInputView;
    private Button mCancelBtn;
    private Button mConfirmBtn;
    private Method.Action1<String> onConfirmListener;
    private String titleText;
    /**
     * Default suggestion; it is replaced by a fetched name, and the text watcher compares against
     * it to tell a user edit from the pre-filled text.
     */
    private String hintText = UITools.getLocaleTextResource(R.string.create_folder);

    private String parentDirId;
    private String classId;
    /**
     * Pending name-suggestion fetch; disposed before a new one starts and when the user types a
     * different name.
     */
    private Disposable loadDirNameSub;
    private View loadingView;

    /**
     * mContext must be a FragmentActivity, because showDialog casts it to reach the support
     * fragment manager.
     */
    public CreateDirBottomDialogManager(Activity mContext) {
        this.mContext = mContext;
    }

    public void hideDialog() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mBottomSheetDialog != null && mBottomSheetDialog.isVisible();
    }

    public void showDialog(View anchorView) {
        showDialog(anchorView, null, null);
    }

    public void showDialog(View anchorView, final String parentDirId, final String classId) {
        // The field is cleared so the check below rebuilds the sheet and all its views on every
        // call.
        mBottomSheetDialog = null;
        if (mBottomSheetDialog == null) {
            initBottomSheetDialog();
        }
        // Resize mode shrinks the window above the keyboard instead of letting the keyboard cover
        // the sheet.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBottomSheetDialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "");
        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager.showSoftInput(mInputView);
            }
        }, 100);

        this.parentDirId = parentDirId;
        this.classId = classId;
        // Without a parent id no fetch runs and the field keeps hintText as its name.
        if (!TextUtils.isEmpty(this.parentDirId)) {
            if (loadDirNameSub != null && !loadDirNameSub.isDisposed())
                loadDirNameSub.dispose();
            loadingView.setVisibility(View.VISIBLE);

            // checkDirName is blocking, so it is deferred to the io thread; errors from it only hide
            // the loading view and keep the current default name.
            loadDirNameSub = Observable.defer(new Callable<ObservableSource<String>>() {
                @Override
                public ObservableSource<String> call() throws Exception {
                    String newDirName = DiskSdkClient.getInstance().checkDirName(parentDirId,
                            UITools.getString(R.string.create_folder), classId);
                    return Observable.just(newDirName);
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<String>() {
                @Override
                public void accept(String newDirName) throws Exception {
                    loadingView.setVisibility(View.INVISIBLE);
                    // hintText is assigned before setText so the text watcher sees matching text
                    // and does not treat the fill as a user edit.
                    hintText = newDirName;
                    mInputView.setHint(newDirName);
                    mInputView.setText(newDirName);
                    inputViewSelectAll();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void initBottomSheetDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.disk2_create_dir_bottom_dialog_layout, null);
        mBottomSheetDialog = new BottomDialogWindow();
        mBottomSheetDialog.setRootView(contentView);
        TextView titleView = contentView.findViewById(R.id.title_view);
        TextView textView = contentView.findViewById(R.id.textView);
        mInputView = contentView.findViewById(R.id.et_dir_name);
        loadingView = contentView.findViewById(R.id.loading_view);
        mCancelBtn = contentView.findViewById(R.id.btn_cancel);
        mConfirmBtn = contentView.findViewById(R.id.btn_confirm);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // Only a non-empty title replaces both texts; otherwise they keep the layout's own
        // defaults.
        if(!TextUtils.isEmpty(titleText)){
            titleView.setText(titleText);
            textView.setText(titleText);
        }
        mInputView.setHint(hintText);
        mInputView.setText(hintText);
        inputViewSelectAll();
        // Registered after the initial fill, so only later changes reach it.
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals(hintText)) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (loadDirNameSub != null && !loadDirNameSub.isDisposed()) {
                        loadDirNameSub.dispose();
                    }
                }
            }
        });

        // Tapping the area outside the form dismisses the sheet.
        contentView.findViewById(R.id.fl_outside_disk_create_dir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Examples: "report.txt" has its last dot at index 6, so characters 0 to 5 are selected;
     * ".env" has it at 0 and "docs" has none (-1), so both select everything.
     */
    protected void inputViewSelectAll() {
        String text = mInputView.getText().toString();
        int index = text.lastIndexOf("."); // 只选中最后一个.之前的部分，不含后缀
        if (index < 1)
            mInputView.selectAll();
        else
            mInputView.setSelection(0, index);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mCancelBtn)) {
            hideDialog();
        } else if (view.equals(mConfirmBtn)) {
            // An empty field falls back to the hint, which holds the current suggestion; confirm
            // itself does not dismiss the sheet.
            if (TextUtils.isEmpty(mInputView.getText().toString())) {
                mInputView.setText(mInputView.getHint());
            }
            if (onConfirmListener != null) {
                onConfirmListener.invoke(mInputView.getText().toString());
            }
        }
    }

    public void setOnConfirmListener(Method.Action1<String> onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }
}
