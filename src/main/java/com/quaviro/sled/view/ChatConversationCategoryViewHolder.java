package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.fragment.ChatConversationListByCategoryFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.ChatConversationCategoryModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

/**
 * Row for a conversation category in the message list. A tap opens that category's conversation
 * list and marks the whole category as read.
 */
public class ChatConversationCategoryViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected BezierBadgeView bezierBadgeView;
    protected RecyclerView recyclerView;

    protected ImageView photoIv;
    protected TextView nameTv;
    protected TextView messTv;
    protected TextView dateTv;
    protected TextView hintView;
    protected View unreadCountLayout;
    protected View noDisturbingUnreadIconView;
    ChatConversationCategoryModel categoryModel;
    /**
     * Read once, when the holder is created, so a login change isn't picked up by holders that
     * already exist.
     */
    String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

    public ChatConversationCategoryViewHolder(Context context, BezierBadgeView bezierBadgeView, RecyclerView recyclerView) {
        super(LayoutInflater.from(context).inflate(R.layout.adapter_message_center_layout_category_item, null));

        this.context = context;
        this.bezierBadgeView = bezierBadgeView;
        this.recyclerView = recyclerView;

        photoIv = itemView.findViewById(R.id.photo);
        nameTv = itemView.findViewById(R.id.name);
        messTv = itemView.findViewById(R.id.mess);
        dateTv = itemView.findViewById(R.id.date);
        hintView = itemView.findViewById(R.id.hint_view);
        unreadCountLayout = itemView.findViewById(R.id.unread_count_layout);
        noDisturbingUnreadIconView = itemView.findViewById(R.id.no_disturbing_unread_icon_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(context, ChatConversationListByCategoryFragment.class);
                UITools.changeLocaleLanguage(BaseApplication.Instance);
                // categoryModel is set in setModel, so the row must be bound before it can be
                // tapped.
                intent.putExtra("title", ATCompileUtil.getString(categoryModel.getName()));
                intent.putExtra("categoryId", categoryModel.getId());
                context.startActivity(intent);

                // Mark the category as read in the background, then refresh the unread icon
                Observable.just(categoryModel)
                        .map(new Function<ChatConversationCategoryModel, ChatConversationCategoryModel>() {
                            @Override
                            public ChatConversationCategoryModel apply(ChatConversationCategoryModel categoryModel) throws Exception {
                                // Saving the read time runs on a computation thread, keeping the
                                // save off the UI thread; the redraw happens back on the main
                                // thread.
                                categoryModel.setReadTime(new Date());
                                categoryModel.save();
                                return categoryModel;
                            }
                        })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ChatConversationCategoryModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ChatConversationCategoryModel categoryModel) {
                                // Holders are recycled, so the row is only redrawn if it still
                                // shows the same model object, and only when the unread dot is
                                // showing, since that dot is the only thing the new read time can
                                // change.
                                if(categoryModel == ChatConversationCategoryViewHolder.this.categoryModel
                                        && noDisturbingUnreadIconView.getVisibility() == View.VISIBLE) {
                                    setModel(categoryModel);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    public void setModel(ChatConversationCategoryModel categoryModel) {
        this.categoryModel = categoryModel;
        itemView.setBackgroundResource(R.drawable.list_item_bg_selector);

        // Assumes the category always has a last conversation with a message; a null here throws
        // while binding.
        DMessageModel messageModel = categoryModel.getLastChatConversationModel().getMessageModel();

        photoIv.setImageResource(ATCompileUtil.getDrawableId(categoryModel.getIcon(), R.drawable.contact_account_icon_light));

        String content = ChatConversationViewHolder.getMessageContent(loginUserId, messageModel);
        messTv.setText(content);

        // hint is always null, so the hint view is always hidden.
        String hint = null;
        if(TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }

        UITools.changeLocaleLanguage(BaseApplication.Instance);
        nameTv.setText(ATCompileUtil.getString(categoryModel.getName()));

        dateTv.setText(DateUtil.getDateContent(messageModel.getSendTime()));

        boolean hasUnread = false;
        List<DChatConversationModel> chatConversationList = categoryModel.getChatConversationList();
        // A conversation counts as unread only if it has unread messages and its last message came
        // after the category's read time. No read time means any unread count shows the dot.
        for(DChatConversationModel m : chatConversationList) {
            if(m.getUnreadCount() > 0
                    && (categoryModel.getReadTime() == null
                        || categoryModel.getReadTime().before(m.getMessageModel().getSendTime()))) {

                hasUnread = true;
                break;
            }
        }

        if(hasUnread) {
            noDisturbingUnreadIconView.setVisibility(View.VISIBLE);
        } else {
            noDisturbingUnreadIconView.setVisibility(View.GONE);
        }

    }

    public ChatConversationCategoryModel getModel() {
        return categoryModel;
    }
}
