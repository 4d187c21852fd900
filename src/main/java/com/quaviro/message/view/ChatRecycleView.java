package com.quaviro.message.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.viewholder.ChatMessageDateViewHolder;
import com.quaviro.message.view.viewholder.ComplexMessageViewHolderFactory;
import com.quaviro.message.view.viewholder.MessageOrientationViewHolder;
import com.quaviro.message.view.viewholder.MessageViewHolder;
import com.quaviro.message.view.viewholder.OtherDeleteAfterReadMessageViewHolder;
import com.quaviro.message.view.viewholder.OtherRecReceiptMessageViewHolder;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a chat, oldest at the top; a date row goes before a message sent more than
 * five minutes after the one above it. Long-press menus ask it for select mode and replies.
 */
public class ChatRecycleView extends RecyclerView {

    /** Told when a row's menu asks for select mode (more) or a reply. */
    public interface Listener {
        void onMoreMenuClick(MessageViewHolder holder);

        void onReplyMenuClick(MessageViewHolder holder);

        void onAvatarLongClick(DMessageModel msg);
    }

    protected Listener listener;
    protected LinearLayoutManager layoutManager;

    public ChatRecycleView(Context context) {
        this(context, null);
    }

    public ChatRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onMoreMenuClick(MessageViewHolder holder) {
        if (listener != null)
            listener.onMoreMenuClick(holder);
    }

    public void onReplyMenuClick(MessageViewHolder holder) {
        if (listener != null)
            listener.onReplyMenuClick(holder);
    }

