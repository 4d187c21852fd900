/*
 * Base RecyclerView holder for one chat message, plus static factories that choose a holder
 * subclass for a message type code. The factories look up two static maps and build the subclass
 * through reflection; any type they cannot build falls back to NoImplementViewHolder. After
 * construction, setMessageEntity binds the unwrapped message, and the subclass hook
 * setMessageEntityCore draws it. A long press assembles menu items from getContextMenuItemList and
 * getContextMenuItemListAfter, sorts them by order and shows a popup whose clicks go to
 * onContextMenuItemClick. The touch and long-click listeners share the isLongPress flag so the
 * release that ends a long press is swallowed.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.BaseRevoke;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonPopupWindow;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Classes here are built with a public (View, Adapter, boolean) constructor, because
     * getConstructor only finds public constructors; type codes 1 and 98 both resolve to
     * TextMessageViewHolder.
     */
    static protected HashMap<Integer,  Class<? extends MessageViewHolder> > orientationViewHolderTypeMap = new HashMap<>();
    /**
     * Classes here are built with a public (View, Adapter) constructor with no receiver flag; this
     * map is only consulted when the first map has no entry.
     */
    static protected HashMap<Integer,Class<? extends MessageViewHolder> > viewHolderTypeMap = new HashMap<>();
    static {
        orientationViewHolderTypeMap.put(1, TextMessageViewHolder.class);
        orientationViewHolderTypeMap.put(98, TextMessageViewHolder.class);
        orientationViewHolderTypeMap.put(2, ImageMessageViewHolder.class);
        orientationViewHolderTypeMap.put(6, VoiceMessageViewHolder.class);
        orientationViewHolderTypeMap.put(5, VideoMessageViewHolder.class);
        orientationViewHolderTypeMap.put(3, FileMessageViewHolder.class);
        orientationViewHolderTypeMap.put(25, FileOnlineMessageViewHolder.class);
        orientationViewHolderTypeMap.put(7, LocationMessageViewHolder.class);
        orientationViewHolderTypeMap.put(11, Common1MessageViewHolder.class);
        orientationViewHolderTypeMap.put(96, MixMessageViewHolder.class);
        orientationViewHolderTypeMap.put(10, ShareMessageViewHolder.class);
        orientationViewHolderTypeMap.put(14, NewDiskShareMessageViewHolder.class);
        orientationViewHolderTypeMap.put(13, EventMessageViewHolder.class);
        orientationViewHolderTypeMap.put(16, ShakeMessageViewHolder.class);
        orientationViewHolderTypeMap.put(19, CardMessageViewHolder.class);
        orientationViewHolderTypeMap.put(18, RedPacketMessageViewHolder.class);
        orientationViewHolderTypeMap.put(20, SharedLocationMessageViewHolder.class);
        orientationViewHolderTypeMap.put(15, VideoCallMessageViewHolder.class);
        orientationViewHolderTypeMap.put(22, VoiceCallMessageViewHolder.class);
        orientationViewHolderTypeMap.put(23, RemoteVideoMessageViewHolder.class);
        orientationViewHolderTypeMap.put(24, CombineForwardMessageViewHolder.class);

        viewHolderTypeMap.put(0, ControlMessageViewHolder.class);
        viewHolderTypeMap.put(66, CancelMessageViewHolder.class);
        viewHolderTypeMap.put(67, RevokeMessageViewHolder.class);
        viewHolderTypeMap.put(-1, UnkonwMessageViewHolder.class);
    }

    /**
     * Returns false when either map has a holder for the unwrapped message's type, so type 2 gives
     * false and a type in neither map, such as 42, gives true; complex messages ask
     * ComplexMessageViewHolderFactory using their content type, and any exception also yields
     * true.
     */
    public  static boolean isNoImplementViewHolder(DMessageModel msg) {
        // 如果返回true则对应的holder类不是自定义的为默认的
        try {
            msg = MessageHelper.getRealMsg(msg);
            int msgType = msg.getMsgType();

            // 子视图特殊处理
            if (msgType == BaseMessageModel.MSG_TYPE_COMPLEX) {
                ComplexMessageContent content = (ComplexMessageContent) msg.getMessageContent();
                return ComplexMessageViewHolderFactory.isNoImplementViewHolder(content.getType());
            }

            Class<? extends MessageViewHolder> cls = null;
            cls = orientationViewHolderTypeMap.get(msgType);
            if (cls != null)
                return false;
            cls = viewHolderTypeMap.get(msgType);
            if (cls != null)
                return false;

        } catch (Throwable ex){
            ex.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Unlike isNoImplementViewHolder, this takes the type code as given and does not unwrap a
     * message first.
     */
    public static MessageViewHolder buildMessageViewHolder(int msgType, View itemView, ChatRecycleView.Adapter adapter,
                                                           boolean isReceiver){
        MessageViewHolder holder = null;
        try {
            Class<? extends MessageViewHolder> cls = null;
            cls = orientationViewHolderTypeMap.get(msgType);
            if (cls != null){
                // A missing constructor or a failing one throws here; the catch below logs it and
                // leaves holder null, so the fallback takes over.
                Constructor<? extends MessageViewHolder> constructor = cls.getConstructor(View.class, ChatRecycleView.Adapter.class, boolean.class);
                holder = constructor.newInstance(itemView, adapter, isReceiver);
            } else {
                cls = viewHolderTypeMap.get(msgType);
                if (cls != null) {
                    Constructor<? extends MessageViewHolder> constructor = cls.getConstructor(View.class, ChatRecycleView.Adapter.class);
                    holder = constructor.newInstance(itemView, adapter);
                }
            }
        } catch (Throwable ex){
            ex.printStackTrace();
        }
        // Reached for unmapped types and for reflection failures alike, so callers always get a
        // non-null holder.
        if (holder == null)
            holder = new NoImplementViewHolder(itemView, adapter, isReceiver);
        return  holder;
    }

    /**
     * Both listeners attach to rootLayout, which is only set when itemView is a ViewGroup. The
     * long-click listener is also kept in a field that subclasses can reach.
     */
    public MessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
        layoutInflater = LayoutInflater.from(itemView.getContext());
        if (itemView instanceof ViewGroup)
            rootLayout = (ViewGroup)itemView;
        context = itemView.getContext();
        rootLayout.setOnLongClickListener(defaultLongClickListener = new DefaultLongClickListener());
        rootLayout.setOnTouchListener(new DefaultTouchListener());
    }

    /**
     * Message after MessageHelper.getRealMsg unwrapping; every menu action and select check reads
     * this one, not rawMsgEntity.
     */
    protected DMessageModel msgEntity;
    /**
     * The message exactly as passed to setMessageEntity, before unwrapping.
     */
    protected DMessageModel rawMsgEntity;
    protected ViewGroup rootLayout;
    protected DefaultLongClickListener defaultLongClickListener;
    protected Method.Action revokeAction;
    protected LayoutInflater layoutInflater;
    protected Context context;
    protected ChatRecycleView chatRecycleView;
    protected ChatRecycleView.Adapter adapter;
    protected boolean isSelectMode;
    protected CheckedTextView checkedView;
    /**
     * Position last set by setPositionOnRecyclerView; it is only stored here.
     */
    protected int positionOnRecyclerView;
    /**
     * Set by the long-click listener once a menu is shown, and cleared by the touch listener on
     * the next down or up event.
     */
    boolean isLongPress = false;

    public void initialize() {
    }

    /**
     * checkedView is looked up after the content is added, so it can be found inside that content;
     * if no view has that id it stays null and the select features do nothing.
     */
    protected void addContentViewToLayout(View contentView) {
        rootLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkedView = rootLayout.findViewById(R.id.checked_view);

    }

    /**
     * Must run before a long press, since the menu builders and actions read msgEntity.
     */
    public void setMessageEntity(DMessageModel msgEntity) {
        this.rawMsgEntity = msgEntity;
        this.msgEntity = MessageHelper.getRealMsg(msgEntity);
        setMessageEntityCore(this.msgEntity);
    }

    protected void setMessageEntityCore(DMessageModel msgEntity) {
    }

    public DMessageModel getMsgEntity() {
        return msgEntity;
    }

    /**
     * setMessageEntityCore touches views, so off the main thread it is posted to rootLayout to run
     * on the UI thread.
     */
    protected void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper())
            setMessageEntityCore(msgEntity);
        else
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    setMessageEntityCore(msgEntity);
                }
            });
    }

    protected void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onBindViewHolder() {
    }

    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        if (menu == null)
            return;
        // Type 1 menus carry their own action and skip all built-in matching below.
        if(menu.getType() == 1) {
            if (menu.getAction() != null)
                menu.getAction().invoke();

        } else if (menu.equals(getMenuDeleteText())) {
            deleteMessage();
            // A message that was not sent successfully is also cancelled after it is deleted
            // locally.
            if (msgEntity.getSendStatus() != BaseMessageModel.MSG_SEND_STATUS_SUCCESS) {
                MessageHelper.cancelMessage(msgEntity, null, null);
            }
        } else if (menu.equals(getLongClickMenuCopy())) {
            MessageHelper.copyMessage(context, msgEntity);
        } else if (menu.equals(getLongClickMenuForward())) {
            MessageHelper.forwardMessage(context, msgEntity);
        } else if (menu.equals(getLongClickMenuResend())) {
            // The status is set to sending and the view is redrawn and saved before the send
            // starts, so the UI and storage show the retry even while it runs.
            msgEntity.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SENDING);
            refresh();
            msgEntity.save();
            MessageHelper.sendMessage(msgEntity);
        } else if (menu.equals(getLongClickMenuMore())) {
            if (chatRecycleView != null) {
                chatRecycleView.onMoreMenuClick(this);
            }
        } else if (menu.equals(getLongClickMenuCancel())) {
            // revokeAction was computed when this menu was built, so it reflects the message state
            // at the time of the long press.
            if(revokeAction != null) {
                revokeAction.invoke();
            }
        } else if (menu.equals(getLongClickMenuReply())) {
            if (chatRecycleView != null) {
                chatRecycleView.onReplyMenuClick(this);
            }
        }
    }

    public void setChatRecycleView(ChatRecycleView chatRecycleView) {
        this.chatRecycleView = chatRecycleView;
    }

    /**
     * Vibrates for 10 milliseconds as feedback when the menu opens.
     */
    public void longPressVibrate() {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                .vibrate(10);
    }

    /**
     * 删除消息
     */
    public void deleteMessage() {
        // Deletes through MessageHelper first, then removes the row from the adapter by message
        // id.
        MessageHelper.deleteMsg(msgEntity);
        if (adapter != null) {
            adapter.removeItem(msgEntity.getMsgId());
        }
    }

    public void setPositionOnRecyclerView(int positionOnRecyclerView) {
        this.positionOnRecyclerView = positionOnRecyclerView;
    }

    /**
     * 是否启用打开菜单功能
     */
    protected boolean canOpenMenuMode(){
        // Subclasses return false to stop the long-press menu; the listener then declines the long
        // click.
        return true;
    }

    /**
     * 判断当前消息是否启用勾选功能
     */
    protected boolean canOpenSelectMode() {
        // Allowed when there is no message, its id is empty, or DMessageModel does not list that
        // id as read-only.
        return msgEntity == null || TextUtils.isEmpty(msgEntity.getMsgId()) || !DMessageModel.isMsgReadOnly(msgEntity.getMsgId());
    }

    /*设置是否选择状态*/
    public void setSelected(boolean selected) {
        // Ignored for messages that cannot be selected, so their box never changes state.
        if (!canOpenSelectMode())
            return;
        if (checkedView != null) {
            checkedView.setChecked(selected);
        }
    }

    /*设置选择模式*/
    public void setSelectMode(boolean isSelectMode) {
        // The flag is stored even without a checkbox, because it also blocks the long-press menu.
        this.isSelectMode = isSelectMode;
        if (checkedView != null) {
            if (isSelectMode) {
                setCheckedViewVisibility(true);
                // Shown but disabled for messages that cannot be selected, for example read-only
                // ones.
                checkedView.setEnabled(canOpenSelectMode());
            }else{
                setCheckedViewVisibility(false);
            }
        }
    }

    /*设置选择boxVisibility*/
    protected void setCheckedViewVisibility(boolean isVisibility) {
        if (isVisibility)
            checkedView.setVisibility(View.VISIBLE);
        else
            checkedView.setVisibility(View.GONE);
    }

    /*是否启用选择模式功能*/
    public boolean hasSelectMode(){
        return canOpenSelectMode() && checkedView != null;
    }

    /*设置选中状态时件的监听器*/
    public void setOnSelectedChangedListener(final Method.Func2<MessageViewHolder,Boolean,Boolean> selectedChangedListener) {
        if (checkedView != null) {
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the proposed state and can veto it. With the box
                    // unchecked, a click proposes true; if the listener returns TRUE the box stays
                    // unchecked, while null or FALSE lets it become checked.
                    boolean newChecked = !checkedView.isChecked();
                    Boolean result = selectedChangedListener.invoke(MessageViewHolder.this,newChecked);
                    if (Boolean.TRUE.equals(result))
                        return;
                    checkedView.setChecked(newChecked);
                }
            });
        }
    }

    /**
     * Base items for subclasses to extend; delete is always first in the list, and forward is
     * added unless the conversation is an account type.
     */
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> itemList = new ArrayList<>();
        itemList.add(getMenuDeleteText());
        if (msgEntity != null && msgEntity.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_ACCOUNT){//邮件及客服不允许转发
            itemList.add(getLongClickMenuForward());
        }
        return itemList;
    }

    /**
     * Requires a bound message, since its send status is read directly. Adds resend on failure,
     * withdraw when a revoke action exists and More when selection is allowed.
     */
    protected List<ViewHolderLongClickMenu> getContextMenuItemListAfter() {
        List<ViewHolderLongClickMenu> itemList = getContextMenuItemList();
        if (itemList == null)
            itemList = new ArrayList<ViewHolderLongClickMenu>();

        if (msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_FAIL) {
            itemList.add(getLongClickMenuResend());
        }
        // Recomputed on every menu build and stored, because the withdraw click invokes this
        // field.
        revokeAction = initRevokeAction();
        if(revokeAction != null) {
            itemList.add(getLongClickMenuCancel());
        }
        if(canOpenSelectMode()){
            itemList.add(getLongClickMenuMore());
        }
        // Read-only messages lose copy, forward, favorite and forward-to-app items, including ones
        // a subclass added; removal matches through equals.
        if (!itemList.isEmpty() && msgEntity != null && msgEntity.isReadOnly()) {
            itemList.remove(getLongClickMenuCopy());
            itemList.remove(getLongClickMenuForward());
            itemList.remove(getLongClickMenuCollection());
            itemList.remove(getLongClickMenuForwardApp());
        }
        return itemList;
    }

    /**
     * Sorts ascending by order, e.g. resend 1, copy 3, forward 5, delete 13, withdraw 90, more 99
     * appear in that sequence; all orders are small, so the subtraction cannot overflow.
     */
    protected void sortMenuItems(List<ViewHolderLongClickMenu> menuItems){
        Collections.sort(menuItems, new Comparator<ViewHolderLongClickMenu>() {
            @Override
            public int compare(ViewHolderLongClickMenu menu1, ViewHolderLongClickMenu menu2) {
                Integer index1 = menu1.getOrder();
                Integer index2 = menu2.getOrder();
                return index1 - index2;
            }
        });
    }

    /**
     * Returns null when no withdraw is allowed, which leaves the withdraw item out of the menu.
     */
    protected Method.Action initRevokeAction(){
        Method.Action action = null;
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        // 如果是自己发出去的消息,则按照正常逻辑走
        if (msgEntity.getFromId().equals(authApi.getLoginInfo().getUserId())) {
            // The sender's own message needs a private, group or org conversation and a successful
            // send before it can be withdrawn.
            if ((msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE
                    || msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP
                    || msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG
            ) && msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS) {//个人及群聊消息在发送成功后才能撤销
                action = new Method.Action() {
                    @Override
                    public void invoke() {
                        MessageHelper.cancelMessageWithProgress(context, msgEntity);
                    }
                };
            }
            // 其他人的消息,按照撤销组件走
        } else {
            // For someone else's message, the revoke instance for this conversation decides from
            // the sender id whether a withdraw is allowed.
            final BaseRevoke baseRevoke = BaseRevoke.getRevokeInstance(msgEntity.getTalkWithType(), msgEntity.getTalkWithId());
            if (baseRevoke != null && baseRevoke.isAllowRevoke(msgEntity.getFromId())) {
                action = new Method.Action() {
                    @Override
                    public void invoke() {
                        baseRevoke.revokeWithUI(context, msgEntity);
                    }
                };
            }
        }
        return action;
    }

    /**
     * Override point for the delete item; both the menu list and the click matching use it.
     */
    protected ViewHolderLongClickMenu getMenuDeleteText() {
        return getLongClickMenuDelete();
    }

    /**
     * Because this listener calls v.onTouchEvent itself, returning true on the release after a
     * long press keeps the view from also handling it, such as firing a click.
     */
    class DefaultTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(isLongPress) {
                    isLongPress = false;
                    return true;
                }
            } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new press starts with the flag cleared so a stale long press cannot swallow
                // a later tap.
                isLongPress = false;
            }
            return v.onTouchEvent(event);
        }
    }

    /**
     * Declines the long click in select mode, when menus are disabled, or when no items remain;
     * returning false lets normal handling go on.
     */
    public class DefaultLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(final View v) {
            if (isSelectMode)
                return false;
            if (!canOpenMenuMode())
                return false;
            // The list is final and sorted before display, so a popup position maps to the same
            // item that its label shows.
            final List<ViewHolderLongClickMenu> itemList = getContextMenuItemListAfter();
            if (itemList == null || itemList.size() == 0)
                return false;
            sortMenuItems(itemList);
            longPressVibrate();
            String[] items = new String[itemList.size()];
            for (int i = 0; i < itemList.size(); i++)
                items[i] = itemList.get(i).getName();
            // The popup is built from the application context and titled with the conversation
            // name.
            new CommonPopupWindow(CMBaseApplication.Instance).showPopupWindow(v, msgEntity.getTalkWithName(), items, new CommonPopupWindow.PopupWindowItemClickListener() {
                @Override
                public void itemClick(int position) {
                    onContextMenuItemClick(itemList.get(position));
                }
            });
            isLongPress = true;
            return true;
        }
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    public void tryAutoDownload(){}

    /**
     * Each getter returns a fresh item with a localized label and a sort order; lower orders
     * appear higher in the menu.
     */
    public static ViewHolderLongClickMenu getLongClickMenuDelete(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.delete), 13);
    }
    public static ViewHolderLongClickMenu getLongClickMenuCopy(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.copy), 3);
    }
    public static ViewHolderLongClickMenu getLongClickMenuForward(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource( R.string.forward), 5);
    }
    public static ViewHolderLongClickMenu getLongClickMenuResend(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.rewire), 1);
    }
    public static ViewHolderLongClickMenu getLongClickMenuCancel(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.withdrawn), 90);
    }
    public static ViewHolderLongClickMenu getLongClickMenuMore(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource( R.string.more), 99);
    }
    public static ViewHolderLongClickMenu getLongClickMenuCollection(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.blog_menu_favorite), 7);
    }
    public static ViewHolderLongClickMenu getLongClickMenuTurnText(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.turn_the_text), 10);
    }
    public static ViewHolderLongClickMenu getLongClickMenuPackUpText(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource( R.string.pack_up_the_text), 11);
    }
    public static ViewHolderLongClickMenu getLongClickMenuSetAsNotice(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.set_as_notice), 12);
    }
    public static ViewHolderLongClickMenu getLongClickMenuIdentifyQrCode(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource( R.string.try_identify_qr_code), 14);
    }
    public static ViewHolderLongClickMenu getLongClickMenuSilentPlay(){
        // Order 0 places silent play ahead of every other item here.
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.silent_play), 0);
    }
    public static ViewHolderLongClickMenu getLongClickMenuReply(){
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.reply), 6);
    }
    public static ViewHolderLongClickMenu getLongClickMenuForwardApp(){
        // Unlike the other getters, this label comes from UITools.getString rather than
        // getLocaleTextResource.
        return new ViewHolderLongClickMenu(UITools.getString(R.string.forword_app), 8);
    }

}
