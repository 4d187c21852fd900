/*
 * Shows a read-only detail page for one teamwork process instance and lets its starter abort it.
 * The task, process and activity ids come from the launching intent. initViews starts load(),
 * which fetches the approval detail on a worker thread, stores it in lastApproveModel and then
 * asks the remote form to load by business type. When the form reports it has loaded, the listener
 * fills in the form values, header and history from that stored model, so the model must be set
 * before the form load is posted. Aborting runs from the confirm dialog to end(), which calls the
 * server and then reloads the page.
 */
package com.quaviro.sled.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LogoLoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SegmentView;
import com.quaviro.sled.view.TWFormView;
import com.quaviro.sled.view.TWHistoryTrackView;
import com.quaviro.sled.view.TWProcInstDetailHeadView;
import com.quaviro.sled.view.TWRemoteFormView;

import org.json.JSONObject;

public class TWProcInstDetailFragment extends CMBaseFragment {
    protected TextView titleView;
    protected View backView;
    protected ViewGroup headViewLayout;
    protected LogoLoaderView loaderView;
    protected SegmentView segmentView;
    protected ViewGroup segmentContentLayout;
    protected TWRemoteFormView remoteFormView;
    protected TWHistoryTrackView historyTrackView;
    protected View optionLayout;

    /**
     * Ids read from the intent in onCreateView2; taskId and procInstId go to the detail request,
     * and procInstId alone to the abort request.
     */
    protected String procInstId;
    protected String actName;
    protected String taskId;

