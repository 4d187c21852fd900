/*
 * Team-work module implementation that opens the form, work list and to-do screens inside
 * NormalFragmentActivity. startForm passes the form name as the title and the form id under
 * procId. The one-argument startMySelfWork looks up the localized my-work title and delegates with
 * no selected ids, while the three-argument version adds unReadTaskIdList only when ids are given.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TWCreateFragment;
import com.quaviro.sled.fragment.TWMainFragment;
import com.quaviro.sled.fragment.TWTodoListMainFragment;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;

public class TeamWorkApi extends EmptyApi implements ITeamWorkApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "TeamWork";
    }

    @Override
    public void startForm(Context context, String formName, String formId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, TWCreateFragment.class);
        intent.putExtra("title", formName);
        intent.putExtra("procId", formId);
        context.startActivity(intent);
    }

    @Override
    public void startMySelfWork(Context context) {
        String title = UITools.getLocaleTextResource(R.string.setting_menu_my_work);
        startMySelfWork(context, title, null);
    }

    @Override
    public void startMySelfWork(Context context,String title, ArrayList<String> selectedIds) {
        // The title is put in unconditionally, so a null title reaches the screen as a null extra.
        Intent intent = NormalFragmentActivity.makeIntent(context, TWMainFragment.class);
        intent.putExtra("title",title);
        // A null selectedIds leaves the unReadTaskIdList extra out entirely rather than passing an
        // empty list.
        if(selectedIds != null)
            intent.putStringArrayListExtra("unReadTaskIdList", selectedIds);
        context.startActivity(intent);
    }

    @Override
    public void startTodoListActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, TWTodoListMainFragment.class);
        context.startActivity(intent);
    }

}