    /** Scrolls to the message with this id when the list holds it. */
    public void scrollToSpecifyMessage(Object msgId) {
        Adapter adapter = (Adapter) getAdapter();
        int position = adapter == null ? -1 : adapter.indexOf(String.valueOf(msgId));
        if (position >= 0)
            layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /** The content view a message shows in its own row, for quoting it elsewhere (a reply). */
    public static View createContentViewByMessage(Context context, DMessageModel msg, ChatRecycleView chatRecycleView) {
        boolean isReceiver = msg.isReceived();
        MessageViewHolder holder = buildHolder(context, msg, null, isReceiver);
        holder.setChatRecycleView(chatRecycleView);
        holder.setMessageEntity(msg);
        if (holder instanceof MessageOrientationViewHolder) {
            View content = ((MessageOrientationViewHolder) holder).getContentView();
            if (content != null && content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
                return content;
            }
        }
        return holder.itemView;
    }

    protected static MessageViewHolder buildHolder(Context context, DMessageModel msg, Adapter adapter, boolean isReceiver) {
        FrameLayout itemView = new FrameLayout(context);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MessageViewHolder holder;
        DMessageModel real = MessageHelper.getRealMsg(msg);
        if (real.getMsgType() == BaseMessageModel.MSG_TYPE_COMPLEX)
            holder = ComplexMessageViewHolderFactory.buildMessageViewHolder(((ComplexMessageContent) real.getMessageContent()).getType(), itemView, adapter, isReceiver);
        else
            holder = MessageViewHolder.buildMessageViewHolder(real.getMsgType(), itemView, adapter, isReceiver);
        holder.initialize();
        return holder;
    }

    /**
     * Rows of a chat: messages and the date rows between them. A row's view type keeps the
     * message type (and a complex message's own type) and its side.
     */
    public static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected static final int TYPE_DATE = Integer.MIN_VALUE;
        /** A received delete-after-read message, and a received read-receipt message not opened yet. */
        protected static final int TYPE_OTHER_DELETE_AFTER_READ = -10000, TYPE_OTHER_REC_RECEIPT = -10001;
        protected static final long DATE_GAP = 5 * 60 * 1000L;

        protected final ChatRecycleView recyclerView;
        protected final List<DMessageModel> messages = new ArrayList<>();
        protected final List<Object> rows = new ArrayList<>();

        public Adapter(ChatRecycleView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public List<DMessageModel> getMessages() {
            return messages;
        }

        /** Replaces the messages (oldest first). */
        public void setMessages(List<DMessageModel> list) {
            messages.clear();
            messages.addAll(list);
            refresh();
        }

        /** Rebuilds the rows from the messages and redraws them. */
        public void refresh() {
            buildRows();
            notifyDataSetChanged();
        }

        protected void buildRows() {
            rows.clear();
            long lastTime = 0;
            for (DMessageModel msg : messages) {
                long time = msg.getSendTime() == null ? 0 : msg.getSendTime().getTime();
                if (time - lastTime > DATE_GAP && msg.getSendTime() != null)
                    rows.add(msg.getSendTime());
                lastTime = time;
                rows.add(msg);
            }
        }

        public int indexOf(String msgId) {
            for (int i = 0; i < rows.size(); i++) {
                Object row = rows.get(i);
                if (row instanceof DMessageModel && ((DMessageModel) row).getMsgId().equals(msgId))
                    return i;
            }
            return -1;
        }

        public void removeItem(Object msgId) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMsgId().equals(msgId))
                    messages.remove(i);
            }
            refresh();
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            if (!(row instanceof DMessageModel))
                return TYPE_DATE;
            DMessageModel msg = MessageHelper.getRealMsg((DMessageModel) row);
            if (msg.isReceived() && msg.isDeleteAfterRead())
                return TYPE_OTHER_DELETE_AFTER_READ;
            if (msg.isReceived() && msg.isNeedReadReceipt() && !msg.isPlayed())
                return TYPE_OTHER_REC_RECEIPT;
            int type = msg.getMsgType();
            if (type == 99)
                type = 100000 + ((ComplexMessageContent) msg.getMessageContent()).getType();
            return type * 2 + (((DMessageModel) row).isReceived() ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_DATE)
                return new ChatMessageDateViewHolder(parent.getContext());
            boolean isReceiver = (viewType & 1) != 0;
            int type = viewType >> 1;
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            MessageViewHolder holder = viewType == TYPE_OTHER_DELETE_AFTER_READ ? new OtherDeleteAfterReadMessageViewHolder(itemView, this, true)
                    : viewType == TYPE_OTHER_REC_RECEIPT ? new OtherRecReceiptMessageViewHolder(itemView, this, true)
                    : type >= 100000
                    ? ComplexMessageViewHolderFactory.buildMessageViewHolder(type - 100000, itemView, this, isReceiver)
                    : MessageViewHolder.buildMessageViewHolder(type, itemView, this, isReceiver);
            holder.initialize();
            holder.setChatRecycleView(recyclerView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (holder instanceof ChatMessageDateViewHolder) {
                ((ChatMessageDateViewHolder) holder).setDate((java.util.Date) row);
                return;
            }
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.setPositionOnRecyclerView(position);
            messageViewHolder.setMessageEntity((DMessageModel) row);
            messageViewHolder.onBindViewHolder();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof MessageViewHolder)
                ((MessageViewHolder) holder).onViewAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof MessageViewHolder)
                ((MessageViewHolder) holder).onViewDetachedFromWindow();
        }

        public void onAvatarLongClick(DMessageModel msg) {
            if (recyclerView.listener != null)
                recyclerView.listener.onAvatarLongClick(msg);
        }

        /** Shows the whole text of a message in a dialog. */
        public void showFullTxt(View view, CharSequence text) {
            new AlertDialog.Builder(view.getContext()).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
        }

        public int getScrollState() {
            return recyclerView.getScrollState();
        }

        /** Position and top offset of the first row shown. */
        public int[] getFirstVisiblePositionAndOffset() {
            int position = recyclerView.layoutManager.findFirstVisibleItemPosition();
            View first = recyclerView.layoutManager.findViewByPosition(position);
            return new int[]{position, first == null ? 0 : first.getTop()};
        }

        /** Whether the list is scrolled to its top while its rows fill more than its height. */
        public boolean isRecycleViewTopmostInMaxHeight() {
            return !recyclerView.canScrollVertically(-1) && recyclerView.canScrollVertically(1);
        }

        public void scrollToPositionWithOffset(int position, int offset) {
            recyclerView.layoutManager.scrollToPositionWithOffset(position, offset);
        }

        public void scrollToBottom() {
            if (getItemCount() > 0)
                recyclerView.scrollToPosition(getItemCount() - 1);
        }

        public void scrollToTop() {
            recyclerView.scrollToPosition(0);
        }
    }
}
