package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.link.model.TweetInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.blog.TweetBlogHelper;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.tweet.MicroblogEditText;
import com.quaviro.tweet.MicroblogPopView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The compose screen: the blog the intent describes (TweetBlogHelper: a group's, a topic's, with an
 * @-mention, a picture, a draft), its text typed here, published by MicroblogTweetManager. As
 * MicroblogEditActivity handles them: a typed @ picks colleagues, a typed # a topic, and the
 * visibility menu a department, group, project, private or public post.
 */
public class BlogEditFragment extends CMBaseFragment {
    protected static final int REQUEST_TOPIC = 1, REQUEST_PROJECT = 3, REQUEST_AT = 7, REQUEST_CODE_GET_TARGET = 20;
    /** The items of arr_mb_secret_items. */
    protected static final int ITEM_DEPARTMENT = 0, ITEM_GROUP = 1, ITEM_PROJECT = 2, ITEM_PRIVATE = 3, ITEM_PUBLIC = 4;
    protected TweetInfo tweetInfo;
    protected MicroblogEditText contentView;
    protected TextView picturesView;
    protected TextView secretView;
    protected String[] secretItems;
    protected PopupWindow popupWindow;
    /** Whether the picker was opened by a typed # or @, which its choice replaces. */
    protected boolean isTopicInput, isAtInput;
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
        contentView = (MicroblogEditText) findViewById(R.id.microblog_edittext);
        contentView.getFieldView().setVisibility(View.GONE); // pictures come with the intent (pictures_view)
        picturesView = (TextView) findViewById(R.id.pictures_view);
        secretView = (TextView) findViewById(R.id.microblog_btn_secret);
        Intent intent = getIntent();
        tweetInfo = TweetBlogHelper.getInfoFromIntent(getActivity(), intent, null);
        if (TextUtils.isEmpty(tweetInfo.getContent()) && intent.hasExtra("content"))
            tweetInfo.setContent(intent.getStringExtra("content"));
        contentView.setData(tweetInfo, 0);
        if (!TextUtils.isEmpty(tweetInfo.getContent()))
            contentView.insertContent(tweetInfo.getContent());
        secretItems = getResources().getStringArray(R.array.arr_mb_secret_items);
        secretView.setText(secretItems[tweetInfo.getPrivateType() == TweetInfo.PRIVATE_TYPE_PRIVATE ? ITEM_PRIVATE : ITEM_PUBLIC]);
        // a project, group or department the intent names stays the post's
        if (tweetInfo.getProjectModel() != null)
            secretView.setText(secretItems[ITEM_PROJECT] + ":" + tweetInfo.getProjectModel().getTitle());
        if (!StringUtil.isNullOrWhiteSpace(tweetInfo.getPrivateGroupName()))
            secretView.setText(secretItems[ITEM_GROUP] + ":" + tweetInfo.getPrivateGroupName());
        if (!StringUtil.isNullOrWhiteSpace(tweetInfo.getPrivateDepartmentName()))
            secretView.setText(secretItems[ITEM_DEPARTMENT] + ":" + tweetInfo.getPrivateDepartmentName());
        secretView.setEnabled(secretView.getText().toString().indexOf(':') < 0);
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
        contentView.setOnMicroblogEditCallback(new MicroblogEditText.MicroblogEditCallback() {
            @Override
            public void onTopicInput() {
                isTopicInput = true;
                gotoTopicActivity();
            }

            @Override
            public void onAtInput() {
                isAtInput = true;
                ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(getActivity(), REQUEST_AT,
                        UITools.getLocaleTextResource(R.string.at_object), tweetInfo.getPrivateType() == TweetInfo.PRIVATE_TYPE_PRIVATE ? 1 : 9, null);
            }

            @Override
            public void onEditTextClick() {
            }

            @Override
            public void onEditInput(String content) {
            }

            @Override
            public void onLinkInput() {
            }
        });
        secretView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow = new PopupWindow(new MicroblogPopView(getActivity(), MicroblogPopView.DIRECTION_UP, secretItems,
                        secretView.getWidth(), new MicroblogPopView.ItemClickListener() {
                    @Override
                    public void itemClick(int index) {
                        popupWindow.dismiss();
                        chooseSecret(index);
                    }
                }), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.showAsDropDown(secretView);
            }
        });
    }

    /** A choice of the visibility menu, as MicroblogEditActivity takes it; a group, department or project is then picked. */
    protected void chooseSecret(int index) {
        secretView.setText(secretItems[index]);
        tweetInfo.setPrivate(index == ITEM_PUBLIC ? 0 : 1);
        tweetInfo.setPrivateType(new int[]{1, 0, 3, 2, 4}[index]);
        if (index == ITEM_PRIVATE)
            ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(getActivity(), REQUEST_AT,
                    UITools.getLocaleTextResource(R.string.contact), 1, null);
        else if (index == ITEM_PROJECT) {
            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), MicroblogProjectTopicListFragment.class);
            intent.putExtra("pname", UITools.getLocaleTextResource(R.string.my_project));
            intent.putExtra("type", 0);
            intent.putExtra("from", 1);
            intent.putExtra("projectTopicModel", tweetInfo.getProjectModel());
            getActivity().startActivityForResult(intent, REQUEST_PROJECT);
        } else if (index == ITEM_GROUP)
            ModuleApiManager.getContactApi().startContact2SingleSelectorActivity(getActivity(), REQUEST_CODE_GET_TARGET,
                    UITools.getLocaleTextResource(R.string.my_group), 2, null, null, null, null, null);
        else if (index == ITEM_DEPARTMENT)
            ModuleApiManager.getContactApi().startContact2SingleSelectorActivity(getActivity(), REQUEST_CODE_GET_TARGET,
                    UITools.getLocaleTextResource(R.string.my_department), 4, null);
    }

    /** The topic picker: the hot topics. */
    protected void gotoTopicActivity() {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), MicroblogProjectTopicListFragment.class);
        intent.putExtra("type", 1);
        intent.putExtra("from", 1);
        getActivity().startActivityForResult(intent, REQUEST_TOPIC);
    }

    /** Takes out the # or @ typed before the caret, which the picker's choice replaces. */
    protected void removeTyped() {
        String text = contentView.getText();
        int at = contentView.getSelectionStart();
        if (at <= 0) return;
        contentView.setText(text.substring(0, at - 1) + text.substring(at));
        contentView.setSelection(at - 1);
    }

    /** The pickers' choices, as MicroblogEditActivity takes them; a mention keeps the colleague's id. */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean typed = requestCode == REQUEST_TOPIC ? isTopicInput : requestCode == REQUEST_AT && isAtInput;
        if (requestCode == REQUEST_TOPIC) isTopicInput = false;
        if (requestCode == REQUEST_AT) isAtInput = false;
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_TOPIC && data.getStringExtra("topic") != null) {
            String topic = data.getStringExtra("topic");
            if (typed) removeTyped();
            contentView.insertContent((topic.startsWith("#") ? "" : "#") + topic + (topic.endsWith("#") ? "" : "#") + " ");
        } else if (requestCode == REQUEST_PROJECT && data.hasExtra("projectTopicModel")) {
            BlogProjectTopicModel project = (BlogProjectTopicModel) data.getSerializableExtra("projectTopicModel");
            tweetInfo.setProjectModel(project);
            secretView.setText(secretItems[ITEM_PROJECT] + ":" + project.getTitle());
        } else if (requestCode == REQUEST_AT) {
            if (typed) removeTyped();
            for (String key : new String[]{"user", "account"})
                if (data.hasExtra(key))
                    for (SelectorModel model : (ArrayList<SelectorModel>) data.getSerializableExtra(key))
                        contentView.insertAt(model.getId(), model.getName(), 0);
        } else if (requestCode == REQUEST_CODE_GET_TARGET && data.hasExtra("selectorData")) {
            Object raw = ((SelectorModel) data.getSerializableExtra("selectorData")).getRaw();
            String id = data.getStringExtra("id"), name = data.getStringExtra("name");
            if (raw instanceof DGroupModel) {
                tweetInfo.setPrivateGroup(id);
                tweetInfo.setPrivateGroupName(name);
                secretView.setText(secretItems[ITEM_GROUP] + ":" + name);
            } else if (raw instanceof DOrganizationModel) {
                tweetInfo.setPrivateDepartment(id);
                tweetInfo.setPrivateDepartmentName(name);
                secretView.setText(secretItems[ITEM_DEPARTMENT] + ":" + name);
            }
        }
    }

    /** Checks the blog as the old compose screen does and publishes it; the screen closes when it is sent. */
    protected void publish() {
        String content = contentView.getText();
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
