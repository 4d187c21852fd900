package com.quaviro.sled.fragment;

import android.view.View;

/**
 * The last step of a team-work item (TWTodoDetailFragment.gotoEnd): the handler's comment goes to
 * the server with the intent's flow type ("finish", or "countersign" for a countersign step) and
 * no next handlers or copies, so the flow ends or the countersign is given. The form is
 * TWSubmitNextFragment's, without the recipient and countersign rows.
 */
public class TWSubmitEndFragment extends TWSubmitNextFragment {

    @Override
    protected void initViews() {
        super.initViews();
        flowType = prevFlowType;
        sendToLayout.setVisibility(View.GONE);
        ccToLayout.setVisibility(View.GONE);
        counterSignLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean checkData() {
        return checkComment();
    }
}
