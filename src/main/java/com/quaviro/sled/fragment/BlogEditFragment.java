package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.link.model.TweetInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.blog.TweetBlogHelper;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * The compose screen: the blog the intent describes (TweetBlogHelper: a group's, a topic's, with an
 * @-mention, a picture, a draft), its text typed here, published by MicroblogTweetManager.
 */
public class BlogEditFragment extends CMBaseFragment {
    protected TweetInfo tweetInfo;
    protected EditText contentView;
    protected TextView picturesView;
    protected View sendView;
    protected View backView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_edit, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // the length limits of the settings, as the blog list reads them
        MicroblogTweetManager.reloadBlogConfig();
        backView = findViewById(R.id.back_view);
        sendView = findViewById(R.id.ok_view);
        contentView = (EditText) findViewById(R.id.content_view);
        picturesView = (TextView) findViewById(R.id.pictures_view);
        Intent intent = getIntent();
        tweetInfo = TweetBlogHelper.getInfoFromIntent(getActivity(), intent, null);
        if (TextUtils.isEmpty(tweetInfo.getContent()) && intent.hasExtra("content"))
            tweetInfo.setContent(intent.getStringExtra("content"));
        if (!TextUtils.isEmpty(tweetInfo.getContent()))
            contentView.setText(tweetInfo.getContent());
        // the pictures the intent brings are uploaded to the file storage with the blog
        for (String path : tweetInfo.getTweetPics()) {
            File file = new File(path);
            BlogResourceModel resource = new BlogResourceModel();
            resource.setResourceType(0);
            resource.setResourceLocal(path);
            resource.setResourceUrl(path);
            resource.setResourceDescription(file.getName());
            resource.setResourceSize(FileUtil.getFileSize(file.length()));
            resource.setFullSize(file.length());
            resource.setExtraInfo("{\"source\": \"storage\"}");
            tweetInfo.getResource().add(resource);
        }
        showPictures();
    }

    protected void showPictures() {
        StringBuilder names = new StringBuilder();
        for (BlogResourceModel resource : tweetInfo.getResource())
            names.append(names.length() > 0 ? ", " : "").append(resource.getResourceDescription());
        picturesView.setText(names);
        picturesView.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /** Checks the blog as the old compose screen does and publishes it; the screen closes when it is sent. */
    protected void publish() {
        String content = contentView.getText().toString();
        tweetInfo.setContent(content);
        if (content.trim().isEmpty() && tweetInfo.getResource().isEmpty()) {
            Toast.makeText(getActivity(), R.string.you_have_not_input_content, Toast.LENGTH_LONG).show();
            return;
        }
        int state = TweetBlogHelper.checkWbVailed(tweetInfo);
        if (state != 0) {
            String message;
            if (state == 2)
                message = StringUtil.format(UITools.getLocaleTextResource(R.string.no_more_than_n_character), "" + MicroblogTweetManager.MAX_CONTENT_LENGTH);
            else if (state == 22)
                message = StringUtil.format(UITools.getLocaleTextResource(R.string.no_less_than_n_character), "" + MicroblogTweetManager.MIN_CONTENT_LENGTH);
            else if (state == 3)
                message = UITools.getLocaleTextResource(R.string.please_select_a_department);
            else if (state == 4)
                message = UITools.getLocaleTextResource(R.string.please_select_a_group);
            else if (state == 5)
                message = UITools.getLocaleTextResource(R.string.please_select_a_project);
            else
                message = UITools.getLocaleTextResource(R.string.parameter_error);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            return;
        }
        sendView.setEnabled(false);
        MicroblogTweetManager.getInstance(getActivity()).tweetMicroblog(tweetInfo, UUID.randomUUID().toString(), 0,
                new MicroblogTweetManager.MicroblogTweetListener() {
                    @Override
                    public void onTweetSuccess(String blogId, String blogInfo, List<BlogResourceModel> resList) {
                        BaseApplication.Instance.sendLocalBroadcast(new Intent(BlogHelper.SEND_BLOG_SUCCESS_ACTION));
                        finish();
                    }

                    @Override
                    public void onTweetFailed(int errorCode, String errorString) {
                        sendView.setEnabled(true);
                        Toast.makeText(getActivity(), TextUtils.isEmpty(errorString)
                                ? UITools.getLocaleTextResource(R.string.request_failed_try_again) : errorString, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
