/*
 * Shows the user's own sent team-work items as a paged, pull-to-refresh list whose first row is a
 * shortcut to the draft list. A refresh through loadData clears the paging cursor and draft count
 * and inflates a new shortcut row. Each page load in loadDataing then fetches ten items using the
 * start time of the last item seen, and on the first load of a refresh it also fetches the draft
 * count. The adapter renders the shortcut row as its own view type and each sent item with
 * TWSelfSendedItemView.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWShortProcInstModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TWDraftListFragment;
import com.quaviro.sled.listitem.TWSelfSendedItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.OObject;

import java.util.List;

public class TWSelfListView extends PageRefreshListView {
    /**
     * Paging cursor: the start time in milliseconds of the last item of the previous page, passed
     * to the next request; null asks for the first page.
     */
    protected Long lastCreatedTime;
    protected View gotoDraftView;
    /**
     * Null means the draft count has not been requested since the last refresh.
     */
    protected Integer draftCount;

    public TWSelfListView(Context context) {
        super(context);
    }

    public TWSelfListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWSelfListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        setPageSize(10);
        setAdapter(new BaseAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Type 0 rows are cast to TWShortProcInstModel, type 3 is the shortcut row
                // returned as it is, and any other type is left to the base adapter.
                final int type = getItemViewType(position);
                switch (type){
                    case 0:{
                        TWShortProcInstModel sendedTaskModel = (TWShortProcInstModel) dataList.get(position);
                        return TWSelfSendedItemView.getView(getContext(), convertView, sendedTaskModel);
                    }
                    case 3:{
                        return gotoDraftView;
                    }
                    default:{
                        return super.getView2(position, convertView, parent);
                    }
                }
            }

            @Override
            public int getViewTypeCount() {
                // Adds one type to the base count to cover the shortcut row's type 3.
                return super.getViewTypeCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // Compared by identity, so only the current shortcut instance gets type 3.
                Object obj = dataList.get(position);
                // the draft entry row uses its own view type
                if(obj == gotoDraftView)
                    return 3;
                return super.getItemViewType(position);
            }

            @Override
            protected int getPaddingLeftDip() {
                return 8;
            }
        });
    }

    @Override
    public void loadData() {
        lastCreatedTime = null;
        draftCount = null;
        // A new shortcut instance on each refresh means loadDataing finds it absent from dataList
        // and prepends it to the first page again.
        gotoDraftView = inflate(getContext(), R.layout.tw_goto_draft_list_item_view, null);
        gotoDraftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), TWDraftListFragment.class);
                getContext().startActivity(intent);
            }
        });
        // The base refresh starts only after the cursor and count are cleared, so the first page
        // request sees null for both.
        super.loadData();
    }

    @Override
    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        // Set to 0 before fetching so later pages skip the fetch; if getDraftCount throws, the
        // count stays 0 and is not retried until the next loadData.
        if(draftCount == null){
            draftCount = 0;
            loadDraftCount();
        }
        List<Object> data = TeamWorkBusiness.getMyProjectList(10, lastCreatedTime);
        if(!data.isEmpty()){
            // Example: if the last item on this page started at time T, the next call passes T as
            // the cursor.
            lastCreatedTime = ((TWShortProcInstModel)data.get(data.size() - 1)).getStartTime().getTime();
        }
        // Checked against dataList rather than the new page, so the shortcut is added once per
        // refresh and not on every page.
        if(!dataList.contains(gotoDraftView))
            data.add(0, gotoDraftView);
        return data;
    }

    protected void loadDraftCount() throws Exception {
        draftCount = TeamWorkBusiness.getDraftCount();
        // The badge update is posted to the view's message queue so it runs on the UI thread.
        post(new Runnable() {
            public void run() {
                TextView draftCountView = (TextView) gotoDraftView.findViewById(R.id.draft_count_view);
                // INVISIBLE hides the badge but keeps its space in the layout.
                if (draftCount == 0) {
                    draftCountView.setVisibility(View.INVISIBLE);
                } else {
                    draftCountView.setVisibility(View.VISIBLE);
                    // Counts above 99 show a fixed placeholder instead of the number; a count of 5
                    // shows "5".
                    draftCountView.setText(draftCount > 99 ? "\u00b7\u00b7\u00b7" : String.valueOf(draftCount));
                }
            }
        });
    }
}
