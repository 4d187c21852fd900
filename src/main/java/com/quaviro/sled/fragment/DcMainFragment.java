/*
 * Shows the main discovery menu and keeps two of its badges current. On each fragment resume it
 * pushes the stored micro-blog dynamic text and the new-app count into the EMenuView. While
 * registered, its receiver handles a one-blog-message broadcast by showing the stored text and
 * then clearing it. Theme setup tints the drawable of each ImageView tagged "bgtheme" in the
 * inflated layout, and initViews must set menuView before a resume or broadcast reaches it.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.NotifyUtil;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;

import java.util.List;

public class DcMainFragment extends TabItemFragment {
    /**
     * Menu whose entries are addressed by keys such as "OpenBuiltIn->DcMicroBlog"; set in
     * initViews and used by both the resume path and the receiver.
     */
    EMenuView menuView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_main_activity, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        menuView = (EMenuView) findViewById(R.id.menu_llyt);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        String text = NotifyUtil.getDcDynamicText();
        // On every resume both badges are refreshed: the micro-blog entry with the stored text and
        // the app entry with the count from the app API.
        menuView.refreshNotify("OpenBuiltIn->DcMicroBlog", text,
                "OpenBuiltIn->DcApp", ModuleApiManager.getAppApi().getNewAppNum());
    }

    @Override
    protected void initReceivers() {
        super.initReceivers();

        IntentFilter micBlogFilter = new IntentFilter();
        micBlogFilter.addAction(CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG);
        registerReceiver(broadcastReceiver, micBlogFilter);
    }

    @Override
    public void initWithThemes() {
        super.initWithThemes();
        initIcons();
    }

    protected void initIcons() {
        List<ImageView> itemIconList = ViewUtil.findViewsByTag(rootView, "bgtheme");
        for (ImageView iconView : itemIconList) {
            // Icons with no drawable are skipped, since there is nothing to recolour.
            if (iconView.getDrawable() != null) {
                theme.setImageBitmap(iconView, iconView.getDrawable(), ATCompileUtil.ATColor.COMMON_BG);
            }
        }
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG)) {
                // The text is read before it is cleared, so the badge gets the text that was
                // pending; only the micro-blog entry is refreshed here and the app count is left
                // as it was.
                String text = NotifyUtil.getDcDynamicText();
                NotifyUtil.refreshDcDynamicText("");
                menuView.refreshNotify("OpenBuiltIn->DcMicroBlog", text);
            }
        }
    };
}
