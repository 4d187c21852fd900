/*
 * Loads a process form definition, shows it from the stored copy when one exists, and refreshes it
 * from the server on a background thread. load picks the stored model by version and may stop
 * early for a specific version; otherwise it fetches. initTeamWorkViews parses the response text
 * into formExtraModel and renders the inner TWFormView. Most other methods pass straight through
 * to that inner form view, while getFormData collects submit values and submit runs uploads with a
 * progress dialog. formModel and formExtraModel are replaced on each render, so the getters return
 * the latest ones.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWFormModel;
import com.quaviro.link.model.TWProcPermissionModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.form.view.AbstractFileItemView;
import com.quaviro.sled.form.view.BaseFormItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TWRemoteFormView extends FrameLayout {
    protected View loadingView;
    protected TWFormView formView;
    protected TWFormModel formModel;
    protected TWFormExtraModel formExtraModel;

    public TWRemoteFormView(Context context) {
        super(context);
        initialize();
    }

    public TWRemoteFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TWRemoteFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        inflater.inflate(R.layout.tw_remote_form_view, this);
        loadingView = findViewById(R.id.loading_view);
        formView = findViewById(R.id.form_view);
    }

    /**
     * Version 0 means the newest stored form; any other version looks up that exact version.
     */
    public void load(final String procId, final int version) {
        if(version == 0)
            formModel = TWFormModel.getNewest(procId);
        else
            formModel = TWFormModel.get(procId, version);

        if(formModel != null) {
            initTeamWorkViews();
            // A stored specific version whose extra model has an activity name is used as is, with
            // no server call. Version 0 always goes on to the server refresh.
            if(version > 0 && !TextUtils.isEmpty(formExtraModel.getActName()))
                return;
        } else {
            // Without a stored form, the loading view stays visible until the server reply is
            // rendered.
            formView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    TWFormModel m = TeamWorkBusiness.approveFormData(formModel, procId, version);
                    // If the server returns the same version as the stored form, the view already
                    // shows it, so nothing is re-rendered.
                    if(formModel != null && m.getVersion() == formModel.getVersion())
                        return;
                    formModel = m;
                    // View changes must run on the UI thread, which is why the render is posted
                    // onto the form view.
                    formView.post(new Runnable() {
                        @Override
                        public void run() {
                            initTeamWorkViews();
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A failure after a stored form was shown is only logged. The toast appears
                    // only when nothing could be displayed.
                    if(formModel == null) {
                        CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.get_form_fail), Toast.LENGTH_LONG);
                    }
                }
            }
        }.start();
    }

    public TWFormExtraModel getFormExtraModel() {
        return formExtraModel;
    }

    /**
     * A parse failure is only logged and leaves formExtraModel as a new, unfilled model. The form
     * is still shown from the same response text.
     */
    protected void initTeamWorkViews() {
        try {
            formExtraModel = new TWFormExtraModel();
            JSONObject responseJsonObject = new JSONObject(formModel.getResponseText());
            ModelHelper.fill(formExtraModel, responseJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        formView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);

        formView.initTeamWorkViews(formModel.getResponseText());
    }

    public void setListener(TWFormView.TWFormViewListener listener) {
        formView.setListener(listener);
    }

    public List<BaseFormItemView> getItemViews() {
        return formView.getItemViews();
    }

    public TWFormModel getFormModel() {
        return formModel;
    }

    public boolean validate() {
        return formView.validate();
    }

    public void fillValueWithViews() {
        formView.fillValueWithViews();
    }

    public View getFirstErrorItemView() {
        return formView.getFirstErrorItemView();
    }

    public void setValues(JSONObject formData, JSONObject formRefData) {
        formView.setValues(formData, formRefData);
    }

    public void setPermissions(List<TWProcPermissionModel> permissionList) {
        formView.setPermissions(permissionList);
    }

    public boolean hasChange() {
        return formView.hasChange();
    }

    public void readOnly() {
        formView.readOnly();
    }

    /**
     * Keys are the item model names. If two items share a name, the later item's value replaces
     * the earlier one in the JSONObject.
     */
    public JSONObject getFormData() throws JSONException {
        JSONObject formData = new JSONObject();
        for(BaseFormItemView itemView : getItemViews()) {
            Object val = itemView.getModel().getValueForSubmit();
            formData.put(itemView.getModel().getName(), JsonUtil.checkNull(val));
        }
        return formData;
    }

    /**
     * Creates a progress dialog when any file item has pending files, shows it, and submits the
     * inner form. The dialog is hidden in finally whether the submit succeeds or throws, and any
     * exception is logged and rethrown.
     */
    public void submit() throws Exception {
        // The holder lets the anonymous listeners reach the dialog. Each file item with pending
        // files stores a new dialog here, and listeners read the holder at progress time, so all
        // of them update the dialog stored last.
        final OObject<FileUploadDialog> oobUploadDialog = new OObject<>();
        try {
            for(BaseFormItemView formItemView : getItemViews()) {
                if(formItemView instanceof AbstractFileItemView) {
                    AbstractFileItemView fileItemView = (AbstractFileItemView)formItemView;
                    if(fileItemView.getSubmitList().size() > 0) {
                        oobUploadDialog.set(new FileUploadDialog(CMBaseActivity.currentActivity));
                        fileItemView.setOnUploadListener(new AbstractFileItemView.OnUploadListener() {
                            @Override
                            public void onUploadProgress(final BaseFormItemView itemView, final List<Object> submitList, final int number, final int percent) throws Exception {
                                CMBaseActivity.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUploadView fileUploadView = oobUploadDialog.get().getFileUploadView();
                                        // number is zero-based, so the first of three files shows
                                        // as 1/3.
                                        fileUploadView.change(percent, StringUtil.format(UITools.getLocaleTextResource(R.string.being_upload) + "   (%s/%s)", itemView.getModel().getDisplayName(), number + 1, submitList.size()));
                                    }
                                });
                            }
                        });
                    }
                }
            }

            if(oobUploadDialog.get() != null)
                oobUploadDialog.get().show();

            formView.submit();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(oobUploadDialog.get() != null)
                oobUploadDialog.get().hide();
        }
    }
}
