package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.listitem.TWTodoItemView;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.view.TWTodoListView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TWTodoListFragment extends CMBaseFragment  {
    protected TWTodoListView todoListView;
    /**
     * Must be set through setUnReadTaskIdList() before onViewCreated() runs, because that is when
     * it is passed to the list view.
     */
    protected List<String> unReadTaskIdList;
    /**
     * The most recent handled task id and its kind; earlier, different ids move into
     * pendingDeletes.
     */
    protected String deleteTodoId;
    protected int deleteTodoType;
    private final List<Pair<Integer, String>> pendingDeletes = new ArrayList<>();

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        todoListView = new TWTodoListView(getActivity());
        return todoListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        todoListView.setUnReadTaskIdList(unReadTaskIdList);

        IntentFilter intentFilter = new IntentFilter(TeamWorkUtil.CREATE_ACTION);
        intentFilter.addAction(TeamWorkUtil.SAVE_DRAFT_ACTION);
        intentFilter.addAction(TeamWorkUtil.DELETE_DRAFT_ACTION);
        intentFilter.addAction(TeamWorkUtil.SUBMIT_NEXT_ACTION);
        intentFilter.addAction(TeamWorkUtil.READED_ACTION);
        // Listens for create, draft, submit and read broadcasts, although only the id extra and
        // the read and submit actions change any state.
        registerReceiver(dataChangedReceiver, intentFilter);

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tries to animate the visible row away. If the row isn't on screen, the data is removed
        // directly. Either way the pending ids are cleared so each runs only once.
        for (Pair<Integer, String> pending : pendingDeletes) {
            if(!removeTodoRowUI(pending.first, pending.second)) {
                removeTodoData(pending.first, pending.second);
            }
        }
        pendingDeletes.clear();
        if(!TextUtils.isEmpty(deleteTodoId)) {
            if(!removeTodoRowUI(deleteTodoType, deleteTodoId)) {
                removeTodoData(deleteTodoType, deleteTodoId);
            }
            deleteTodoId = null;
        }
    }

    public void loadData() {
        todoListView.loadData();
    }

    public void setUnReadTaskIdList(List<String> unReadTaskIdList) {
        this.unReadTaskIdList = unReadTaskIdList;
    }

    /**
     * Looks only at row views currently attached to the list. On a match it starts a 300 ms
     * delayed row animation that then removes the data, and it returns true at once, before any
     * removal happens.
     */
    protected boolean removeTodoRowUI(final int deleteTodoType, final String deleteTodoId) {
        for (int i = 0, len = todoListView.getListView().getChildCount(); i < len; i++) {
            View childView = todoListView.getListView().getChildAt(i);
            if(!(childView instanceof TWTodoItemView)) {
                continue;
            }
            final TWTodoItemView itemView = ((TWTodoItemView)childView);
            TWTodoTaskModel model = itemView.getModel();

            if(checkRemove(model, deleteTodoType, deleteTodoId)) {
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.deleteRow(itemView, new Method.Action() {
                            @Override
                            public void invoke() {
                                removeTodoData(deleteTodoType, deleteTodoId);
                            }
                        });
                    }
                }, 300);

                return true;
            }
        }
        return false;
    }

    protected void removeTodoData(int deleteTodoType, String deleteTodoId) {
        TWTodoTaskModel findedModel = null;
        // 删除数据
        for (Object item : todoListView.getDataList()) {
            if(item instanceof TWTodoTaskModel) {
                TWTodoTaskModel model = ((TWTodoTaskModel)item);
                // The loop does not stop at the first hit, so with duplicate entries the last
                // matching one is removed.
                if(checkRemove(model, deleteTodoType, deleteTodoId)) {
                    findedModel = model;
                }
            }
        }
        if(findedModel != null) {
            todoListView.getDataList().remove(findedModel);
            todoListView.getAdapter().notifyDataSetChanged();
        } else {
            // When no entry matches, the whole list is reloaded instead.
            todoListView.loadData();
        }
    }

    protected boolean checkRemove(TWTodoTaskModel model, int deleteTodoType, String deleteTodoId) {
        return (model.getTodoType() == 2 ? 2 : 1) ==  deleteTodoType
                && model.getId().equals(deleteTodoId);
    }

    protected BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the view exists or after the fragment is detached are
            // ignored.
            if(todoListView == null || getActivity() == null) {
                return;
            }
            String action = intent.getAction();
            String todoId = intent.getStringExtra("id");
            if(!TextUtils.isEmpty(todoId)) {
                // A different id arriving before onResume() has run is queued, so that both get
                // removed; the same id twice is kept only once.
                if(!TextUtils.isEmpty(deleteTodoId) && !deleteTodoId.equals(todoId)) {
                    pendingDeletes.add(new Pair<>(deleteTodoType, deleteTodoId));
                }
                deleteTodoId = todoId;
                // Create and draft actions leave deleteTodoType at its previous value.
                if(TeamWorkUtil.READED_ACTION.equals(action)) {
                    deleteTodoType = 2;
                } else if(TeamWorkUtil.SUBMIT_NEXT_ACTION.equals(action)) {
                    deleteTodoType = 1;
                }
            }
        }
    };
}
