package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * First page of the network diagnosis: the check button and its progress; executePing reaches
 * each configured server and writes one line per server into the log info.
 */
public class DiagnosisNetworkFragment extends CMBaseFragment {
    public View checkedView;
    public View progressBarView;
    public ProgressBar progressbar;
    protected TextView resultView;
    protected View.OnClickListener onCheckedViewClickListener;
    protected Method.Action onNetDiagnoFinishedListener;
    protected String logInfo = "";

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.diagnosis_network_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        checkedView = findViewById(R.id.checked_view);
        progressBarView = findViewById(R.id.progress_bar_view);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        resultView = (TextView) findViewById(R.id.result_tv);
        checkedView.setOnClickListener(onCheckedViewClickListener);
    }

    public void setOnCheckedViewClickListener(View.OnClickListener listener) {
        onCheckedViewClickListener = listener;
        if (checkedView != null)
            checkedView.setOnClickListener(listener);
    }

    public void setOnNetDiagnoFinishedListener(Method.Action listener) {
        onNetDiagnoFinishedListener = listener;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void executePing() {
        final String[] urls = {ATCompileUtil.SERVER_CONFIG_URL, ATCompileUtil.SSO_URL, ATCompileUtil.UAM_URL,
                ATCompileUtil.UAM_API_URL, ATCompileUtil.FILE_STORAGE_URL};
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder info = new StringBuilder();
                for (String url : urls) {
                    if (TextUtils.isEmpty(url))
                        continue;
                    info.append(url).append(" : ").append(check(url)).append('\n');
                }
                logInfo = info.toString();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultView != null)
                            resultView.setText(logInfo);
                        if (checkedView != null)
                            checkedView.setEnabled(true);
                        if (onNetDiagnoFinishedListener != null)
                            onNetDiagnoFinishedListener.invoke();
                    }
                });
            }
        }).start();
    }

    /**
     * Any HTTP answer counts as reachable; the line gives its code and time, or the failure.
     */
    protected static String check(String url) {
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return "HTTP " + code + ", " + (System.currentTimeMillis() - start) + " ms";
        } catch (Exception e) {
            return "failed: " + e;
        }
    }
}
