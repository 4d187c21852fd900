/*
 * Shows the user's saved drafts in a paged refresh list, lets the user clear all of them, and
 * keeps the list in step with draft broadcasts. A receiver registered once the view exists reloads
 * the list on save or delete broadcasts. A create broadcast that carries an id is only parked in
 * deleteId, and onResume then animates that row out if it is on screen, or drops it from the data
 * otherwise. The clear button asks for confirmation and clears on a background thread; the delete
 * broadcast sent on success comes back through the same receiver as a reload. The clear button is
 * visible only while the current load has produced rows.
 */
package com.quaviro.sled.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWSelfDraftModel;
import com.quaviro.sled.listitem.TWSelfDraftItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.TWSelfDraftListView;
import com.quaviro.sled.view.ViewUtil;

import java.util.List;

public class TWDraftListFragment extends CMBaseFragment {
    protected View backView;
    protected View clearView;
    protected TWSelfDraftListView refreshListView;
    
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tw_draft_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three actions cover new forms, saved drafts and cleared drafts; each either reloads
        // the list or, for a create with an id, defers a single row removal.
        IntentFilter intentFilter = new IntentFilter(TeamWorkUtil.CREATE_ACTION);
        intentFilter.addAction(TeamWorkUtil.SAVE_DRAFT_ACTION);
        intentFilter.addAction(TeamWorkUtil.DELETE_DRAFT_ACTION);
        registerReceiver(dataChangedReceiver, intentFilter);

        // Initial load of the drafts; the page-refresh listener set in initListeners updates
        // clearView from its results.
        refreshListView.loadData();
    }

    protected BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts while rootView is null, since both branches below work on the
            // list view.
            if(rootView == null)
                return;
            String action = intent.getAction();
            String id = intent.getStringExtra("id");

            if(TeamWorkUtil.CREATE_ACTION.equals(action) && !TextUtils.isEmpty(id))//editse发送了删除草稿的广播，但要等到这个activity处于前台时才删除，否则后台的activity会看不见删除的动画过程
                deleteId = id;
            else
                refreshListView.loadData();
        }
    };

    /**
     * Business id of a draft whose removal waits for onResume; null or empty means nothing is
     * pending, and if several arrive before a resume only the latest is kept.
     */
    protected String deleteId;
    @Override
    public void onResume() {
        super.onResume();
        // Prefers the animated removal of a visible row; when no on-screen row matches, the model
        // is taken out of the data directly, or the list reloads if it is not there either.
        if(!TextUtils.isEmpty(deleteId)) {
            if(!removeRowUI(deleteId))
                removeData(deleteId);
            // Cleared at once; the animated path captured the id in its own closure, so its later
            // removeData call still has it.
            deleteId = null;
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onViewCreated.
        unregisterReceiver(dataChangedReceiver);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        clearView = findViewById(R.id.clear_view);
        refreshListView = (TWSelfDraftListView) findViewById(R.id.refresh_list_view);
        
        // Hidden until a load reports at least one row.
        clearView.setVisibility(View.INVISIBLE);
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
        clearView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                deleteDraft();
            }
        });
        refreshListView.setOnPageRefreshListListener(new PageRefreshListView.OnPageRefreshListListener() {
            // Running row count over page loads: reset when a load starts and summed over each
            // page result, so clearView stays visible if any page returned rows. Pages of 20 and
            // then 0 give 20, so the button shows; a null result adds nothing.
            int iDataCount;
            @Override
            public void onLoadData() {
                iDataCount = 0;

            }
            @Override
            public void onLoadDataAfter(List<Object> result) {
                if(result != null) {
                    iDataCount += result.size();
                }
                clearView.setVisibility(iDataCount == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    protected void deleteDraft() {
        AlertDialog alertDlg = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDeleteDraft();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.reminder)
                .setMessage(R.string.sure_clear_draft)
                .create();
        alertDlg.show();
    }

    /**
     * Clearing runs off the main thread behind a progress dialog the user cannot cancel. On
     * success the dialog's callback broadcasts DELETE_DRAFT_ACTION with no id, which this
     * fragment's receiver turns into a full reload; on any exception the failure message is shown
     * and nothing is broadcast.
     */
    protected void sendDeleteDraft() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.clear_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    TeamWorkBusiness.clearTeamWorkForm();
                    progressDialog.success(getString2(R.string.empty_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.DELETE_DRAFT_ACTION, null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.error(getString2(R.string.clear_fail), null);
                }
            }
        }.start();
    }

    /**
     * Looks only at rows currently laid out as children of the list view, so drafts scrolled off
     * screen are not found and the caller falls back to removeData. Returns true as soon as a
     * match is scheduled: the row animates out 300 ms later through ViewUtil.deleteRow, whose
     * callback then removes the model from the data.
     */
    protected boolean removeRowUI(String id) {
        int len = refreshListView.getListView().getChildCount();
        for(int i = 0 ; i < len; i++) {
            View childView = refreshListView.getListView().getChildAt(i);
            if(childView instanceof TWSelfDraftItemView) {
                final TWSelfDraftItemView itemView = (TWSelfDraftItemView) childView;
                TWSelfDraftModel model = itemView.getModel();
                if(model.getBusinessId().equals(id)) {
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.deleteRow(itemView, new Method.Action() {
                                @Override
                                public void invoke() {
                                    removeData(id);
                                }
                            });
                        }
                    }, 300);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the list's data for the draft with the given business id, skipping entries that are
     * not drafts; when several match, the last one is the one removed. A found model is removed
     * and the adapter notified in place, while a missing id falls back to reloading the whole
     * list.
     */
    protected void removeData(String id) {
        TWSelfDraftModel findObject = null;
        List<Object> dataList = refreshListView.getDataList();
        for(Object obj : dataList) {
            if(!(obj instanceof TWSelfDraftModel))
                continue;
            TWSelfDraftModel model = (TWSelfDraftModel) obj;
            if(model.getBusinessId().equals(id)) {
                findObject = model;
            }
        }
        if(findObject != null) {
            refreshListView.getDataList().remove(findObject);
            refreshListView.getAdapter().notifyDataSetChanged();
        } else {
            refreshListView.loadData();
        }
    }
}
