package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogReplyModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A comment on a blog (extras intent_comment_id, and intent_blog_id or intent_blog_model) with its
 * replies; the user replies to it below.
 */
public class BlogCommentDetailedFragment extends CMBaseFragment {
    protected String blogId;
    protected String commentId;
    protected BlogCommentV2Model comment;
    protected final List<String> replies = new ArrayList<>();
    protected ArrayAdapter<String> adapter;
    protected TextView commentView;
    protected EditText inputView;
    protected View sendView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_comment_detailed_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // the length limits of the settings, as the blog list reads them
        MicroblogTweetManager.reloadBlogConfig();
        commentId = getIntent().getStringExtra("intent_comment_id");
        blogId = getIntent().getStringExtra("intent_blog_id");
        BlogModelV1 blog = (BlogModelV1) getIntent().getSerializableExtra("intent_blog_model");
        if (blogId == null && blog != null) blogId = blog.getBlogId();
        commentView = (TextView) findViewById(R.id.comment_view);
        inputView = (EditText) findViewById(R.id.input_view);
        sendView = findViewById(R.id.send_view);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, replies));
        load();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        sendView.setOnClickListener(v -> reply());
    }

    protected void load() {
        BlogServiceV1.Instance.getCommentDetail(commentId, MicroblogTweetManager.BLOG_COMMENT_PAGING_SIZE,
                        MicroblogTweetManager.BLOG_FORWARD_PAGING_SIZE, MicroblogTweetManager.BLOG_PRAISE_PAGING_SIZE)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!result.isSuccess() || result.getData() == null) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    comment = result.getData();
                    if (blogId == null && comment.getBlogInfo() != null) blogId = comment.getBlogInfo().getBlogId();
                    commentView.setText(comment.getUserName() + ": " + comment.getContent());
                    replies.clear();
                    if (comment.getReplyList() != null)
                        for (BlogReplyModel reply : comment.getReplyList())
                            replies.add(reply.getUserName() + (TextUtils.isEmpty(reply.getReplyUserName()) ? "" : " @" + reply.getReplyUserName())
                                    + ": " + reply.getContent());
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    /** Sends the typed reply with the comment rules of the blog list, then reloads the replies. */
    protected void reply() {
        String content = inputView.getText().toString().trim();
        int length = BlogHelper.getBlogTextLength(content, true);
        if (length > MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH || length < MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH) {
            boolean tooLong = length > MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH;
            Toast.makeText(getActivity(), StringUtil.format(getString2(tooLong ? R.string.no_more_than_n_character : R.string.no_less_than_n_character),
                    "" + (tooLong ? MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH : MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH)), Toast.LENGTH_LONG).show();
            return;
        }
        if (comment == null) return;
        final BlogCommentModel model = new BlogCommentModel();
        model.setCommentId(UUID.randomUUID().toString());
        DUserModel author = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        model.setUserId(author.getUserId());
        model.setUserName(author.getName());
        model.setContent(content);
        model.setBlogId(blogId);
        model.setRepliedUserId(comment.getUserId());
        model.setRepliedUserName(comment.getUserName());
        inputView.setText("");
        BlogHelper.doTask(getBaseActivity(), null, () -> {
            BlogHelper.comment(blogId, model, commentId, null);
            return true;
        }, done -> load());
    }
}
