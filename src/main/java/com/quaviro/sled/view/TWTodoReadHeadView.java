/*
 * Header for a to-do task that only has to be read. It fills the title, starter and start time
 * like the approval header and marks the task as read on the server. setModel starts a background
 * thread that calls sendReadCore each time a model is set and only logs a failure. sendRead does
 * the same behind a blocking progress dialog, and on success it changes the read label to its read
 * text and removes its click handler. sendReadCore URL-encodes the notify ID, sends it, and then
 * broadcasts a data-changed event with the task ID.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWBusinessDataModel;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;

import java.net.URLEncoder;

public class TWTodoReadHeadView extends TWTodoHeadView {
    protected TextView titleView, starterNameView, startTimeView, readView;
    public TWTodoReadHeadView(Context context) {
        super(context);
    }

    public TWTodoReadHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWTodoReadHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        layoutInflater.inflate(R.layout.tw_todo_read_head_view, this);
        titleView = (TextView) findViewById(R.id.title_view);
        starterNameView = (TextView) findViewById(R.id.starter_name_view);
        startTimeView = (TextView) findViewById(R.id.start_time_view);
        readView = (TextView) findViewById(R.id.read_view);
    }

    @Override
    public void setModel(TWTodoTaskModel todoTaskModel, LastApproveModel lastApproveModel, TWFormExtraModel formExtraModel) throws Exception {
        // Must come first, because makeTitleString and sendReadCore read the fields it stores.
        super.setModel(todoTaskModel, lastApproveModel, formExtraModel);
        TWProcInstModel procInstModel = lastApproveModel.getProcInstModel();
        titleView.setText(makeTitleString());
        starterNameView.setText(procInstModel.getStarterName());
        startTimeView.setText(AppGlobal.sdf1.format(procInstModel.getStartTime()));
        // mark the task as read in the background
        new Thread(){
            @Override
            public void run() {
                // A failure is only printed: the header still shows and no retry is made.
                try {
                    sendReadCore();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * An aborted process gets the abort text with the end user's name; a freestyle form gets the
     * meeting-over text once its countersign is finished, otherwise the sign-in or handle text
     * chosen by whether the last approval was a countersign; other forms get only the candidate
     * names.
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
                String toFormat = UITools.getLocaleTextResource(R.string.submitted_to_handle);
                if(lastApproveModel.isCountersign())
                    return StringUtil.format(format, todoTaskModel.getCreatorName(), businessDataModel.getNextCanditatesNames());
                return StringUtil.format(toFormat, todoTaskModel.getCreatorName(), businessDataModel.getNextCanditatesNames());
            }
        }
        else
            return businessDataModel.getNextCanditatesNames();
    }

    protected void sendRead(){
        // Not cancelable, so the dialog stays up until the request ends in success or error.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                try{
                    sendReadCore();
                    // The label changes only through this success callback, which is reached only
                    // when sendReadCore returned without throwing.
                    progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            readView.setText(UITools.getLocaleTextResource(R.string.have_read));
                            readView.setOnClickListener(null);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure readView keeps its current text and listener.
                    progressDialog.error(UITools.getLocaleTextResource(R.string.submit_fail) + "!", null);
                }
            }
        }.start();
    }

    protected void sendReadCore() throws Exception {
        // The one-argument URLEncoder.encode uses the platform default charset.
        String encNotifyId = URLEncoder.encode(todoTaskModel.getNotifyId());
        TeamWorkBusiness.setRead(encNotifyId);
        // Sent only after setRead returns, because an exception from setRead skips the broadcast.
        TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.READED_ACTION, todoTaskModel.getId());
    }
}
