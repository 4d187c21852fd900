/*
 * Shows the title of a pinned message as a tappable bar. A tap goes either to a bulletin detail
 * screen or to an action string handled by the discovery module. Construction inflates the bar and
 * scales its font by the user's text-size setting. setModel then stores the message and
 * conversation type and installs the click handler, so taps do nothing until a non-null model has
 * been set.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.NetworkUtil;

public class GroupImportantNoticesView extends FrameLayout {

    private TextView textView;
    protected TopMessageModel topMessageModel;
    protected int talkWithType;

    public GroupImportantNoticesView(Context context) {
        super(context);
        initView(context);
    }

    public GroupImportantNoticesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupImportantNoticesView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        // The text view is looked up on this view after addView, because findViewById only
        // searches attached children.
        View view = LayoutInflater.from(context).inflate(R.layout.important_notices_forever_show_top_view_layout,null);
        addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textView = (TextView) findViewById(R.id.text_view);
        textView.setTextColor(ATCompileUtil.ATColor.COMMON_BG);
        // The layout's pixel size is multiplied by the global setting. For example, 28px with a
        // multiple of 1.25 becomes 35px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize() * ModuleApiManager.getSettingApi().getTextSizeMultiple());
    }

    public void setModel(int talkWithType,TopMessageModel topMessageModel){
        // A null model is ignored, and the previous title, type and click handler stay as they
        // were.
        if(topMessageModel == null){
            return;
        }
        this.talkWithType = talkWithType;
        this.topMessageModel = topMessageModel;
        if(textView != null){
            textView.setText(topMessageModel.getTitle());
        }
        // Each call with a non-null model replaces the listener, so the values captured here
        // belong to the latest model.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap only shows a short toast and goes no further.
                if (NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE){
                    BaseApplication.Instance.postToast(R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT);
                    return;
                }
                // No action string means a plain bulletin. Group and org conversations each open
                // their own detail screen by reference id, and any other type does nothing.
                if(TextUtils.isEmpty(GroupImportantNoticesView.this.topMessageModel.getActionParams())){
                    if (talkWithType == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
                        Intent intent = ModuleApiManager.getContactApi().makeBulletinDetailActivityIntent(getContext(), topMessageModel.getRefId());
                        getContext().startActivity(intent);
                    }else if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_ORG){
                        Intent intent = ModuleApiManager.getContactApi().makeOrgBulletinDetailActivityIntent(getContext(), topMessageModel.getRefId());
                        getContext().startActivity(intent);
                    }
                }else {
                    try {
                        // Failures from the action handler are printed and swallowed, so a bad
                        // action string does not crash the tap.
                        ModuleApiManager.getDiscoveryApi().invoke(getContext(), GroupImportantNoticesView.this.topMessageModel.getActionParams(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
