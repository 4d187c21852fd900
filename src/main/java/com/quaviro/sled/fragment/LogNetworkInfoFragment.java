/*
 * Shows the contents of the network log files as read-only text, with a back button and a button
 * that copies that text to the clipboard. The files are read on a background thread started when
 * the view is created. The joined text, or a load-failed message, is then handed to the text view
 * on the UI thread.
 */
package com.quaviro.sled.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.common.R;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.view.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Pattern;

public class LogNetworkInfoFragment extends CMBaseFragment {

    protected View backView;
    protected View copyView;
    protected TextView textView;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.log_network_info_fragment,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // File reading stays off the UI thread; only the final setText is posted back.
        new Thread(){
            @Override
            public void run() {
                super.run();
                String text;
                try{
                    StringBuilder sb = new StringBuilder();
                    File logDir = new File(AppGlobal.sdcardDir + "NetworkLog/");
                    // listFiles returns null when the directory is missing or unreadable, which
                    // leaves the text empty. Its order is not guaranteed, so logs appear in
                    // whatever order the file system gives.
                    File[] childList = logDir.listFiles();
                    if(childList != null) {
                        for (int i = 0; i < childList.length ; i++) {
                            Pattern fileNamePattern = Pattern.compile("^log(\\d+).txt$");
                            File childFile = childList[i];
                            String name = childFile.getName();
                            // Files named like log3.txt or log12.txt are read, and each one is
                            // followed by a separator line.
                            if(Pattern.matches(fileNamePattern.pattern(),name) ) {
                                String log = InputStreamUtil.readToEnd(new FileInputStream(childFile));
                                sb.append(log + "\n\n--------------------------------------------\n\n");
                            }
                        }
                    }
                    text = sb.toString();
                }catch (Throwable e) {
                    e.printStackTrace();
                    text = getString2(R.string.load_failed);
                }
                final String finalText = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(finalText);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        copyView = findViewById(R.id.copy_view);
        textView = (TextView) findViewById(R.id.text_view);

        ViewUtil.makeReadOnlyTextView(textView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies what the text view shows at the moment of the click.
                clipboardManager.setText(textView.getText());

                Toast.makeText(getActivity(), getString2(R.string.copied_to_the_clipboard), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
