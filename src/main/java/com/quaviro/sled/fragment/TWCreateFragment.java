/*
 * Runs the screen that creates a teamwork form. The user picks send-to and cc recipients, can turn
 * on countersign and enters a subject, then submits the form or saves it as a draft. initViews
 * binds the views and marks the start state, and setViews fills them from the launching intent and
 * starts loading the remote form for procId. When the form reports onLoaded, initStepConfig sets
 * up the recipient rows from the form's extra model. Six selector lists, user, group and
 * organization for each of send-to and cc, are shared by the display methods and the JSON
 * builders. Submit and save both pass through check, then post on a background thread behind a
 * progress dialog, broadcast the change and finish.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.KeyboardListenFrameLayout;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.TWFormView;
import com.quaviro.sled.view.TWRemoteFormView;
import com.quaviro.sled.view.ViewUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The protected hooks checkHasChange, checkCore, submit, saveDraft and the two JSON builders hold
 * the screen's rules, so a subclass that overrides one changes that step for every path that calls
 * it.
 */
public class TWCreateFragment extends CMBaseFragment {
    /**
     * Same object as rootView, cast in initViews; check asks it whether the soft keyboard is
     * currently showing.
     */
    protected KeyboardListenFrameLayout keyboardListenFrameLayout;

    /**
     * Initial form values parsed from the "formData" extra. They stay null when the extra is
     * missing or empty and are applied only inside onLoaded, after the form exists.
     */
    protected JSONObject formData;
    /**
     * Reference data parsed from "formRefData" and handed to setValues together with formData.
     */
    protected JSONObject formRefData;

    protected TextView titleView;

    /**
     * Process id that selects which remote form is loaded; it is also sent with both create and
     * save.
     */
    protected String procId;
    /**
     * Business id passed through to the create and save calls and to the data-changed broadcasts.
     */
    protected String businessId;

    protected View backView;
    protected View submitView;
    protected View saveDraftView;

    protected View sendToLayout;
    protected TextView sendToView;
    protected View sendToIndicator;

    protected View ccToLayout;
    protected TextView ccToView;
    protected View ccToIndicator;

    protected View counterSignLayout;
    protected SwitchView1 counterSignView;
    /**
     * Natural height of the countersign row, measured once at first layout. It is the target of
     * the expand animation and stays 0 until that layout pass has run.
     */
    protected int counterSignLayoutHeight;

    protected EditText subjectView;

    protected View containerScrollView;
    protected TWRemoteFormView remoteFormView;
    protected View optionLayout;

    /**
     * Send-to selections are kept in three lists by kind. The contact selector gets all three and
     * replaces all three, and they are merged for display and for the candidates array.
     */
    protected ArrayList<SelectorModel> sendToUserSelectedList = new ArrayList<>();
    protected ArrayList<SelectorModel> sendToGroupSelectedList = new ArrayList<>();
    protected ArrayList<SelectorModel> sendToOrganizationSelectedList = new ArrayList<>();

