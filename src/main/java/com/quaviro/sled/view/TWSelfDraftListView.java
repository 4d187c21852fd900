/*
 * Shows the user's own drafts as a paged list that loads 10 items per page. Paging uses a cursor:
 * loadData clears lastCreatedTime so the first page starts from the beginning. Each loadDataing
 * call fetches the page after that time and moves the cursor to the last returned draft's creation
 * time. Rows of view type 0 are draft items, and other types fall back to the base adapter.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWSelfDraftModel;
import com.quaviro.sled.listitem.TWSelfDraftItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class TWSelfDraftListView extends PageRefreshListView {
    /**
     * Creation time, in milliseconds, of the last draft loaded, or null before the first page.
     */
    protected Long lastCreatedTime;

    public TWSelfDraftListView(Context context) {
        super(context);
    }

    public TWSelfDraftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWSelfDraftListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Matches the count of 10 requested in loadDataing.
        setPageSize(10);
        setAdapter(new BaseAdapter() {

            @Override
            protected int getPaddingLeftDip() {
                return 15;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                if(getItemViewType(position) != 0)
                    return super.getView2(position, convertView, parent);

                TWSelfDraftModel draftModel = (TWSelfDraftModel)dataList.get(position);
                return TWSelfDraftItemView.getView(getContext(), convertView, draftModel);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void loadData() {
        lastCreatedTime = null;
        super.loadData();
    }

    @Override
    protected LogoLoaderView generateLoader() {
        LogoLoaderView loader = super.generateLoader();
        // Sets the empty-state text shown when the user has no drafts.
        loader.getEmptyTextView().setText(UITools.getLocaleTextResource(R.string.no_draft));
        return loader;
    }

    @Override
    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        List<Object> data = TeamWorkBusiness.getWaitDraftList(10, lastCreatedTime);
        if(!data.isEmpty()) {
            // An empty page leaves the cursor unchanged. Otherwise the last element becomes the
            // cursor for the next request, which relies on the server returning drafts ordered by
            // creation time.
            lastCreatedTime = ((TWSelfDraftModel)data.get(data.size() - 1)).getCreatedDate().getTime();
        }
        return data;
    }
}
