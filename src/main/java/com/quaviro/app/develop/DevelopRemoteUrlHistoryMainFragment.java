/*
 * Lets a developer type, scan or pick a URL, checks it, records it in the
 * DevelopRemoteUrlHistoryModel table and opens it through DevelopRemoteUrlHostFragment.
 * onCreateView inflates the layout, finds views, attaches listeners and loads the stored history
 * into a RecyclerView whose adapter reads the shared historys list. The mode field switches
 * between normal and edit states: focusing the address field or scanning a code enters edit mode,
 * which swaps the option switcher, shows a mask and the keyboard, while tapping the mask, losing
 * focus or pressing back leaves it. go() is the single path for opening a URL, shared by the start
 * button and history rows.
 */
package com.quaviro.app.develop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.appcontainer.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.activity.ActivityResultAction;
import com.quaviro.utils.activity.IActivityResultActionManager;
import com.quaviro.utils.activity.IBackPressListener;
import com.google.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevelopRemoteUrlHistoryMainFragment extends Fragment implements IBackPressListener {
    /**
     * The two mode values double as ViewSwitcher child indexes: child 0 is shown in normal mode
     * and child 1 in edit mode.
     */
    protected static final int NORMAL_MODE = 0;
    protected static final int EDIT_MODE = 1;

    protected View rootView;
    protected View backView;
    protected EditText addressView;
    protected ViewSwitcher optionView;
    protected View startView;
    protected View scanView;
    protected RecyclerView recyclerView;
    protected View maskView;
    /**
     * Kept as a field so loadHistorys can call notifyDataSetChanged after it swaps in a new list.
     */
    protected RecyclerView.Adapter historysAdapter;
    protected int mode = NORMAL_MODE;
    /**
     * Replaced as a whole by loadHistorys; the adapter reads this field on every call, so it sees
     * the newest list.
     */
    protected List<DevelopRemoteUrlHistoryModel> historys = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.develop_remote_url_history_main_fragment, null);
        initViews();
        initListeners();
        // loadHistorys calls notifyDataSetChanged on historysAdapter, which only exists after
        // initViews has run initRecyclerView.
        loadHistorys();
        return rootView;
    }

    protected void initViews() {
        backView = rootView.findViewById(R.id.back_view);
        addressView = rootView.findViewById(R.id.address_view);
        optionView = rootView.findViewById(R.id.option_view);
        startView = rootView.findViewById(R.id.start_view);
        scanView = rootView.findViewById(R.id.scan_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        maskView = rootView.findViewById(R.id.mask_view);
        initRecyclerView();
    }

    protected void initListeners() {
        backView.setOnClickListener((v) -> {
            getActivity().finish();
        });
        startView.setOnClickListener((v) -> {
            go();
        });
        // Focus drives the mode. startEdit and cancelEdit return early when the mode already
        // matches, so their own requestFocus and clearFocus calls, which fire this listener again,
        // do nothing more.
        addressView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                startEdit();
            } else {
                cancelEdit();
            }
        });
        // The mask is visible only in edit mode; tapping it leaves edit mode.
        maskView.setOnClickListener((v) -> {
            cancelEdit();
        });
        scanView.setOnClickListener((v) -> {
            // The host activity must implement IActivityResultActionManager; the scan result comes
            // back through the ActivityResultAction callback, not through onActivityResult.
            IActivityResultActionManager activityResultActionManager = (IActivityResultActionManager) getActivity();
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            activityResultActionManager.startActivityForResult(intent, new ActivityResultAction(activityResultActionManager) {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The scanner returns its text under the "result" extra; an empty or
                        // missing value shows a toast and leaves the field unchanged.
                        String result = data.getExtras().getString("result");
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(getActivity(), "抱歉,什么都没扫描到", Toast.LENGTH_LONG).show();
                        } else {
                            addressView.setText(result);
                            // Enters edit mode so the scanned URL can be reviewed before it is
                            // opened; nothing is opened automatically.
                            startEdit();
                        }
                    }
                }
            });
        });
    }

    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(historysAdapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Inflated with no parent, so the layout params are set here by hand: full width,
                // height wrapping the content.
                View rootView = getLayoutInflater().inflate(R.layout.develop_remote_url_history_item, null);
                rootView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(rootView) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // Listeners are set again on each bind so they capture the model at this position.
                DevelopRemoteUrlHistoryModel historyModel = historys.get(i);
                TextView addressView = viewHolder.itemView.findViewById(R.id.address_view);
                View createActionView = viewHolder.itemView.findViewById(R.id.create_action_view);
                View delView = viewHolder.itemView.findViewById(R.id.del_view);
                addressView.setText(historyModel.getUrl());
                viewHolder.itemView.setOnClickListener((v) -> {
                    // The local addressView shadows the field, so the outer instance is named to
                    // fill the fragment's address box; go then opens the URL and refreshes its
                    // lastUsedDate.
                    DevelopRemoteUrlHistoryMainFragment.this.addressView.setText(historyModel.getUrl());
                    go();
                });
                delView.setOnClickListener((v) -> {
                    // Deletes every stored row with this URL, then re-queries the table so the
                    // list redraws without it.
                    DevelopRemoteUrlHistoryModel.delete(historyModel.getUrl());
                    loadHistorys();
                });
                // Hook for subclasses; this version always hides the view.
                initCreateActionView(createActionView, historyModel.getUrl());
            }

            @Override
            public int getItemCount() {
                return historys.size();
            }
        });
    }

    @Override
    public boolean onBackPress() {
        // In edit mode back only leaves edit mode and reports true; in normal mode it reports
        // false, leaving the press to the caller.
        if (mode == EDIT_MODE) {
            cancelEdit();
            return true;
        }
        return false;
    }

    protected void loadHistorys() {
        // Re-queries the 50 most recently used entries, newest first, on each call.
        historys = DevelopRemoteUrlHistoryModel.getHistorys();
        historysAdapter.notifyDataSetChanged();
    }

    protected void go() {
        String url = addressView.getText().toString();
        // The whole text must match WEB_URL, so text with a trailing space is rejected with a
        // toast and nothing is saved.
        boolean matches = Patterns.WEB_URL.matcher(url).matches();
        if (!matches) {
            Toast.makeText(getContext(), "无效的链接地址", Toast.LENGTH_LONG).show();
            return;
        }
        // Since url is the table's primary key, an existing row is reused and only its
        // lastUsedDate changes; otherwise a new row is built, and save writes either case.
        DevelopRemoteUrlHistoryModel byUrl = DevelopRemoteUrlHistoryModel.getByUrl(url);
        if (byUrl == null) {
            byUrl = new DevelopRemoteUrlHistoryModel();
            byUrl.url = url;
        }
        byUrl.lastUsedDate = new Date();
        byUrl.save();
        startRemoteUrlActivity(url);
        // The list is reloaded one second later, posted through the RecyclerView so the reload
        // runs on the main thread.
        recyclerView.postDelayed(() -> {
            loadHistorys();
        }, 1000);
    }

    protected void startRemoteUrlActivity(String url) {
        // Passes no params and always sets the debug flag, which makes the host screen request the
        // logcat overlay.
        DevelopRemoteUrlHostFragment.start(getActivity(), url, null, true);
    }

    protected void initCreateActionView(View view, String url) {
        view.setVisibility(View.GONE);
    }

    protected void startEdit() {
        if (mode == EDIT_MODE) {
            return;
        }
        // The mode is set before requestFocus below so that the focus listener's nested startEdit
        // call returns at once.
        mode = EDIT_MODE;
        optionView.setDisplayedChild(EDIT_MODE);
        maskView.setVisibility(View.VISIBLE);
        addressView.requestFocus();
        InputMethodManager.showSoftInput(addressView);
        // Puts the cursor at the end of the current text; for a 10-character URL the selection
        // becomes index 10.
        Editable text = addressView.getText();
        if (text instanceof Spannable) {
            Spannable textSpanned = (Spannable) text;
            Selection.setSelection(textSpanned, text.length());
        }
    }

    protected void cancelEdit() {
        if (mode != EDIT_MODE) {
            return;
        }
        mode = NORMAL_MODE;
        optionView.setDisplayedChild(NORMAL_MODE);
        // INVISIBLE rather than GONE keeps the mask's space in the layout.
        maskView.setVisibility(View.INVISIBLE);
        addressView.clearFocus();
        InputMethodManager.hideSoftInputFromWindow(getContext());
    }
}
