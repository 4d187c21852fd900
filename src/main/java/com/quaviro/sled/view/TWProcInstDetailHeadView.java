/*
 * Shows the header of a process instance detail: title, starter name, start time and status. The
 * layout is inflated and its four text views are looked up once at construction. setModel then
 * fills them from the LastApproveModel's process instance, with the title produced by the
 * overridable makeTitleString.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.TeamWorkUtil;

public class TWProcInstDetailHeadView extends FrameLayout {
    protected LayoutInflater layoutInflater;
    protected TextView titleView;
    protected TextView starterNameView;
    protected TextView startTimeView;
    protected TextView statusView;
    protected LastApproveModel lastApproveModel;
    protected TWFormExtraModel formExtraModel;
    public TWProcInstDetailHeadView(Context context) {
        super(context);
        initialize();
    }

    public TWProcInstDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TWProcInstDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        // Requires an Activity context; the cast fails for any other context.
        layoutInflater = ((Activity)getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.tw_proc_inst_detail_head_view, this);
        titleView = findViewById(R.id.title_view);
        starterNameView = findViewById(R.id.starter_name_view);
        startTimeView = findViewById(R.id.start_time_view);
        statusView = findViewById(R.id.status_view);
    }

    /**
     * Both models and the process instance must be non-null, and the start time must be accepted
     * by the shared date format. Any exception goes to the caller, and fields set before it stay
     * filled.
     */
    public void setModel(LastApproveModel lastApproveModel, TWFormExtraModel formExtraModel) throws Exception {
        this.lastApproveModel = lastApproveModel;
        this.formExtraModel = formExtraModel;
        TWProcInstModel procInstModel = lastApproveModel.getProcInstModel();
        titleView.setText(makeTitleString());
        starterNameView.setText(procInstModel.getStarterName());
        startTimeView.setText(AppGlobal.sdf1.format(procInstModel.getStartTime()));
        // This uses the status variant without a background and depends only on the status code.
        TeamWorkUtil.setApproveStatusViewWithoutBg(statusView, lastApproveModel.getProcInstModel().getStatus());
    }

    /**
     * The title depends on whether the form is freestyle, the same rule the history track uses for
     * its pending step.
     */
    protected String makeTitleString() throws Exception {
        return lastApproveModel.makeTitle(formExtraModel.isFreestyle());
    }
}
