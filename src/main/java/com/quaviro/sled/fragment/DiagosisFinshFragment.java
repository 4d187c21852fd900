/*
 * Shows the diagnosis-finished screen and, on send, hands the report to any app that accepts a
 * plain-text share, addressed to a recipient read from resources. The report body is the text
 * passed to setInfo before the screen is shown. The current day's log file is attached when it
 * exists on storage.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagosisFinshFragment extends CMBaseFragment {

    private TextView sendView;
    /**
     * Report text used as the message body; it stays null, and the body is left out, unless
     * setInfo is called.
     */
    protected String info;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_about_diagosis_finish_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        sendView=(TextView)findViewById(R.id.send_view);

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                String receiveAccount = getString2( R.string._setting_receive_account_tv);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiveAccount});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString2(R.string.network_diagnosis_report));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // The path is built from the storage directory, the current process name and the
                // current date: directory + process name + "-logcat-" + the yyyyMMdd date +
                // ".log", so only a log carrying the current day's date is found.
                String tmpFilePath = AppGlobal.sdcardDir + Util.getCurProcessName(CMBaseApplication.Instance) + "-logcat-" + sdf.format(new Date()) + ".log";
                File tmpFile = new File(tmpFilePath);
                if (getInfo()!=null){
                    intent.putExtra(Intent.EXTRA_TEXT, getInfo());
                }
                // A missing log file only leaves out the attachment; the share still goes ahead
                // with the subject and any body.
                if (tmpFile.exists())
                {
                    intent.putExtra(Intent.EXTRA_STREAM, UriUtil.fromFile(tmpFile));
                }
                intent.setType("text/plain");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                // createChooser shows the app picker on every send instead of going straight to a
                // default handler.
                startActivity(Intent.createChooser(intent, getString2(R.string.pick_a_kiss)));

            }
        });

    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
