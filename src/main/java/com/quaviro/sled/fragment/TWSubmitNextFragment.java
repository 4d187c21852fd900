/*
 * Collects who handles the next approval step, who gets a copy, an optional countersign flag and
 * an approval comment, then sends them with the remote form's data. onCreateView2 reads the
 * LastApproveModel and earlier user choices from the intent. initListeners wires the rows in one
 * of two ways: in freestyle forms the user picks handlers, otherwise the server's description is
 * shown. The static curRemoteFormView and the six selection lists are shared by the selector
 * callbacks, the display methods and sendSubmit. setViews needs the views that initViews binds,
 * and curRemoteFormView must be set before this fragment is created.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWFormOpinionModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.TWRemoteFormView;
import com.quaviro.sled.view.ViewUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TWSubmitNextFragment extends CMBaseFragment{
    /**
     * Form being approved, held in a static field. initListeners, displaySendToView, submit and
     * sendSubmit read it without a null check, so it must be assigned before this fragment builds
     * its views.
     */
    public static TWRemoteFormView curRemoteFormView;

    protected LastApproveModel lastApproveModel;
    protected String taskId;
    /**
     * Not reassigned in this class; passed unchanged as the flow type of the approval request.
     */
    protected String flowType = "normal";
    /**
     * Flow type of the previous step, taken from the intent; checkData compares it with
     * "countersign" to block a second countersign in a row.
     */
    protected String prevFlowType;

    /**
     * The six lists hold send-to and copy-to picks split into users, groups and organizations.
     * Each list is given to the contact selector as its preselection, replaced by the selector's
     * result, joined for display and sent in full on submit.
     */
    protected ArrayList<SelectorModel> sendToUserSelectedList = new ArrayList<SelectorModel>();
    protected ArrayList<SelectorModel> sendToGroupSelectedList = new ArrayList<SelectorModel>();
    protected ArrayList<SelectorModel> sendToOrganizationSelectedList = new ArrayList<SelectorModel>();
    protected ArrayList<SelectorModel> ccToUserSelectedList = new ArrayList<SelectorModel>();
    protected ArrayList<SelectorModel> ccToGroupSelectedList = new ArrayList<SelectorModel>();
    protected ArrayList<SelectorModel> ccToOrganizationSelectedList = new ArrayList<SelectorModel>();

    protected View backView;
    protected View okView;
    protected TextView titleView;
    protected View sendToLayout;
    protected TextView sendToView;
    protected View sendToIndicator;
    protected View ccToLayout;
    protected TextView ccToView;
    protected View ccToIndicator;
    protected View counterSignLayout;
    /**
     * Natural height of the countersign row, measured once on first layout; showCounterSignLayout
     * animates up to this value and checks it to detect the expanded state.
     */
    protected int counterSignLayoutHeight;
    protected SwitchView1 counterSignView;
    protected View procOpinionLayout;
    protected View commentLayout;
    protected EditText commentView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The intent must carry this extra, since taskId and the descriptions used in
        // initListeners are read from it straight away.
        lastApproveModel = (LastApproveModel) intent.getSerializableExtra("lastApproveModel");
        taskId = lastApproveModel.getTaskId();
        prevFlowType = intent.getStringExtra("flowType");
        //原处理
        ArrayList<DUserModel> tmpSendToUserSelectedList = (ArrayList<DUserModel>) intent.getSerializableExtra("sendToUserSelectedList");
        if(tmpSendToUserSelectedList != null) {
            for (DUserModel user : tmpSendToUserSelectedList) {
                sendToUserSelectedList.add(new SelectorModel(user));
            }

        }
        //原抄送
        ArrayList<DUserModel> tmpCcToUserSelectedList = (ArrayList<DUserModel>) intent.getSerializableExtra("ccToUserSelectedList");
        if(tmpCcToUserSelectedList != null) {
            for (DUserModel user : tmpCcToUserSelectedList) {
                ccToUserSelectedList.add(new SelectorModel(user));
            }

        }
        View view = inflater.inflate(R.layout.tw_submit_next_activity, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        titleView = (TextView)findViewById(R.id.head_bar_title_view);
        sendToLayout = findViewById(R.id.send_to_layout);
        sendToView = (TextView)findViewById(R.id.send_to_view);
        sendToIndicator = findViewById(R.id.send_to_indicator);
        ccToLayout = findViewById(R.id.cc_to_layout);
        ccToView = (TextView)findViewById(R.id.cc_to_view);
        ccToIndicator = findViewById(R.id.cc_to_indicator);
        counterSignLayout = findViewById(R.id.counter_sign_layout);
        counterSignView = (SwitchView1)findViewById(R.id.counter_sign_view);
        procOpinionLayout = findViewById(R.id.proc_opinion_layout);
        commentLayout = findViewById(R.id.comment_layout);
        commentView = (EditText)findViewById(R.id.comment_view);
        counterSignView.setChecked(false, false);
        // The row is measured after its first real layout, then collapsed to height 0, so it stays
        // hidden until more than one user is picked. The listener removes itself first; otherwise
        // every later layout pass would collapse the row again, even after it was shown.
        counterSignLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                counterSignLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                counterSignLayoutHeight = counterSignLayout.getHeight();
                ViewGroup.LayoutParams lp = counterSignLayout.getLayoutParams();
                lp.height = 0;
                counterSignLayout.setLayoutParams(lp);
            }
        });
        // The preset-opinion row is hidden unless the form offers at least one opinion. The
        // try/catch means a missing form extra model leaves it hidden instead of crashing.
        procOpinionLayout.setVisibility(View.GONE);
        try {
            List<TWFormOpinionModel> opinionList = curRemoteFormView.getFormExtraModel().getOpinionsList();
            if(opinionList != null && opinionList.size() > 0)
                procOpinionLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewUtil.setItemStyle(new View[]{ procOpinionLayout, commentLayout }, ViewUtil.BG_RES2, true);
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
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Freestyle forms let the user choose handlers through the contact selector. Other forms
        // show the server's actor description as fixed text and only allow viewing the full name.
        if(curRemoteFormView.getFormExtraModel().isFreestyle()) {
            sendToLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IContactApi.SelectorParamContext spc = new IContactApi.SelectorParamContext();
                    spc.setTitle(getString2(R.string.send_to));
                    spc.setDataType(7);
                    // Passing the live lists makes the selector open with the current choices
                    // checked.
                    spc.setUserSelectedList(sendToUserSelectedList);
                    spc.setGroupSelectedList(sendToGroupSelectedList);
                    spc.setOrganizationSelectedList(sendToOrganizationSelectedList);
                    Intent selectorIntent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), spc, null);
                    // requireNonNull fails at once if the fragment is no longer attached to its
                    // base activity, before any selector is started.
                    startActivityForResult(selectorIntent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction(){
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            // On cancel the lists and the display are left unchanged.
                            if (resultCode == Activity.RESULT_OK) {
                                // Each list is cleared and refilled, so the result replaces the
                                // old choices rather than adding to them; picking A after A,B
                                // leaves only A.
                                sendToUserSelectedList.clear();
                                sendToUserSelectedList.addAll((ArrayList<SelectorModel>) data.getSerializableExtra("user"));
                                sendToGroupSelectedList.clear();
                                sendToGroupSelectedList.addAll((ArrayList<SelectorModel>) data.getSerializableExtra("group"));
                                sendToOrganizationSelectedList.clear();
                                sendToOrganizationSelectedList.addAll((ArrayList<SelectorModel>) data.getSerializableExtra("organization"));
                                displaySendToView();

                                //选了不止一个用户时显示是否会签的选项
                                if (sendToUserSelectedList.size() > 1) {
                                    // Only the user count counts here. Two users show the row; one
                                    // user plus any number of groups hides it, and hiding also
                                    // unchecks the switch once the animation ends.
                                    showCounterSignLayout();
                                } else {
                                    hideCounterSignLayout();
                                }
                            }
                        }
                    });
                }
            });
            sendToIndicator.setVisibility(View.VISIBLE);
        } else {
            sendToIndicator.setVisibility(View.INVISIBLE);
            // Falls back to a generic label when the server sends no actor description.
            if (TextUtils.isEmpty(lastApproveModel.getActorDescription())) {
                sendToView.setText(UITools.getLocaleTextResource(R.string.next_step_handle_person));
            } else {
                sendToView.setText(lastApproveModel.getActorDescription());
            }
            sendToLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog appears only when the text is cut off with an ellipsis; a tap on
                    // text that fits does nothing.
                    if (ViewUtil.isElipsized(sendToView)) {
                        new AlertDialog.Builder(getActivity())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.recipient_full_name)
                                .setMessage(sendToView.getText())
                                .show();
                    }
                }
            });
        }
        // Copy-to recipients can be edited only when the server gives no copy candidate
        // description. Otherwise that description is shown as fixed text and no selector is
        // offered.
        if (TextUtils.isEmpty(lastApproveModel.getCcCandidatesDesc())) {
            ccToLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IContactApi.SelectorParamContext spc = new IContactApi.SelectorParamContext();
                    spc.setTitle(getString2(R.string.copy_to));
                    spc.setDataType(7);
                    spc.setOrganizationSelectedList(ccToOrganizationSelectedList);
                    spc.setGroupSelectedList(ccToGroupSelectedList);
                    spc.setUserSelectedList(ccToUserSelectedList);
                    Intent selectorIntent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), spc, null);
                    // Same replace-on-OK handling as the send-to selector, but the countersign row
                    // is never touched here.
                    startActivityForResult(selectorIntent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction(){
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                ccToUserSelectedList.clear();
                                ccToUserSelectedList.addAll((ArrayList<SelectorModel>) data.getSerializableExtra("user"));
                                ccToGroupSelectedList.clear();
                                ccToGroupSelectedList.addAll((ArrayList<SelectorModel>) data.getSerializableExtra("group"));
                                ccToOrganizationSelectedList.clear();
                                ccToOrganizationSelectedList.addAll((ArrayList<SelectorModel>) data.getSerializableExtra("organization"));
                                displayCcToView();
                            }
                        }
                    });
                }
            });
            ccToIndicator.setVisibility(View.VISIBLE);
        } else {
            // setViews skips displayCcToView in this branch, so this server text is not
            // overwritten later.
            ccToView.setText(lastApproveModel.getCcCandidatesDesc());
            ccToLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtil.isElipsized(ccToView)) {
                        new AlertDialog.Builder(getActivity())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.copy_person_full_name)
                                .setMessage(ccToView.getText())
                                .show();
                    }
                }
            });
            ccToIndicator.setVisibility(View.INVISIBLE);
        }
        procOpinionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds the choice list from each opinion's content. A pick replaces the
                    // whole comment text rather than appending. If the list is null, the exception
                    // is caught and the tap does nothing.
                    List<TWFormOpinionModel> optionsList = curRemoteFormView.getFormExtraModel().getOpinionsList();
                    String[] items = new String[optionsList.size()];
                    for (int i = 0, len = items.length; i < len; i++) {
                        TWFormOpinionModel opinionModel = optionsList.get(i);
                        items[i] = opinionModel.getContent();
                    }
                    new AlertDialog.Builder(getActivity())
                            .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    commentView.setText(items[which]);
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.select_handle_option)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Title comes from the intent. For non-freestyle forms displaySendToView returns early,
     * keeping the actor description set in initListeners. Copy-to is rebuilt from the lists only
     * when it is editable.
     */
    protected void setViews() {
        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("title"));
        displaySendToView();
        if (TextUtils.isEmpty(lastApproveModel.getCcCandidatesDesc())) {
            displayCcToView();
        }
    }

    /**
     * Validation runs only for freestyle forms; other forms are submitted without checking
     * handlers or comment. The network work runs on a new thread behind a progress dialog that
     * cannot be cancelled. On success it broadcasts the change for taskId, sets RESULT_OK and
     * closes. Any exception shows the failure message and leaves the screen open, so the user can
     * retry.
     */
    protected void submit() {
        // 如果是自由流清单不能为空
        if(curRemoteFormView.getFormExtraModel().isFreestyle() && !checkData())
            return;
        // The keyboard is hidden before the progress dialog appears.
        InputMethodManager.hideSoftInputFromWindow();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            public void run() {
                try{
                    sendSubmit();
                    // Reached only if sendSubmit returned without throwing, so the success path
                    // never follows a failed request.
                    progressDialog.success(TWSubmitNextFragment.this.getString2(R.string.submit_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.SUBMIT_NEXT_ACTION, TWSubmitNextFragment.this.taskId);
                            TWSubmitNextFragment.this.setResult(Activity.RESULT_OK);
                            TWSubmitNextFragment.this.finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.error(TWSubmitNextFragment.this.getString2(R.string.submit_fail), null);
                }
            }
        }.start();
    }

    //检查处理人选择结果  处理意见非为空
    protected boolean checkData() {
        // Checks run in order: at least one handler of any kind, then the countersign rule, then
        // the comment. The first failure shows a toast and returns false. For example, one group
        // and no users passes the first check.
        if(   ArrayUtil.isEmpty(sendToUserSelectedList)
                && ArrayUtil.isEmpty(sendToGroupSelectedList)
                && ArrayUtil.isEmpty(sendToOrganizationSelectedList)) {
            Toast.makeText(getActivity(), R.string.select_handle_person, Toast.LENGTH_LONG).show();
            return false;
        }
        // 上一步已是会签时，不能再选择会签
        if(prevFlowType.equals("countersign") && counterSignView.isChecked()) {
            Toast.makeText(getActivity(), R.string.not_select_meeting_signin, Toast.LENGTH_LONG).show();
            return false;
        }
        return checkComment();
    }

    //检查处理意见非为空
    protected boolean checkComment() {
        // TextUtils.isEmpty checks only for null or zero length, so a comment of spaces passes.
        String comment = commentView.getText().toString();
        if(TextUtils.isEmpty(comment)) {
            Toast.makeText(getActivity(), R.string.fill_out_approval_opinions, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //提交表单并发送审批到服务器
    protected void sendSubmit() throws Exception{
        // The form's own submit runs before its data is read for the request. An exception from
        // either call, or from the approval call, reaches submit's catch block.
        curRemoteFormView.submit();
        // The countersign flag is read straight from the switch. hideCounterSignLayout unchecks it
        // when its animation ends, so a collapsed row is sent as false.
        TeamWorkBusiness.approveTweamWorkForm(
                taskId, flowType, counterSignView.isChecked(),
                curRemoteFormView.getFormData().toString(),
                commentView.getText().toString(),
                sendToUserSelectedList,
                sendToGroupSelectedList,
                sendToOrganizationSelectedList,
                ccToUserSelectedList,
                ccToGroupSelectedList,
                ccToOrganizationSelectedList);
    }

    /**
     * Freestyle only: names are joined with commas in the order users, groups, organizations.
     * Users A and B plus group G give "A,B,G".
     */
    protected void displaySendToView() {
        //非自由流 显示服务返回处理人文字描述，不需要拼接用户选择
        if(!curRemoteFormView.getFormExtraModel().isFreestyle())
            return;
        ArrayList<String> names = new ArrayList<String>();
        for (SelectorModel s : sendToUserSelectedList)
            names.add(s.getName());
        for (SelectorModel s : sendToGroupSelectedList)
            names.add(s.getName());
        for (SelectorModel s : sendToOrganizationSelectedList)
            names.add(s.getName());
        sendToView.setText(ArrayUtil.join(names, ","));
    }

    /**
     * Unlike send-to, this always rebuilds from the lists; callers only invoke it when copy-to is
     * editable, so the server description is not replaced.
     */
    protected void displayCcToView() {
        ArrayList<String> names = new ArrayList<String>();
        for (SelectorModel s : ccToUserSelectedList)
            names.add(s.getName());
        for (SelectorModel s : ccToGroupSelectedList)
            names.add(s.getName());
        for (SelectorModel s : ccToOrganizationSelectedList)
            names.add(s.getName());
        ccToView.setText(ArrayUtil.join(names, ","));
    }

    /**
     * Returns early when the row is already fully expanded. Otherwise it animates from 0 to the
     * measured height over 300 ms after a 300 ms delay, writing each frame's value into the shared
     * LayoutParams. It always starts from 0, even if a hide is still running.
     */
    protected void showCounterSignLayout() {
        final ViewGroup.LayoutParams lp = counterSignLayout.getLayoutParams();
        if(lp.height == counterSignLayoutHeight)
            return;
        ValueAnimator animator = ValueAnimator.ofInt(0, counterSignLayoutHeight).setDuration(300l);
        animator.setStartDelay(300l);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (int)valueAnimator.getAnimatedValue();
                counterSignLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Mirror of showCounterSignLayout: returns if already collapsed, otherwise shrinks from the
     * measured height to 0 with the same delay and duration. When the animation ends the switch is
     * unchecked, so a hidden option cannot be submitted as on.
     */
    protected void hideCounterSignLayout() {
        final ViewGroup.LayoutParams lp = counterSignLayout.getLayoutParams();
        if(lp.height == 0)
            return;
        ValueAnimator animator = ValueAnimator.ofInt(counterSignLayoutHeight, 0).setDuration(300l);
        animator.setStartDelay(300l);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                counterSignView.setChecked(false, false);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (int)valueAnimator.getAnimatedValue();
                counterSignLayout.setLayoutParams(lp);
            }
        });
    }

}
