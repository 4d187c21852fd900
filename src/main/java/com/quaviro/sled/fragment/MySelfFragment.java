/*
 * Shows the signed-in user's profile page: avatar, name and, when present, department and
 * position, refreshed by initLayout on every resume. initViews looks up the views and sets the
 * back buttons' visibility from the tab mode and from whether a right-back listener was supplied.
 * initListeners wires the profile row, the back button, the developer entry and the QR card entry
 * to their targets. When themes are applied, icons tagged for the background colour are redrawn in
 * that colour.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bingo.link.appcontainer.AppContainerApi;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.ResizeNormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.analytic.EventIntentService;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.view.ViewUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySelfFragment extends TabItemFragment implements View.OnClickListener{

    private static final int DYNAMIC_REQUEST_CODE = 99;
    private static final int INIT_DATA_CODE = 1;
    protected View backView;
    /**
     * Kept between resumes; initLayout only replaces it when login info is available.
     */
    private DUserModel user;
    private ImageView photoIv;
    private TextView nameTv;
    private TextView positionTv;
    private TextView departmentTv;
    private int dynamicNum;

    private LinearLayout infoLlyt;
    protected View weexDevelopModeView;
    protected TextView weexDevelopModeTextView;
    private View qrcodeView;
    protected View rightBackView;
    protected View.OnClickListener rightBackViewClickListener;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_myself_layout, null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        initLayout();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        rightBackView = findViewById(R.id.right_back_view);
        nameTv = (TextView) findViewById(R.id.name_tv);
        positionTv = (TextView) findViewById(R.id.position_tv);
        departmentTv = (TextView) findViewById(R.id.department_tv);
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        infoLlyt = (LinearLayout) findViewById(R.id.info_llyt);
        weexDevelopModeView = findViewById(R.id.weex_develop_mode_view);
        weexDevelopModeTextView = (TextView) findViewById(R.id.weex_develop_mode_text_view);
        qrcodeView = findViewById(R.id.qrcode_view);
        weexDevelopModeTextView.setText("轻应用调试");
        // In TAB mode the page is a tab root, so the back view is hidden.
        backView.setVisibility(mode == Mode.TAB ? View.GONE : View.VISIBLE);
        // Without a listener the right back view is INVISIBLE, which keeps its space in the
        // layout.
        rightBackView.setVisibility(rightBackViewClickListener == null ? View.INVISIBLE : View.VISIBLE);
        rightBackView.setOnClickListener(rightBackViewClickListener);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        infoLlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(PersonalInfoFragment.class);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        weexDevelopModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContainerApi.startDevMain(getContext());
                EventIntentService.checkAndSendLog();
            }
        });
        qrcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), MySelfQrcodeFragment.class);
                getContext().startActivity(intent);
            }
        });
    }

    private void initLayout(){
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // If no login info is available, the user loaded on an earlier resume is kept and shown
        // again. If no user was ever loaded, the views keep their layout defaults.
        if(loginInfo != null){
            user = DUserModel.getUserById(loginInfo.getUserId());
        }
        if(user != null){
            ModuleApiManager.getContactApi().setAvatar(photoIv, 1, user.getUserId(), user.getName());
            nameTv.setText(user.getName());
            // An empty or null department or position hides its row instead of leaving a blank
            // line. VISIBLE is set again so that a value that reappears on a later resume is
            // shown.
            if(TextUtils.isEmpty(user.getOrgName())){
                departmentTv.setVisibility(View.GONE);
            }else {
                departmentTv.setVisibility(View.VISIBLE);
                departmentTv.setText(user.getOrgName());
            }
            if(TextUtils.isEmpty(user.getPostDescription())){
                positionTv.setVisibility(View.GONE);
            }else {
                positionTv.setVisibility(View.VISIBLE);
                positionTv.setText(user.getPostDescription());
            }
            // The developer entry follows the current develop-mode setting on each resume, but
            // only when a user is loaded.
            weexDevelopModeView.setVisibility(UserSettingUtil.isDevelopMode() ? View.VISIBLE : View.GONE);
        }
        // Runs on every refresh whether or not a user was found, passing an empty string for this
        // fragment's tab entry.
        TabActivity.setMenuNotifyStatic(MySelfFragment.class, "");
    }

    private void setNumTip(TextView tv, int num) {
        // Counts from 1 to 99 are shown as they are, and counts of 100 or more are capped, so 150
        // shows 99+. Zero or a negative count hides the badge but keeps its space.
        if (num > 0) {
            if (num >= 100)
                tv.setText("99+");
            else
                tv.setText(num + "");
            tv.setVisibility(View.VISIBLE);
        } else
            tv.setVisibility(View.INVISIBLE);
    }

    private void startNewActivity(Class<? extends CMBaseFragment> cls) {
        // Wraps the fragment class in a ResizeNormalFragmentActivity intent built from the base
        // activity.
        Intent intent = ResizeNormalFragmentActivity.makeIntent(getBaseActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    public boolean saveMicroblogNotReadData(Context context, String data){
        try {
            // Takes the object at index 2 of the JSON array. Text that is not an array, an array
            // with fewer than three elements, or a non-object at that index all throw
            // JSONException, and the method then returns false.
            JSONArray jsonArray = new JSONArray(data);
            JSONObject jo = jsonArray.getJSONObject(2);
            return ModuleApiManager.getMicroblogApi().saveMicroblogNotReadData(context, jo);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void initWithThemes() {
        super.initWithThemes();
        initIcons();
    }

    protected void initIcons(){
        // Only ImageViews tagged bgtheme under rootView are redrawn. Those without a drawable are
        // skipped, since theme.setImageBitmap works from the existing drawable.
        List<ImageView> views = ViewUtil.findViewsByTag(rootView, "bgtheme");
        for(ImageView imageView : views){
            if(imageView.getDrawable() == null)
                continue;

            theme.setImageBitmap(imageView, imageView.getDrawable(), ATCompileUtil.ATColor.COMMON_BG);
        }
    }

    /**
     * Has an effect only if called before initViews, which is where the listener is attached and
     * the view's visibility is chosen.
     */
    public void setRightBackViewClickListener(View.OnClickListener rightBackViewClickListener) {
        this.rightBackViewClickListener = rightBackViewClickListener;
    }
}