    /**
     * Cc selections follow the same three-list scheme as send-to, with their own selector, display
     * and JSON builder.
     */
    protected ArrayList<SelectorModel> ccToUserSelectedList = new ArrayList<>();
    protected ArrayList<SelectorModel> ccToGroupSelectedList = new ArrayList<>();
    protected ArrayList<SelectorModel> ccToOrganizationSelectedList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view is not attached here and takes no layout
        // params from container.
        return inflater.inflate(R.layout.tw_create_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setViews writes into views bound by initViews and reads the intent, so it has to run
        // after those views exist.
        setViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout's root must be a KeyboardListenFrameLayout, or this cast throws.
        keyboardListenFrameLayout = (KeyboardListenFrameLayout) rootView;

        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        backView = findViewById(R.id.back_view);
        submitView = findViewById(R.id.submit_view);
        saveDraftView = findViewById(R.id.save_draft_view);

        sendToLayout = findViewById(R.id.send_to_layout);
        sendToView = (TextView) findViewById(R.id.send_to_view);
        sendToIndicator = findViewById(R.id.send_to_indicator);

        ccToLayout = findViewById(R.id.cc_to_layout);
        ccToView = (TextView) findViewById(R.id.cc_to_view);
        ccToIndicator = findViewById(R.id.cc_to_indicator);

        counterSignLayout = findViewById(R.id.counter_sign_layout);
        counterSignView = (SwitchView1) findViewById(R.id.counter_sign_view);

        subjectView = (EditText) findViewById(R.id.subject_view);

        containerScrollView = findViewById(R.id.container_scroll_view);

        remoteFormView = (TWRemoteFormView) findViewById(R.id.remote_form_view);

        optionLayout = findViewById(R.id.option_layout);

        // Start state: countersign off, options hidden, and submit invisible until onLoaded makes
        // it visible, so nothing can be submitted before the form exists.
        counterSignView.setChecked(false, false);
        optionLayout.setVisibility(View.GONE);
        submitView.setVisibility(View.INVISIBLE);
    }

