/*
 * Base class for fragments shown as tabs. It refuses to build a view when the user is not logged
 * in, offers no-op hooks for tab touches, menu views and menu notifications, and in TAB mode keeps
 * the keyboard from resizing or panning the window whenever the fragment resumes.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.module.ModuleApiManager;

public abstract class TabItemFragment extends CMBaseFragment {
    protected String tabKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // When the user is not logged in it logs out and returns no view, so the base view setup is
       // skipped.
       if(!ModuleApiManager.getAuthApi().isLogin()) {
           ModuleApiManager.getAuthApi().logout();
           return null;
       }

       return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Default hooks do nothing; a null menu view, draggable tabs and non-clearable notifications
     * are the defaults that subclasses override.
     */
    public void onTouchInTab() {

    }

    public TabActivity.IMenuItemView createTabMenuItemView(Context context, LayoutInflater layoutInflater) {
        return null;
    }

    public boolean canDragInTab() {
        return true;
    }

    public boolean canClearMenuNotify() {
        return false;
    }

    public void onMenuNotifyClear() {

    }

    @Override
    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The soft input mode is only changed when the fragment is shown as a tab, and it is set
        // again on each resume.
        if(this.mode == Mode.TAB) {
            setSoftInputMode();
        }
    }

    protected void setSoftInputMode() {
        // Skipped when no activity is attached.
        Activity activity = getActivity2();
        if(activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }
}
