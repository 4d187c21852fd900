/*
 * Lists the user's chat conversations with a checkbox on each row and clears the ones the user
 * picks. A background thread loads the conversations from ChatConversationManager and builds a
 * selection map, then the UI thread installs the list and adapter. Selection state is shared by
 * row clicks, the select-all toggle and the delete routine: selectMap keyed by row position, the
 * checkNum counter and the cached dataSize. Every change rewrites the "n of m" counter text and
 * the delete button colour. Deletion runs on a worker thread, then the UI thread drops the removed
 * rows, resets the selection and broadcasts a message-center update.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionBottomSheet;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ClearChatMsgFragemnt extends CMBaseFragment {

    /**
     * Holds the rows in display order; the adapter is given this same list object, so removing
     * from it changes what the adapter shows.
     */
    private List<DChatConversationModel> dataList = new ArrayList<>();
    private MessageCenterAdapter adapter;
    protected View backView;
    protected ListView listView;
    protected TextView selectView;
    protected TextView deleteView;
    private LoaderView loaderView;
    protected TextView msgTotalView;
    /**
     * Row index to selected flag; a missing index is read as false through Util.getMapValue.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>();
    /**
     * Cached dataList size, used as the bound of every selection loop and as the "m" of the
     * counter text; it is reset whenever dataList changes.
     */
    private int dataSize = 0;
    /**
     * Number of true entries in selectMap, kept in step by each handler that flips a flag rather
     * than recounted.
     */
    private int checkNum = 0;
    private View bottomLayout;
    private View emptyLayout;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clear_chat_msg_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.initListViewStyle(listView);
        loading();
        initData();
    }

    private void loading(){
        loaderView.setVisibility(View.VISIBLE);
        loaderView.setStatus(LoaderView.Status.LOADING);
    }
    private void canclLoading(){
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads on a plain thread so the UI thread is not blocked, and touches fields only inside
     * runOnUiThread, so the UI thread reads and writes all selection state.
     */
    final private void initData(){
        new Thread(){

            @Override
            public void run() {
                super.run();
                final List<DChatConversationModel> tmpList = new ArrayList<>();
                // Iterates the array returned by toArray, not the manager's list itself, so the
                // loop reads a fixed copy while it runs.
                final Object[] copyList = ChatConversationManager.getInstance().getList().toArray();
                for (int i = 0,len = copyList.length;i < len;i++) {
                    // If the activity is finishing, the thread returns without posting anything to
                    // the UI.
                    if(getBaseActivity().isFinishing()){
                        return;
                    }
                    final DChatConversationModel chatConversationModel = (DChatConversationModel)copyList[i];
                    tmpList.add(chatConversationModel);
                }

                // One false entry per index, so every row starts unchecked: 3 conversations give
                // {0:false, 1:false, 2:false}.
                final Map<Integer, Boolean> tmpSelectMap = new HashMap<>();
                for (int i = 0,len = tmpList.size();i < len;i++) {
                    if(getBaseActivity().isFinishing()){
                        return;
                    }
                    tmpSelectMap.put(i, false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new list and map replace the fields as whole objects on the UI
                        // thread, so no half-built list is visible.
                        dataList = tmpList;
                        dataSize = dataList.size();
                        selectMap = tmpSelectMap;
                        // Shows the bottom action bar when there are rows and the empty-state
                        // layout when there are none; neither is hidden here.
                        if (dataList.size() > 0) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        // Fills the counter template with the checked count and the total, e.g.
                        // checkNum 0 and 5 rows give the text for "0 of 5".
                        String str = getString2(R.string.select_n_totally_m);

                        String checkedNum = "" + checkNum;

                        String allNum = "" + dataSize;

                        str = StringUtil.format(str, checkedNum, allNum);

                        msgTotalView.setText(str);

                        // The adapter is created only here, after loading, and the click handlers
                        // call notifyDataSetChanged on it.
                        adapter = new MessageCenterAdapter(getActivity(), dataList);
                        listView.setAdapter(adapter);
                        canclLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listView = (ListView) findViewById(R.id.list_view);
        selectView = (TextView) findViewById(R.id.select_view);
        deleteView = (TextView) findViewById(R.id.delete_view);
        loaderView = (LoaderView) findViewById(R.id.loader_view);
        msgTotalView = (TextView) findViewById(R.id.msg_total_count);
        bottomLayout = findViewById(R.id.relative_layout);
        emptyLayout = findViewById(R.id.result_llyt);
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
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting all and clearing all: with 5 rows and 2 checked it
                // selects all 5; with 5 of 5 checked it clears them. With no rows, 0 < 0 is false,
                // so it takes the clear branch and the loops do nothing.
                if (checkNum < dataSize) {
                    // 全选
                    for (int i = 0; i < dataSize; i++) {
                        selectMap.put(i, true);
                    }
                    checkNum = dataSize;

                    selectView.setText(UITools.getLocaleTextResource(R.string.deselect_all));

                    String str = getString2(R.string.select_n_totally_m);

                    String checkedNum = "" + checkNum;

                    String allNum = "" + dataSize;

                    str = StringUtil.format(str, checkedNum, allNum);

                    msgTotalView.setText(str);
                } else {
                    // 全不选
                    for (int i = 0; i < dataSize; i++) {
                        selectMap.put(i, false);
                    }
                    checkNum = 0;

                    selectView.setText(UITools.getLocaleTextResource(R.string.check_all));

                    String str = getString2(R.string.select_n_totally_m);

                    String checkedNum = "" + checkNum;

                    String allNum = "" + dataSize;

                    str = StringUtil.format(str, checkedNum, allNum);

                    msgTotalView.setText(str);

                }
                // The delete button gets one colour when at least one row is selected and the
                // other when none are.
                if (checkNum > 0) {
                    deleteView.setTextColor(Color.parseColor("#c9cf0a16"));
                } else {
                    deleteView.setTextColor(Color.parseColor("#c9cd7f84"));
                }
                // Redraws visible rows so each checkbox is rebound from the updated selectMap.
                adapter.notifyDataSetChanged();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click does nothing; otherwise a bottom sheet asks for
                // confirmation and only choosing its item starts the deletion.
                if (checkNum > 0) {
                    ActionBottomSheet.createInstance(getBaseActivity()).setTitleView(UITools.getLocaleTextResource(R.string.clear_chat_record_hint))
                            .addItem(UITools.getLocaleTextResource(R.string.clear_chat_record), new Method.Action2<String, View>() {
                                @Override
                                public void invoke(String s, View view) {
                                    doDeleteMessage();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, deletes each selected conversation on a worker
     * thread, then updates the list and selection on the UI thread.
     */
    private void doDeleteMessage() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.deleteing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Carries the first failure from the worker thread to the UI thread, where it picks the
        // error or success message.
        final AtomicReference<Exception> ex = new AtomicReference<>();
        // Models that were fully processed; the UI thread removes these objects from dataList by
        // identity after the loop.
        final List<DChatConversationModel> removedList = new ArrayList<>();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The progress total is the size of selectMap, which has one entry per row.
                    int total = selectMap.size();
                    int increment = 0;
                    long lastShowProgressTime = 0;
                    // Walk backwards over the rows; removals are applied afterwards on the UI thread
                    for (int i = dataSize - 1; i >= 0; i--) {
                        // Rows not in the map count as unselected.
                        if (Util.getMapValue(selectMap, i, false)) {
                            DChatConversationModel model = dataList.get(i);
                            // Each selected conversation is deleted through the message-center API
                            // by its talk-with id, then its local model is refreshed, its unread
                            // count is zeroed, its auto-read tags are removed, and it is flagged
                            // deleted and saved.
                            ModuleApiManager.getMsgCenterApi().deleteChatConversation(model.getTalkWithId());
                            model.refresh();
                            model.setUnreadCount(0);
                            model.removeAutoReadTags();
                            model.setDelete(true);
                            model.save();
                            // Added only after save returns, so a model whose step throws is not
                            // removed from the list.
                            removedList.add(model);
                            increment++;
                            long timeNow = System.currentTimeMillis();
                            // Updates the dialog at most about once per second;
                            // lastShowProgressTime starts at 0, so the first deleted row always
                            // updates it, e.g. "1/10".
                            if (timeNow - lastShowProgressTime > 1000) {
                                progressDialog.setMessage(getString3(R.string.being_delete, " " + increment + "/" + total));
                                lastShowProgressTime = timeNow;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop at that row; rows already processed stay in
                    // removedList and are still removed below.
                    ex.set(e);
                    e.printStackTrace();
                }
                // Runs whether or not the loop failed: the manager is reset and the unread-count
                // change is announced.
                ChatConversationManager.getInstance().reset();
                // 修改未读消息数
                ModuleApiManager.getMsgCenterApi().notifyMessageReaded();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ex.get() == null) {
                            progressDialog.success(getString2(R.string.delete_success), null);
                        } else {
                            progressDialog.error(CustomException.formatMessage(ex.get(), getString2(R.string.delete_fail)), null);
                        }
                        // Removing by object is safe here because positions are not used; the
                        // indices in selectMap no longer match once rows are gone.
                        for (DChatConversationModel removed : removedList) {
                            dataList.remove(removed);
                        }
                        dataSize = dataList.size();
                        checkNum = 0;
                        // Positions shift after removals, so the map is rebuilt with one false
                        // entry per remaining row instead of keeping old flags.
                        selectMap.clear();
                        for (int j = 0; j < dataSize; j++) {
                            selectMap.put(j, false);
                        }
                        adapter.notifyDataSetChanged();

                        selectView.setText(UITools.getLocaleTextResource(R.string.check_all));
                        deleteView.setTextColor(Color.parseColor("#c9cd7f84"));

                        String str = getString2(R.string.select_n_totally_m);

                        String checkedNum = "" + checkNum;

                        String allNum = "" + dataSize;

                        str = StringUtil.format(str, checkedNum, allNum);

                        msgTotalView.setText(str);

                        // When no rows remain, the action bar is hidden and the empty-state layout
                        // is shown.
                        if (dataList.size() <= 0) {
                            bottomLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // Tells other screens, through a local broadcast, that the message-center
                        // data changed.
                        CMBaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE));
                    }
                });
            }
        }.start();
    }


    /**
     * Binds each conversation to a row with avatar, name, unread indicators and a checkbox,
     * writing checkbox changes back into the fragment's selection state.
     */
    private class MessageCenterAdapter extends BGAdapter {

        private Context mContext;
        private List<DChatConversationModel> messageData;
        private LayoutInflater mInflater;

        public MessageCenterAdapter(Context context,
        List<DChatConversationModel> data) {
            mContext = context;
            // Keeps a reference to the list it is given, not a copy.
            messageData = data;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Sorts in place by the models' natural order when there are at least two rows; any
         * exception during sorting is printed and the list is left as is.
         */
        public void sortMsgList(){
            if(messageData != null && messageData.size() > 1){
                try{
                    Collections.sort(messageData);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {

            return messageData == null ? 0 : messageData.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns null for an empty list instead of indexing into it.
            if (messageData.size() > 0) {
                return (DChatConversationModel) messageData.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView2(final int position, View convertView, ViewGroup parent) {
            // When no user is logged in, each row is an empty View with no content.
            if(!ModuleApiManager.getAuthApi().isLogin()){
                return new View(mContext);
            }
            ViewHolder mHolder;
            // A new row inflates the layout, stores its views in a ViewHolder set as the tag, and
            // creates the unread badge once; recycled rows reuse the holder.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_clear_chat_msg_list_item, null);
                mHolder.photoLlyt = (LinearLayout)convertView.findViewById(R.id.photo_llyt);
                mHolder.photoIv = (ImageView) convertView.findViewById(R.id.photo);
                mHolder.nameTv = (TextView) convertView.findViewById(R.id.name);
                mHolder.noDisturbingUnreadIconView = convertView.findViewById(R.id.no_disturbing_unread_icon_view);
                mHolder.checkView = (CheckedTextView)convertView.findViewById(R.id.checked_view);

                // 未读数目角标
                mHolder.badge = new BadgeView(mContext, mHolder.photoLlyt);
                // The badge starts invisible; it is created once per inflated row, not on each
                // bind.
                mHolder.badge.setVisibility(View.INVISIBLE);
                mHolder.badge.setBadgePosition(2);
                mHolder.badge.setBackgroundResource(R.drawable.tab_notify_bg);
                mHolder.badge.setGravity(Gravity.CENTER);
                mHolder.badge.setBadgeMargin(0);
                mHolder.badge.setTextSize(10);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder holder = mHolder;
            // Listeners are set again on each bind so they capture this call's position, since a
            // recycled view may have shown another row. A tap on the row and a tap on the checkbox
            // flip the same entry the same way.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkView.isChecked()) {
                        holder.checkView.setChecked(false);
                        selectMap.put(position, false);
                        checkNum--;
                    } else {
                        holder.checkView.setChecked(true);
                        selectMap.put(position, true);
                        checkNum++;
                    }
                    if (checkNum > 0) {
                        deleteView.setTextColor(Color.parseColor("#c9cf0a16"));
                    } else {
                        deleteView.setTextColor(Color.parseColor("#c9cd7f84"));
                    }

                    // The toggle label reads "deselect all" only when every row is checked, e.g. 5
                    // of 5; otherwise it reads "check all".
                    if (checkNum == dataSize) {
                        selectView.setText(UITools.getLocaleTextResource(R.string.deselect_all));
                    } else {
                        selectView.setText(UITools.getLocaleTextResource(R.string.check_all));
                    }

                    String str = getString2(R.string.select_n_totally_m);

                    String checkedNum = "" + checkNum;

                    String allNum = "" + dataSize;

                    str = StringUtil.format(str, checkedNum, allNum);

                    msgTotalView.setText(str);
                }
            });

            // The checked state is rebound from selectMap each time, because a recycled view keeps
            // the previous row's checkbox state.
            mHolder.checkView.setChecked(Util.getMapValue(selectMap, position, false));
            mHolder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkView.isChecked()) {
                        holder.checkView.setChecked(false);
                        selectMap.put(position, false);
                        checkNum--;
                    } else {
                        holder.checkView.setChecked(true);
                        selectMap.put(position, true);
                        checkNum++;
                    }
                    if (checkNum > 0) {
                        deleteView.setTextColor(Color.parseColor("#c9cf0a16"));
                    } else {
                        deleteView.setTextColor(Color.parseColor("#c9cd7f84"));
                    }

                    if (checkNum == dataSize) {
                        selectView.setText(UITools.getLocaleTextResource(R.string.deselect_all));
                    } else {
                        selectView.setText(UITools.getLocaleTextResource(R.string.check_all));
                    }

                    String str = getString2(R.string.select_n_totally_m);

                    String checkedNum = "" + checkNum;

                    String allNum = "" + dataSize;

                    str = StringUtil.format(str, checkedNum, allNum);

                    msgTotalView.setText(str);
                }
            });

            // getView2 reads messageData directly instead of calling getItem.
            DChatConversationModel chatConversationModel = messageData.get(position);

            mHolder.chatConversationModel = chatConversationModel;

            final DMessageModel messageModel = chatConversationModel.getMessageModel();
            ModuleApiManager.getContactApi().setAvatar(mHolder.photoIv, messageModel.getTalkWithType(), chatConversationModel.getTalkWithId(), messageModel.getTalkWithName());
            mHolder.nameTv.setText(messageModel.getTalkWithName());

            // With unread messages and no-notify set, the no-disturbing icon is shown; in every
            // other case that icon is set invisible.
            int count = chatConversationModel.getUnreadCount();
            if (count > 0) {
                if (chatConversationModel.isNoNotify()) {
                    mHolder.noDisturbingUnreadIconView.setVisibility(View.VISIBLE);
                    mHolder.badge.hide();
                } else {
                    mHolder.noDisturbingUnreadIconView.setVisibility(View.INVISIBLE);
                    mHolder.badge.hide();
                    // The badge text is capped: 150 becomes "99+", 42 becomes "42".
                    if (count >= 100) {
                        mHolder.badge.setText("99+");
                    } else {
                        mHolder.badge.setText("" + count);
                    }
                }
            }else {
                mHolder.badge.hide();
                mHolder.noDisturbingUnreadIconView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        protected int getPaddingLeftDip() {
            return 40;
        }

        /**
         * Turns the message keyword into styled text through ExpressionsFactory's expression
         * parsing.
         */
        private SpannableStringBuilder getLastMsg(MessageModel bean) {
            return ExpressionsFactory.getInstance().parseExpressionsOfContent(bean.getKeyword());
        }

        /**
         * Caches one row's views, its badge and the bound conversation so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            LinearLayout photoLlyt;
            ImageView photoIv;
            TextView nameTv;
            View noDisturbingUnreadIconView;
            BadgeView badge;
            CheckedTextView checkView;
            DChatConversationModel chatConversationModel;

        }
    }

}
