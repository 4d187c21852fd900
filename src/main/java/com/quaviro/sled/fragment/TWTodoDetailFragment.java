/*
 * Shows one team-work to-do task and lets the user act on it. It reads the task and ids from the
 * launching intent and fetches the approval detail on a background thread. It then loads a remote
 * form whose load callback fills in the values, the permissions, the header, the history track and
 * the action button. lastApproveModel is set in load() and read by every later step, so nothing
 * after the fetch works unless the fetch succeeded. The action button validates the form first,
 * then opens the submit-next or submit-end screen, and this screen finishes when that one returns
 * RESULT_OK.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.link.model.TWStepConfigModel;
import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.teamwork.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.KeyboardListenFrameLayout;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LogoLoaderView;
import com.quaviro.sled.view.SegmentView;
import com.quaviro.sled.view.SheetLayout;
import com.quaviro.sled.view.TWFormView;
import com.quaviro.sled.view.TWHistoryTrackView;
import com.quaviro.sled.view.TWRemoteFormView;
import com.quaviro.sled.view.TWTodoApproveHeadView;
import com.quaviro.sled.view.TWTodoHeadView;
import com.quaviro.sled.view.TWTodoReadHeadView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TWTodoDetailFragment extends CMBaseFragment {
    protected KeyboardListenFrameLayout keyboardListenFrameLayout;
    /**
     * The task model and both ids come from the launching intent; taskId and procInstId are the
     * keys sent to the detail request in load().
     */
    protected TWTodoTaskModel todoTaskModel;
    protected String taskId, procInstId;

    protected View backView;
    protected TextView titleView;
    protected LogoLoaderView loaderView;
    protected View optionLayout;
    protected TextView optionTextView;
    protected View optionView;
    protected ViewGroup headViewLayout;
    protected View containerScrollView;
    protected SegmentView segmentView;
    protected ViewGroup segmentContentLayout;
    protected TWRemoteFormView remoteFormView;
    protected TWHistoryTrackView historyTrackView;

    /**
     * Filled on the background thread in load(), then read by the form callback, by
     * initOptionLayout() and by both submit paths.
     */
    protected LastApproveModel lastApproveModel;
    /**
     * Filled from the same JSON as lastApproveModel, but as a TWFormExtraModel instance.
     */
    protected TWStepConfigModel stepConfigModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        todoTaskModel = (TWTodoTaskModel)intent.getSerializableExtra("todoTaskModel");
        taskId = intent.getStringExtra("taskId");
        procInstId = intent.getStringExtra("procInstId");
        return inflater.inflate(R.layout.tw_todo_detail_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        keyboardListenFrameLayout = (KeyboardListenFrameLayout)rootView;
        backView = findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        loaderView = (LogoLoaderView) findViewById(R.id.loader_view);
        optionLayout = findViewById(R.id.option_layout);
        optionTextView = (TextView) findViewById(R.id.option_text_view);
        optionView = findViewById(R.id.option_view);
        headViewLayout = (ViewGroup) findViewById(R.id.head_view_layout);
        containerScrollView = findViewById(R.id.container_scroll_view);
        segmentView = (SegmentView)findViewById(R.id.segment_view);
        segmentContentLayout = (ViewGroup)findViewById(R.id.segment_content_layout);
        remoteFormView = (TWRemoteFormView) findViewById(R.id.remote_form_view);
        historyTrackView = (TWHistoryTrackView) findViewById(R.id.history_track_view);

        // The action bar stays hidden until initOptionLayout() decides, which only happens after
        // the remote form has loaded.
        optionLayout.setVisibility(View.GONE);

        // The loader stays in its loading state until setModel() removes it; if the fetch fails it
        // is never removed.
        loaderView.setVisibility(View.VISIBLE);
        loaderView.setStatus(LoaderView.Status.LOADING);

        load();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Touching the scroll area hides the keyboard, and returning false lets the scroll view
        // still handle the touch.
        containerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager.hideSoftInputFromWindow();
                return false;
            }
        });
        segmentView.setOnIndexChangedListener(new SegmentView.OnIndexChangedListener() {
            @Override
            public void onChanged(SegmentView segmentView, int currentIndex) {
                // Every segment page is hidden and only the selected one is shown, so currentIndex
                // must be below the child count or getChildAt returns no view to show.
                for (int i = 0, len = segmentContentLayout.getChildCount(); i < len; i++) {
                    segmentContentLayout.getChildAt(i).setVisibility(View.GONE);
                }
                segmentContentLayout.getChildAt(currentIndex)
                        .setVisibility(View.VISIBLE);

                // Page index 1 gets a different root background from the other pages.
                if(currentIndex == 1) {
                    rootView.setBackgroundColor(0xfff1f1f1);
                } else {
                    rootView.setBackgroundColor(0xfff8f8f8);
                }
            }
        });
        remoteFormView.setListener(new TWFormView.TWFormViewListener() {
            @Override
            public void onLoaded() {
                try {
                    // Runs once the form definition has loaded, so the values from
                    // lastApproveModel can only be applied at this point.
                    remoteFormView.setValues(lastApproveModel.getFormData(), lastApproveModel.getFormRefData());
                    if(todoTaskModel.getTodoType() == 2) {
                        remoteFormView.readOnly();
                    } else {
                        remoteFormView.setPermissions(remoteFormView.getFormExtraModel()
                                .getProcPermissionList(todoTaskModel.getActName()));
                    }

                    // Called after the permissions are set, because the option button's validation
                    // runs against the form in this state.
                    initOptionLayout();

                    // Old header views are cleared first, so a second onLoaded() call replaces the
                    // header instead of stacking another one.
                    headViewLayout.removeAllViews();
                    TWTodoHeadView headView;
                    if(todoTaskModel.getTodoType() == 2) {
                        headView = new TWTodoReadHeadView(getActivity());
                    } else {
                        headView = new TWTodoApproveHeadView(getActivity());
                    }
                    headView.setModel(todoTaskModel, lastApproveModel, remoteFormView.getFormExtraModel());
                    headViewLayout.addView(headView);

                    historyTrackView.setModel(lastApproveModel, remoteFormView.getFormExtraModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadError() {

            }
        });
    }

    protected void initOptionLayout() throws Exception {
        if(todoTaskModel.getTodoType() == 2 || lastApproveModel.getProcInstModel().getStatus() == 10) {
            optionLayout.setVisibility(View.GONE);
            return;
        }
        optionLayout.setVisibility(View.VISIBLE);
        Method.Action handle;

        if(remoteFormView.getFormExtraModel().isFreestyle()) {
            optionTextView.setText(UITools.getLocaleTextResource(R.string.handle));
            // On a countersign task the button skips the choice sheet and submits through
            // gotoEnd().
            if(lastApproveModel.isCountersign()) {
                handle = new Method.Action() {
                    @Override
                    public void invoke() {
                        gotoEnd(optionTextView.getText().toString());
                    }
                };
            } else {
                handle = new Method.Action() {
                    @Override
                    public void invoke() {
                        // The sheet holds four buttons: return to the creator, pick the next
                        // handler, end the flow, and cancel.
                        final SheetLayout sheetLayout = new SheetLayout(getActivity());
                        View optionLayout = getActivity().getLayoutInflater()
                                .inflate(R.layout.tw_next_option_layout, null);
                        View button1View = optionLayout.findViewById(R.id.button1_view);
                        View button2View = optionLayout.findViewById(R.id.button2_view);
                        View button3View = optionLayout.findViewById(R.id.button3_view);
                        View button4View = optionLayout.findViewById(R.id.button4_view);
                        final TextView text1View = (TextView) optionLayout.findViewById(R.id.text1_view);
                        final TextView text2View = (TextView) optionLayout.findViewById(R.id.text2_view);
                        final TextView text3View = (TextView) optionLayout.findViewById(R.id.text3_view);

                        button4View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sheetLayout.hide();
                            }
                        });
                        button1View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pre-selects the task's creator as the only recipient; if reading
                                // the creator fails, the list is passed on empty.
                                ArrayList<DUserModel> sendtoList = new ArrayList<DUserModel>();
                                try {
                                    DUserModel model = new DUserModel();
                                    model.setUserId(todoTaskModel.getCreatorId());
                                    model.setName(todoTaskModel.getCreatorName());

                                    sendtoList.add(model);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                gotoNext(text1View.getText().toString(), sendtoList);
                                sheetLayout.hide();
                            }
                        });
                        button2View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no recipient list, the next-step screen starts with nobody
                                // pre-selected.
                                gotoNext(text2View.getText().toString());
                                sheetLayout.hide();
                            }
                        });
                        button3View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoEnd(text3View.getText().toString());
                                sheetLayout.hide();
                            }
                        });

                        sheetLayout.setContentView(optionLayout);

                        sheetLayout.show();
                    }
                };
            }
        } else {
            optionTextView.setText(UITools.getLocaleTextResource(R.string.handle));
            handle = new Method.Action() {
                @Override
                public void invoke() {
                    gotoNext(optionTextView.getText().toString());
                }
            };
        }

        // A final copy is needed because the anonymous click listener can only capture final
        // locals.
        final Method.Action finalHandle = handle;
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs on each click, and the chosen action only runs when the result
                // is true.
                check(new Method.Action1<Boolean>() {
                    @Override
                    public void invoke(Boolean isOK) {
                        if(isOK) {
                            finalHandle.invoke();
                        }
                    }
                });
            }
        });
    }

    /**
     * The intent's title replaces the layout's default text only when it is non-empty.
     */
    protected void setViews () {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Fetches the detail off the main thread and hands the filled model to setModel() on the UI
     * thread. A failure in the fetch or in filling the model shows load_failed. A failure while
     * rendering shows render_interface_fail.
     */
    protected void load() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = TeamWorkBusiness.approveTeamWorkDetail(taskId, procInstId);
                    final LastApproveModel model = new LastApproveModel();
                    stepConfigModel = new TWFormExtraModel();
                    ModelHelper.fill(model, json);
                    ModelHelper.fill(stepConfigModel, json);

                    // Assigned before the UI post, so the form's onLoaded() callback, which comes
                    // later, can already read it.
                    lastApproveModel = model;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setModel(model);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CMBaseApplication.Instance.postToast(getString2(R.string.render_interface_fail), Toast.LENGTH_LONG);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    CMBaseApplication.Instance.postToast(getString2(R.string.load_failed), Toast.LENGTH_LONG);
                }
            }
        }.start();
    }

    /**
     * Removes the loader from the view tree rather than hiding it, then loads the form for the
     * process's business type; the rest of the rendering continues in onLoaded().
     */
    protected void setModel(LastApproveModel model) throws Exception {
        ((ViewGroup)loaderView.getParent()).removeView(loaderView);

        TWProcInstModel procInstModel = model.getProcInstModel();
        remoteFormView.load(procInstModel.getBusinessType(), 0);
    }

    /**
     * When the keyboard is open it is hidden first, and validation waits 200 ms so that the scroll
     * target is measured after the layout has resized; otherwise the callback runs at once.
     */
    protected void check(final Method.Action1<Boolean> callback) {
        if(keyboardListenFrameLayout.hasKeyboard()) {
            InputMethodManager
                    .hideSoftInputFromWindow();

            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isOK = checkCore();
                    callback.invoke(isOK);
                }
            }, 200);
        } else {
            boolean isOK = checkCore();
            callback.invoke(isOK);
        }
    }

    /**
     * On failure it scrolls to the first invalid field, at the form's top plus that item's top;
     * for example, 400 + 120 gives scroll y 520, while x stays where it is.
     */
    protected boolean checkCore() {
        if(remoteFormView.validate()) {
            return true;
        } else {
            containerScrollView.scrollTo(
                    containerScrollView.getScrollX(), remoteFormView.getTop() +
                            remoteFormView.getFirstErrorItemView().getTop());
            return false;
        }
    }

    protected void gotoNext(String title) {
        gotoNext(title, null);
    }

    /**
     * The form view is handed over through a static field, so it must be set before the next
     * screen starts. On RESULT_OK this screen closes, and any other result keeps it open.
     */
    protected void gotoNext(String title, ArrayList<DUserModel> sendToUserSelectedList) {
        try {
            TWSubmitNextFragment.curRemoteFormView = remoteFormView;
            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), TWSubmitNextFragment.class);
            intent.putExtra("title", title);
            intent.putExtra("lastApproveModel", lastApproveModel);
            intent.putExtra("flowType", "normal");
            intent.putExtra("sendToUserSelectedList", sendToUserSelectedList);
            startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if(resultCode == Activity.RESULT_OK) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void gotoEnd(String title) {
        try {
            TWSubmitNextFragment.curRemoteFormView = remoteFormView;
            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), TWSubmitEndFragment.class);
            intent.putExtra("title", title);
            intent.putExtra("lastApproveModel", lastApproveModel);
            // Countersign tasks are sent with flowType "countersign" and all others with "finish";
            // the "normal" value is used only by gotoNext().
            intent.putExtra("flowType", lastApproveModel.isCountersign() ? "countersign" : "finish");
            startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if(resultCode == Activity.RESULT_OK) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
