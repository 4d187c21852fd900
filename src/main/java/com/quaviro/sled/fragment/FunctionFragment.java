/*
 * Shows a panel of entry rows plus a back button, and one click listener, the fragment itself,
 * handles them all. Back finishes the host activity. The email, voice, message, chat and offline
 * rows each open the same notice dialog built from three string resources.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DialogUtil;

public class FunctionFragment extends CMBaseFragment implements View.OnClickListener{

    private Button backBtn;//返回
    private LinearLayout emailLlyt;//邮件
    private LinearLayout messageLlyt;//消息
    private LinearLayout voiceLlyt;//语音
    private LinearLayout chatLlyt;//聊天
    private LinearLayout offlineLlyt;//离线
    private LinearLayout createLlyt;//新建


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_function_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backBtn = (Button) findViewById(R.id.back_btn);
        emailLlyt = (LinearLayout) findViewById(R.id.email_llyt);
        voiceLlyt = (LinearLayout) findViewById(R.id.voice_llyt);
        messageLlyt = (LinearLayout) findViewById(R.id.message_llyt);
        chatLlyt = (LinearLayout) findViewById(R.id.chat_llyt);
        offlineLlyt = (LinearLayout) findViewById(R.id.offline_llyt);
        createLlyt = (LinearLayout) findViewById(R.id.create_llyt);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The fragment is the listener for all seven views, and onClick tells them apart by view
        // id.
        backBtn.setOnClickListener(this);
        emailLlyt.setOnClickListener(this);
        voiceLlyt.setOnClickListener(this);
        messageLlyt.setOnClickListener(this);
        chatLlyt.setOnClickListener(this);
        offlineLlyt.setOnClickListener(this);
        createLlyt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if-else chain, and an id not listed falls through with no effect.
        int vId = v.getId();
        if (vId == R.id.back_btn) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        } else if (vId == R.id.email_llyt) {
            // Warm prompt title, function-remain-develop message and an ok button; the four
            // branches below pass the same arguments.
            DialogUtil.showDialog(getActivity(), getString2(R.string.warm_prompt), getString2(R.string.function_remain_develop), getString2(R.string.ok));

        } else if (vId == R.id.voice_llyt) {
            DialogUtil.showDialog(getActivity(), getString2(R.string.warm_prompt), getString2(R.string.function_remain_develop), getString2(R.string.ok));

        } else if (vId == R.id.message_llyt) {
            DialogUtil.showDialog(getActivity(), getString2(R.string.warm_prompt), getString2(R.string.function_remain_develop), getString2(R.string.ok));

        } else if (vId == R.id.chat_llyt) {
            DialogUtil.showDialog(getActivity(), getString2(R.string.warm_prompt), getString2(R.string.function_remain_develop), getString2(R.string.ok));

        } else if (vId == R.id.offline_llyt) {
            DialogUtil.showDialog(getActivity(), getString2(R.string.warm_prompt), getString2(R.string.function_remain_develop), getString2(R.string.ok));

        } else if (vId == R.id.create_llyt) {

        }
    }
}