    /**
     * Written on the worker thread in load() before the form load is posted, then read by the
     * form's onLoaded callback and setModel.
     */
    protected LastApproveModel lastApproveModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Extras are read here, before initViews runs load(), so the request sees these ids.
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        procInstId = intent.getStringExtra("procInstId");
        actName = intent.getStringExtra("actName");
        return inflater.inflate(R.layout.tw_proc_inst_detail_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        backView = findViewById(R.id.back_view);
        headViewLayout = (ViewGroup) findViewById(R.id.head_view_layout);
        loaderView = (LogoLoaderView) findViewById(R.id.loader_view);
        segmentView = (SegmentView) findViewById(R.id.segment_view);
        segmentContentLayout = (ViewGroup) findViewById(R.id.segment_content_layout);
        remoteFormView = (TWRemoteFormView) findViewById(R.id.remote_form_view);
        historyTrackView = (TWHistoryTrackView) findViewById(R.id.history_track_view);
        optionLayout = findViewById(R.id.option_layout);

        // The form is always read-only on this page, and the abort option stays hidden until
        // setModel decides the viewer may use it.
        remoteFormView.readOnly();
        optionLayout.setVisibility(View.GONE);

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
        segmentView.setOnIndexChangedListener(new SegmentView.OnIndexChangedListener() {
            @Override
            public void onChanged(SegmentView view, int index) {
                // Segment index i shows the i-th child of segmentContentLayout and hides all the
                // others, so tabs and children must be in the same order.
                int len = segmentContentLayout.getChildCount();
                for(int i = 0; i < len; i++){
                    segmentContentLayout.getChildAt(i).setVisibility(View.GONE);
                }
                segmentContentLayout.getChildAt(index).setVisibility(View.VISIBLE);

                if(index == 1) {
                    rootView.setBackgroundColor(0xFFF1F1F1);
                }
                else {
                    rootView.setBackgroundColor(0xFFF8F8F8);
                }
            }
        });
        remoteFormView.setListener(new TWFormView.TWFormViewListener() {
            @Override
            public void onLoaded() {
                try {
                    // Clears any header from an earlier load, so reloading after an abort does not
                    // stack a second header view.
                    headViewLayout.removeAllViews();
                    // Per-activity permissions are applied only when an activity name was passed;
                    // otherwise the form keeps whatever permissions it loaded with.
                    if(!TextUtils.isEmpty(actName))
                        remoteFormView.setPermissions(remoteFormView.getFormExtraModel().getProcPermissionList(actName));

                    // Values are set after the permissions so that they show under those
                    // permissions.
                    remoteFormView.setValues(lastApproveModel.getFormData(), lastApproveModel.getFormRefData());

                    setModel(lastApproveModel);

                    historyTrackView.setModel(lastApproveModel, remoteFormView.getFormExtraModel());
                }
                catch (Exception e) {
                    // A failure here is only logged; the loader stays visible, because setModel is
                    // what hides it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadError() {

            }
        });
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryEnd();
            }
        });
    }

    protected void setViews() {
        // With no title extra, the title view keeps the text from the layout.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title))
            titleView.setText(title);
    }

    protected void load() {
        // Hiding the option again means a reload, such as after an abort, cannot leave a stale
        // abort button showing while data is fetched.
        loaderView.setVisibility(View.VISIBLE);
        loaderView.setStatus(LoaderView.Status.LOADING);
        optionLayout.setVisibility(View.GONE);

        // The detail request runs off the UI thread, and only the form load is posted back with
        // runOnUiThread.
        new Thread(){
            public void run() {
                try {
                    JSONObject d = TeamWorkBusiness.approveTeamWorkDetail(taskId, procInstId);
                    final LastApproveModel model = new LastApproveModel();
                    ModelHelper.fill(model, d);
                    lastApproveModel = model;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TWProcInstModel procInstModel = model.getProcInstModel();
                                // Finishing this load is what triggers onLoaded in the listener
                                // set in initListeners.
                                remoteFormView.load(procInstModel.getBusinessType(), 0);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                // A missing process model or a failed form start only shows a
                                // toast.
                                CMBaseApplication.Instance.postToast(getString2(R.string.load_failed), 1);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A failed request or model fill shows the same toast; lastApproveModel keeps
                    // whatever value it had before.
                    CMBaseApplication.Instance.postToast(getString2(R.string.load_failed), 1);
                }
            }
        }.start();
    }

    protected void setModel(LastApproveModel model) throws Exception {
        // The abort option is shown only when this login id equals the process starter's id.
        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        // A new header is built on each load; onLoaded removes the old one before this runs.
        TWProcInstDetailHeadView headView = new TWProcInstDetailHeadView(getActivity());
        headView.setModel(lastApproveModel, remoteFormView.getFormExtraModel());
        headViewLayout.addView(headView);
        // This is the only place the loader is hidden, so it is reached only when a load succeeds
        // fully.
        loaderView.setVisibility(View.GONE);

        TWProcInstModel procInstModel = model.getProcInstModel();
        // Only the starter may abort, and only while the process has not ended (status 10)
        if(userId.equals(procInstModel.getStarterId()) && procInstModel.getStatus() != 10)
            optionLayout.setVisibility(View.VISIBLE);
    }

    protected void tryEnd() {
        // Pressing OK starts end() and then dismisses the dialog; Cancel only dismisses it.
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        end();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.reminder)
                .setMessage(R.string.sure_abort_this_teamwork)
                .create()
                .show();
    }

    protected void end() {
        // A progress dialog that cannot be cancelled blocks the page until the abort request
        // succeeds or fails.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.adort_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            public void run() {
                try {
                    // Ends the process instance by procInstId; if this throws, the catch below
                    // shows the failure message.
                    TeamWorkBusiness.endTeamWorkForm(procInstId);

                    // After the success message, the page reloads so the header, history and
                    // option reflect the new status, and a data-changed broadcast carries taskId.
                    progressDialog.success(getString2(R.string.abort_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            load();
                            TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.SUBMIT_NEXT_ACTION, taskId);
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // On failure no follow-up action runs, so the page keeps its current data and
                    // the abort option stays visible.
                    progressDialog.error(getString2(R.string.abort_fail), null);
                }
            }
        }.start();
    }

}