    protected void setViews() {
        final Intent intent = getIntent();
        procId = intent.getStringExtra("procId");
        businessId = intent.getStringExtra("businessId");
        String formDataString = intent.getStringExtra("formData");
        String formRefDataString = intent.getStringExtra("formRefData");

        try {
            // A missing or empty string leaves the field null. Malformed JSON throws, and the
            // catch below then skips every remaining step in this block: recipients, countersign
            // and subject.
            if(!TextUtils.isEmpty(formDataString)) formData = new JSONObject(formDataString);
            if(!TextUtils.isEmpty(formRefDataString)) formRefData = new JSONObject(formRefDataString);

            // sendToUser carries a serialized list of DUserModel; null entries are skipped and
            // each remaining user is wrapped as a SelectorModel.
            if(intent.hasExtra("sendToUser")) {
                ArrayList<DUserModel> ids = (ArrayList<DUserModel>) intent.getSerializableExtra("sendToUser");
                for (DUserModel activityResultModel : ids) {
                    if(activityResultModel != null) sendToUserSelectedList.add(new SelectorModel(activityResultModel));
                }
            }
            // Called even when no sendToUser extra was given, so the row is refreshed from
            // whatever the lists hold.
            displaySendToView();

            if(intent.hasExtra("ccToUser")) {
                ArrayList<DUserModel> ids = (ArrayList<DUserModel>) intent.getSerializableExtra("ccToUser");
                for (DUserModel activityResultModel : ids) {
                    if(activityResultModel != null) ccToUserSelectedList.add(new SelectorModel(activityResultModel));
                }
            }

            // Organization ids are looked up locally, and an id with no matching
            // DOrganizationModel is silently dropped.
            if(intent.hasExtra("ccToOrganization")) {
                List<String> ids = intent.getStringArrayListExtra("ccToOrganization");
                for (String id : ids) {
                    DOrganizationModel orgModel = DOrganizationModel.getById(id);
                    if(orgModel != null) ccToOrganizationSelectedList.add(new SelectorModel(orgModel));
                }
            }
            displayCcToView();
            // Countersign defaults to off when the intent has no isCounterSign extra.
            counterSignView.setChecked(intent.getBooleanExtra("isCounterSign", false), false);

            // The subject field is pre-filled from the same "title" extra that sets the header
            // title below.
            subjectView.setText(intent.getStringExtra("title"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the intent gives no procId, this fixed id is used so that a form is still loaded.
        if(TextUtils.isEmpty(procId)) procId = "2ed0b476-ebcd-4b02-a3ef-df7717ea4b9f"; //流程id
        titleView.setText(intent.getStringExtra("title"));

        // The outcome is reported through the listener registered in initListeners, as onLoaded or
        // onLoadError.
        remoteFormView.load(procId, 0);

        // One-shot layout listener: it measures the row's natural height and then collapses the
        // row when countersign is off.
        counterSignLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so it runs only once; a later pass would read the collapsed height
                // of 0 and overwrite the stored natural height.
                counterSignLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, a row measured at 120 px makes showCounterSignLayout animate the
                // height from 0 to 120.
                counterSignLayoutHeight = counterSignLayout.getHeight();
                if(!counterSignView.isChecked()) {
                    ViewGroup.LayoutParams lp = counterSignLayout.getLayoutParams();
                    lp.height = 0;
                    counterSignLayout.setLayoutParams(lp);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only freestyle forms require a send-to recipient. If all three lists are empty
                // the user is told to pick one and the view scrolls back to the top, where the
                // recipient row is. Other forms take their recipients from the step config.
                if(remoteFormView.getFormExtraModel().isFreestyle() && ArrayUtil.isEmpty(sendToUserSelectedList) &&
                        ArrayUtil.isEmpty(sendToGroupSelectedList) && ArrayUtil.isEmpty(sendToOrganizationSelectedList)) {
                    Toast.makeText(getActivity(), R.string.select_handle_person, Toast.LENGTH_LONG).show();
                    containerScrollView.scrollTo(0, 0);
                    return;
                }
                // Validation goes through check, which may run after a delay; submit runs only
                // when it reports true.
                check(new Method.Action1<Boolean>() {
                    public void invoke(Boolean aBoolean) {
                        if(aBoolean) submit();
                    }
                });
            }
        });

        saveDraftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A draft skips the recipient requirement but still has to pass form validation.
                check(new Method.Action1<Boolean>() {
                    public void invoke(Boolean aBoolean) {
                        if(aBoolean) saveDraft();
                    }
                });
            }
        });

        containerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll area hides the keyboard; returning false lets the scroll
                // view still handle the touch.
                InputMethodManager.hideSoftInputFromWindow();
                return false;
            }
        });

        remoteFormView.setListener(new TWFormView.TWFormViewListener() {
            @Override
            public void onLoaded() {
                // Submit becomes available only once the form has loaded successfully.
                submitView.setVisibility(View.VISIBLE);

                // initStepConfig needs the form's extra model, which is read from the loaded form,
                // so it can only run here.
                initStepConfig();

                try {
                    TWFormExtraModel formExtraModel = remoteFormView.getFormExtraModel();
                    // Field permissions come from the permission list for the form's current
                    // activity name. A failure is only logged, so the initial values below are
                    // still applied.
                    remoteFormView.setPermissions(formExtraModel.getProcPermissionList(formExtraModel.getActName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Initial values from the intent are applied after the permissions have been set.
                if(formData != null) remoteFormView.setValues(formData, formRefData);
            }

            @Override
            public void onLoadError() {
                // On a load error only a toast appears, and submit stays invisible.
                CMBaseApplication.Instance.postToast(getString2(R.string.load_form_fail), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        // The back press is intercepted only when the form reports unsaved changes; otherwise the
        // default handling runs.
        if(checkHasChange()) {
            // The sheet's item indexes match this array: 0 is cancel and 1 is save draft.
            final String[] texts = new String[] {getString2(R.string.cancel), getString2(R.string.save_draft)};
            final ActionSheet actionSheet = new ActionSheet(getActivity());
            actionSheet.show(texts, null, new Method.Action1<Integer>() {
                @Override
                public void invoke(Integer which) {
                    actionSheet.hide();
                    switch (which) {
                        // Cancel just closes the sheet and leaves the user on the screen.
                        case 0: return;

                        case 1:
                            // Same path as the save-draft button. Finishing happens only when
                            // saveDraft succeeds, so a failed save keeps the screen open.
                            check(new Method.Action1<Boolean>() {
                                public void invoke(Boolean aBoolean) {
                                    if(aBoolean) saveDraft();
                                }
                            });
                            break;
                    }
                }
            }, new Method.Func<Boolean>() {
                @Override
                public Boolean invoke() {
                    finish();
                    return true;
                }
            }, true);

            actionSheet.getCancelButton().setText(UITools.getLocaleTextResource(R.string.give_up_edit));

            // Returning true consumes the back press so that the sheet decides what happens next.
            return true;
        }

        return super.onBackPressedIntercept();
    }

    /**
     * Sets up the send-to and cc rows from the loaded form's extra model, then pre-fills send-to
     * users from the first-step actors. Any exception stops the remaining setup and is logged.
     */
    protected void initStepConfig() {
        try {
            final TWFormExtraModel firstStepConfigModel = remoteFormView.getFormExtraModel();
            // Without an extra model, neither row gets a click handler.
            if(firstStepConfigModel == null) return;

            // Freestyle forms let the user choose send-to recipients through the contact selector,
            // and the indicator shows that the row can be tapped.
            if(remoteFormView.getFormExtraModel().isFreestyle()) {
                sendToLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IContactApi.SelectorParamContext spc = new IContactApi.SelectorParamContext();
                        spc.setTitle(getString2(R.string.send_to));
                        spc.setDataType(7);
                        // The current three lists are handed to the selector as its starting
                        // selections.
                        spc.setUserSelectedList((List) sendToUserSelectedList);
                        spc.setGroupSelectedList((List) sendToGroupSelectedList);
                        spc.setOrganizationSelectedList((List) sendToOrganizationSelectedList);

                        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), spc, null);
                        startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                            @Override
                            public void run(Integer request, Integer resultCode, Intent data) {
                                // On RESULT_OK all three lists are replaced wholesale by the
                                // selector's "user", "group" and "organization" results; any other
                                // result leaves them unchanged.
                                if(resultCode == Activity.RESULT_OK) {
                                    sendToUserSelectedList.clear();
                                    sendToUserSelectedList.addAll((ArrayList<SelectorModel>)data.getSerializableExtra("user"));

                                    sendToGroupSelectedList.clear();
                                    sendToGroupSelectedList.addAll((ArrayList<SelectorModel>)data.getSerializableExtra("group"));

                                    sendToOrganizationSelectedList.clear();
                                    sendToOrganizationSelectedList.addAll((ArrayList<SelectorModel>)data.getSerializableExtra("organization"));

                                    displaySendToView();

                                    // Countersign is offered only when more than one user is
                                    // chosen, and groups and organizations do not count. For
                                    // example, 2 users expand the row, while 1 user plus 3 groups
                                    // collapse it, and the collapse also turns countersign off.
                                    if(sendToUserSelectedList.size() > 1) showCounterSignLayout();
                                    else hideCounterSignLayout();
                                }
                            }
                        });
                    }
                });

                sendToIndicator.setVisibility(View.VISIBLE);
            } else {
                // For other forms the recipients are fixed by the step config, and tapping the row
                // only shows the full text when it is cut off.
                sendToLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ViewUtil.isElipsized(sendToView)) {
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

                sendToIndicator.setVisibility(View.INVISIBLE);
                // The actor description replaces any names that setViews displayed.
                sendToView.setText(firstStepConfigModel.getActorDescription());
            }

            // With no cc candidates description, the user chooses cc recipients freely; otherwise
            // the description is shown as a fixed value.
            if(TextUtils.isEmpty(firstStepConfigModel.getCcCandidatesDesc())) {
                ccToLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IContactApi.SelectorParamContext spc = new IContactApi.SelectorParamContext();
                        spc.setTitle(getString2(R.string.copy_to));
                        spc.setDataType(7);
                        spc.setUserSelectedList((List) ccToUserSelectedList);
                        spc.setGroupSelectedList((List) ccToGroupSelectedList);
                        spc.setOrganizationSelectedList((List) ccToOrganizationSelectedList);

                        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), spc, null);
                        startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                            @Override
                            public void run(Integer request, Integer resultCode, Intent data) {
                                if(resultCode == Activity.RESULT_OK) {
                                    ccToUserSelectedList.clear();
                                    ccToUserSelectedList.addAll((ArrayList<SelectorModel>)data.getSerializableExtra("user"));

                                    ccToGroupSelectedList.clear();
                                    ccToGroupSelectedList.addAll((ArrayList<SelectorModel>)data.getSerializableExtra("group"));

                                    ccToOrganizationSelectedList.clear();
                                    ccToOrganizationSelectedList.addAll((ArrayList<SelectorModel>)data.getSerializableExtra("organization"));

                                    // Only the cc text is refreshed; cc selections do not affect
                                    // the countersign row.
                                    displayCcToView();
                                }
                            }
                        });
                    }
                });

                ccToIndicator.setVisibility(View.VISIBLE);
            } else {
                // The description overwrites the cc names that setViews displayed from the intent.
                ccToView.setText(firstStepConfigModel.getCcCandidatesDesc());
                ccToLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ViewUtil.isElipsized(ccToView)) {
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

            // Users already chosen, from the intent or from the selector, are kept as they are,
            // and the first-step actors are not added.
            if(this.sendToUserSelectedList != null && sendToUserSelectedList.size() > 0) return;

            // Each actor is a map with "type", "id" and "name" entries.
            List<Map<String, Object>> firstStepActors = firstStepConfigModel.getFirstStepActors();
            if(firstStepActors == null || firstStepActors.size() == 0) return;

            for(int i = 0, len = firstStepActors.size(); i < len; i++) {
                Map<String, Object> map = firstStepActors.get(i);
                String type = (String) map.get("type");
                String id = (String)map.get("id");
                // Only entries of type "user" are added; other types are skipped.
                if(type.equals("user")) {
                    // A user missing from the local store is built from the map's name and id, so
                    // it can still be shown and sent.
                    DUserModel userModel = DUserModel.getUserById(id);
                    if(userModel == null) {
                        userModel = new DUserModel();
                        userModel.setName((String)map.get("name"));
                        userModel.setUserId((String)map.get("id"));
                    }

                    sendToUserSelectedList.add(new SelectorModel(userModel));
                }
            }

            // Shows the pre-filled users in the send-to row.
            displaySendToView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean checkHasChange() {
        // Changes are judged by the remote form alone; recipient, subject or countersign edits
        // made outside it do not count.
        return remoteFormView.hasChange();
    }

    protected void check(final Method.Action1<Boolean> callback) {
        // If the keyboard is up, it is hidden first, and validation runs 200 ms later via rootView
        // so that the scroll to an error happens after the keyboard has had time to close.
        if(keyboardListenFrameLayout.hasKeyboard()) {
            InputMethodManager.hideSoftInputFromWindow();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean ok = checkCore();
                    // Both branches call the callback exactly once, with the result of checkCore.
                    callback.invoke(ok);
                }
            }, 200);
        } else {
            boolean ok = checkCore();
            callback.invoke(ok);
        }
    }

    protected boolean checkCore() {
        if(remoteFormView.validate()) {
            return true;
        }

        // Scrolls to the first invalid item. Its y position is the form's top inside the scroll
        // content plus the item's top inside the form; for example, 400 + 250 gives 650.
        // Horizontal scroll is kept.
        containerScrollView.scrollTo(containerScrollView.getScrollX(), remoteFormView.getTop() + remoteFormView.getFirstErrorItemView().getTop());
        return false;
    }

    protected void submit() {
        // An empty subject blocks submit but not saveDraft.
        if(TextUtils.isEmpty(subjectView.getText().toString())) {
            Toast.makeText(getActivity(), R.string.subject_not_null, Toast.LENGTH_LONG).show();
            containerScrollView.scrollTo(0, 0);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        // Not cancelable, so the user cannot leave or act again while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The form submit and the create request run on a new thread, and the dialog's success or
        // error is reported from that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Called before the form data is collected and sent.
                    remoteFormView.submit();
                    // Candidates are built with recurrence on, so each selected organization is
                    // sent together with its child organizations.
                    TeamWorkBusiness.createTeamWorkForm(counterSignView.isChecked(), procId, businessId, subjectView.getText().toString(), makeCandidatesJSONArray(true), makeCcCandidatesJSONArray(true), remoteFormView.getFormData());
                    progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            // Runs after the success message: it broadcasts the create action for
                            // this businessId, then closes the screen.
                            TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.CREATE_ACTION, businessId);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the screen stays open with all input kept, so the user can try
                    // again.
                    progressDialog.error(getString2(R.string.submit_fail), null);
                }
            }
        }.start();
    }

    protected void saveDraft() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.save_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    remoteFormView.submit();

                    // A draft stores organizations exactly as selected, without child expansion,
                    // and passes the form's item views instead of its collected form data.
                    TeamWorkBusiness.saveTeamWorkForm(procId, businessId, counterSignView.isChecked(), subjectView.getText().toString(), makeCandidatesJSONArray(false), makeCcCandidatesJSONArray(false), remoteFormView.getItemViews());
                    progressDialog.success(getString2(R.string.save_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            // Broadcasts the draft-saved action for this businessId, then closes
                            // the screen.
                            TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.SAVE_DRAFT_ACTION, businessId);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.error(getString2(R.string.save_fail) + "！", null);
                }
            }
        }.start();
    }

    /**
     * Shows send-to names in the order users, groups, organizations, joined with commas; for
     * example, users A and B plus organization X show as "A,B,X".
     */
    protected void displaySendToView() {
        ArrayList<String> names = new ArrayList<>();
        if(sendToUserSelectedList != null) {
            for (SelectorModel activityResultModel : sendToUserSelectedList) {
                names.add(activityResultModel.getName());
            }
        }

        if(sendToGroupSelectedList != null) {
            for (SelectorModel activityResultModel : sendToGroupSelectedList) {
                names.add(activityResultModel.getName());
            }
        }

        if(sendToOrganizationSelectedList != null) {
            for (SelectorModel activityResultModel : sendToOrganizationSelectedList) {
                names.add(activityResultModel.getName());
            }
        }

        sendToView.setText(ArrayUtil.join(names, ","));
    }

    /**
     * Shows cc names with the same ordering and comma joining as the send-to row.
     */
    protected void displayCcToView() {
        ArrayList<String> names = new ArrayList<>();
        if(ccToUserSelectedList != null) {
            for (SelectorModel activityResultModel : ccToUserSelectedList) {
                names.add(activityResultModel.getName());
            }
        }

        if(ccToGroupSelectedList != null) {
            for (SelectorModel activityResultModel : ccToGroupSelectedList) {
                names.add(activityResultModel.getName());
            }
        }

        if(ccToOrganizationSelectedList != null) {
            for (SelectorModel activityResultModel : ccToOrganizationSelectedList) {
                names.add(activityResultModel.getName());
            }
        }

        ccToView.setText(ArrayUtil.join(names, ","));
    }

    /**
     * Expands the countersign row to its measured height. It returns early if the row is already
     * at full height; otherwise it animates from 0 after a 300 ms delay over 300 ms.
     */
    protected void showCounterSignLayout() {
        final ViewGroup.LayoutParams lp = counterSignLayout.getLayoutParams();
        if(lp.height == counterSignLayoutHeight) return;

        ValueAnimator animator = ValueAnimator.ofInt(0, counterSignLayoutHeight).setDuration(300);
        animator.setStartDelay(300);
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height and reapplies the params so that the row
                // is laid out again.
                lp.height = (int) valueAnimator.getAnimatedValue();
                counterSignLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Collapses the row to 0 with the same delay and duration, and returns early if it is already
     * collapsed.
     */
    protected void hideCounterSignLayout() {
        final ViewGroup.LayoutParams lp = counterSignLayout.getLayoutParams();
        if(lp.height == 0) return;

        ValueAnimator animator = ValueAnimator.ofInt(counterSignLayoutHeight, 0).setDuration(300);
        animator.setStartDelay(300);
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Turns countersign off once the row is hidden, so a collapsed row never leaves it
                // on.
                counterSignView.setChecked(false, false);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (int) valueAnimator.getAnimatedValue();
                counterSignLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Builds the send-to candidates as objects with "id", "name" and "type", where type is "user",
     * "group" or "dept", in the order users, groups, organizations.
     */
    protected JSONArray makeCandidatesJSONArray(boolean isRecurrence) throws JSONException {
        JSONArray candidates = new JSONArray();
        if(sendToUserSelectedList != null) {
            for (SelectorModel selectorModel : sendToUserSelectedList) {
                JSONObject json = new JSONObject();
                json.put("id", selectorModel.getId());
                json.put("name", selectorModel.getName());
                json.put("type", "user");
                candidates.put(json);
            }
        }

        if(sendToGroupSelectedList != null) {
            for (SelectorModel selectorModel : sendToGroupSelectedList) {
                JSONObject json = new JSONObject();
                json.put("id", selectorModel.getId());
                json.put("name", selectorModel.getName());
                json.put("type", "group");
                candidates.put(json);
            }
        }

        if(sendToOrganizationSelectedList != null) {
            List<SelectorModel> orgList = sendToOrganizationSelectedList;
            // With recurrence on, each selected organization is followed by its child
            // organizations; for example, A with children A1 and A2 yields the entries A, A1, A2,
            // all of type "dept".
            if(isRecurrence) {
                orgList = new ArrayList<>();
                for (SelectorModel selectorModel : sendToOrganizationSelectedList) {
                    orgList.add(selectorModel);
                    for(DOrganizationModel orgModel : DOrganizationModel.getChildOrgRecurrence(selectorModel.getId(), false)) {
                        orgList.add(new SelectorModel(orgModel));
                    }
                }
            }

            for (SelectorModel selectorModel : orgList) {
                JSONObject json = new JSONObject();
                json.put("id", selectorModel.getId());
                json.put("name", selectorModel.getName());
                json.put("type", "dept");
                candidates.put(json);
            }
        }

        return candidates;
    }

    /**
     * Builds the cc candidates exactly as the send-to candidates are built, including the optional
     * expansion of child organizations.
     */
    protected JSONArray makeCcCandidatesJSONArray(boolean isRecurrence) throws JSONException {
        JSONArray ccCandidates = new JSONArray();
        if(ccToUserSelectedList != null) {
            for (SelectorModel selectorModel : ccToUserSelectedList) {
                JSONObject json = new JSONObject();
                json.put("id", selectorModel.getId());
                json.put("name", selectorModel.getName());
                json.put("type", "user");
                ccCandidates.put(json);
            }
        }

        if(ccToGroupSelectedList != null) {
            for (SelectorModel selectorModel : ccToGroupSelectedList) {
                JSONObject json = new JSONObject();
                json.put("id", selectorModel.getId());
                json.put("name", selectorModel.getName());
                json.put("type", "group");
                ccCandidates.put(json);
            }
        }

        if(ccToOrganizationSelectedList != null) {
            List<SelectorModel> orgList = ccToOrganizationSelectedList;
            // With recurrence off, the selected cc organizations are written as they are; with it
            // on, each is followed by its children.
            if(isRecurrence) {
                orgList = new ArrayList<>();
                for (SelectorModel selectorModel : ccToOrganizationSelectedList) {
                    orgList.add(selectorModel);
                    for(DOrganizationModel orgModel : DOrganizationModel.getChildOrgRecurrence(selectorModel.getId(), false)) {
                        orgList.add(new SelectorModel(orgModel));
                    }
                }
            }

            for (SelectorModel selectorModel : orgList) {
                JSONObject json = new JSONObject();
                json.put("id", selectorModel.getId());
                json.put("name", selectorModel.getName());
                json.put("type", "dept");
                ccCandidates.put(json);
            }
        }

        return ccCandidates;
    }
}
