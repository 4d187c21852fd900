/*
 * Header for an approval to-do task that fills a title, the starter's name and the start time from
 * the models passed to setModel. initialize inflates its layout into this view after the base
 * class has set the layout inflater. setModel stores the models through the base class before it
 * builds the title, because makeTitleString reads those stored fields.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWBusinessDataModel;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;

public class TWTodoApproveHeadView extends TWTodoHeadView {
    protected TextView titleView, starterNameView, startTimeView, statusView;
    public TWTodoApproveHeadView(Context context) {
        super(context);
    }

    public TWTodoApproveHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWTodoApproveHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        layoutInflater.inflate(R.layout.tw_todo_approve_head_view, this);
        titleView = (TextView) findViewById(R.id.title_view);
        starterNameView = (TextView) findViewById(R.id.starter_name_view);
        startTimeView = (TextView) findViewById(R.id.start_time_view);
        statusView = (TextView) findViewById(R.id.status_view);
    }

    @Override
    public void setModel(TWTodoTaskModel todoTaskModel, LastApproveModel lastApproveModel, TWFormExtraModel formExtraModel) throws Exception {
        super.setModel(todoTaskModel, lastApproveModel, formExtraModel);
        TWProcInstModel procInstModel = lastApproveModel.getProcInstModel();
        titleView.setText(makeTitleString());
        starterNameView.setText(procInstModel.getStarterName());
        // Formatted with the shared sdf1 formatter from AppGlobal.
        startTimeView.setText(AppGlobal.sdf1.format(procInstModel.getStartTime()));
    }

    /**
     * Picks the title by case: an aborted process gets the abort text with the end user's name; a
     * freestyle form whose countersign is finished gets the meeting-over text with the next
     * candidates; an unfinished freestyle step gets the sign-in text if the last approval was a
     * countersign, otherwise the handle text, both with creator and candidates; any other form
     * gets just the candidate names.
     */
    protected String makeTitleString() throws Exception {
        TWProcInstModel procInstModel = lastApproveModel.getProcInstModel();
        TWBusinessDataModel businessDataModel = procInstModel.getBusinessDataModel();
        String format = "";
        // status 10: the process was aborted
        if(procInstModel.getStatus() == TeamWorkUtil.STATUS_FINISH){
            format = UITools.getLocaleTextResource(R.string.abort_this_teamwork);
            return StringUtil.format(format, procInstModel.getEndUserName());
        }
        else if(formExtraModel.isFreestyle()) {
            if(businessDataModel.isCountersignFinish()){
                format = UITools.getLocaleTextResource(R.string.meeting_over_result_return);
                return  StringUtil.format(format, businessDataModel.getNextCanditatesNames());
            }
            else {
                format = UITools.getLocaleTextResource(R.string.submitted_to_signin);
                // Both templates are loaded before the countersign check, but only one of them is
                // used.
                String toFormat = UITools.getLocaleTextResource(R.string.submitted_to_handle);
                if(lastApproveModel.isCountersign())
                    return StringUtil.format(format, todoTaskModel.getCreatorName(), businessDataModel.getNextCanditatesNames());
                return StringUtil.format(toFormat, todoTaskModel.getCreatorName(), businessDataModel.getNextCanditatesNames());
            }
        }
        else
            return businessDataModel.getNextCanditatesNames();
    }
}
