/*
 * A settings screen where the user picks one of three text sizes (13, 16 or 20) for the logged-in
 * account. The user id is read when the view is created and used as the key for both reading and
 * writing the size in SharedPrefManager. Each row is a LinearLayout: child 0 is the label, which
 * is drawn at that row's own size, and child 1 is the check mark. A new choice is saved right away
 * and a text-changed local broadcast is sent.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.SharedPrefManager;

public class TextSizeSettingFragment extends CMBaseFragment implements View.OnClickListener{

    private LinearLayout itemSmall;
    private LinearLayout itemMiddle;
    private LinearLayout itemBig;
    /**
     * Id of the row that currently has the check mark; -1 means no row is marked.
     */
    private int lastSelViewId = -1;
    private String accountId;
    /**
     * Stays -1 until onViewCreated reads the stored size for the account.
     */
    private int textSize = -1;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.activity_textsize_setting, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here rather than at construction, so the size is read and saved under whoever is
        // logged in when the screen opens.
        accountId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
        textSize = SharedPrefManager.getInstance(getApplicationContext()).getTextSize(accountId);
        initView();
        initData();
        initListener();
    }

    private void initView()
    {
        // The private initView still calls the base initViews before it looks up the rows.
        super.initViews();
        itemSmall = (LinearLayout) findViewById(R.id.textsize_item_small);
        itemMiddle = (LinearLayout) findViewById(R.id.textsize_item_middle);
        itemBig = (LinearLayout) findViewById(R.id.textsize_item_big);
    }

    private void initData()
    {
        // Each row's label is shown at the size it stands for, as a preview.
        setItemSize(itemSmall, 13);
        setItemSize(itemMiddle, 16);
        setItemSize(itemBig, 20);

        // A stored size other than 13, 16 or 20 leaves every row unmarked and lastSelViewId at -1.
        if(textSize == 13)
            setItem(itemSmall);
        else if(textSize == 16)
            setItem(itemMiddle);
        else if(textSize == 20)
            setItem(itemBig);
    }

    private void initListener()
    {
        itemSmall.setOnClickListener(this);
        itemMiddle.setOnClickListener(this);
        itemBig.setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextSizeSettingFragment.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Tapping the row that is already marked neither saves nor broadcasts again.
        if(v.getId() == lastSelViewId)
            return;
        // Clears every mark before setting the new one, so only one row is ever checked.
        unselAllItem();
        if(v.getId() == itemSmall.getId())
            SharedPrefManager.getInstance(getApplicationContext()).setTextSize(accountId, 13);
        else if(v.getId() == itemMiddle.getId())
            SharedPrefManager.getInstance(getApplicationContext()).setTextSize(accountId, 16);
        else if(v.getId() == itemBig.getId())
            SharedPrefManager.getInstance(getApplicationContext()).setTextSize(accountId, 20);
        // Marks the tapped row and records its id, so a second tap on it is ignored.
        setItem((LinearLayout)v);
        // Sent after the size is saved, so receivers that read the preference get the new value.
        CMBaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_TEXT_CHANGED));
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen before passing the back press on to the base class.
        this.finish();
        super.onBackPressed();
    }
    
    protected Context getApplicationContext(){
        return getActivity().getApplicationContext();
    }

    //取消所有选中项
    private void unselAllItem()
    {
        cancelItem(itemSmall);
        cancelItem(itemMiddle);
        cancelItem(itemBig);
    }

    //设置选中项
    private void setItem(LinearLayout layout)
    {
        lastSelViewId = layout.getId();
        // Child index 1 must be an ImageView or this cast fails.
        ImageView selTag = (ImageView) layout.getChildAt(1);
        selTag.setImageResource(R.drawable.check_select_p);
    }

    //清空选中项
    private void cancelItem(LinearLayout layout)
    {
        ImageView selTag = (ImageView) layout.getChildAt(1);
        // Hides the mark by drawing a transparent color instead of removing the image view.
        selTag.setImageResource(R.color.transparent);
    }

    //设置字体大小
    private void setItemSize(LinearLayout layout, int size)
    {
        // TextView.setTextSize(float) takes sp units, so 16 means 16sp.
        TextView textView = (TextView) layout.getChildAt(0);
        textView.setTextSize(size);
    }
}
