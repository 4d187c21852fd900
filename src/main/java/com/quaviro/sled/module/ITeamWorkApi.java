/*
 * Declares team-work entry points opening own work, optionally titled with selected ids, a to-do
 * list, or a form.
 */
package com.quaviro.sled.module;

import android.content.Context;

import java.util.ArrayList;

public interface ITeamWorkApi {
    void startMySelfWork(Context context);
    void startMySelfWork(Context context, String title, ArrayList<String> selectedIdList);
    void startTodoListActivity(Context context);
    void startForm(Context context, String formId, String workflowId);
}
