/*
 * Shows the user's accounts in a refreshable list, each row with its attention marker made
 * visible, and rows of subscription totals mixed in. loadData installs the adapter once and then
 * hands off to the base class, which calls loadDataing to fetch the rows into dataList. The
 * adapter then picks a row view by the runtime class of each entry.
 */
package com.quaviro.sled.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.AccountListItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.TotalCountView;

import java.util.ArrayList;
import java.util.List;

public class AccountAttentListView extends PageRefreshListView {

    public AccountAttentListView(Context context) {
        super(context);
    }

    public AccountAttentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountAttentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initialize() {
        super.initialize();
        // With a page size this large, the whole account list is expected to arrive as one page.
        this.setPageSize(99999);
    }

    @Override
    public void reset() {
        super.reset();
        // The loader keeps its text but drops the logo, with extra top padding (28dp against 16dp
        // on the other sides) to make up for the missing logo.
        loader.findViewById(R.id.loader_logo_view).setVisibility(GONE);
        loader.setPadding(UnitConverter.dip2px(getContext(), 16.0F),
                UnitConverter.dip2px(getContext(), 28.0F),
                UnitConverter.dip2px(getContext(), 16.0F),
                UnitConverter.dip2px(getContext(), 16.0F));
    }

    public void loadData() {
        if (adapter == null) {
            // The adapter is created only on the first call, so later calls reload data without
            // rebuilding the row views.
            setAdapter(new BaseAdapter() {
                @Override
                protected int getPaddingLeftDip() {
                    return 8;
                }

                @Override
                public View getView2(int position, View convertView, ViewGroup parent) {
                    View view = null;
                    int type = getItemViewType(position);
                    if (type == 0) {
                        DAccountModel item = (DAccountModel) dataList.get(position);
                        view = AccountListItemView.getView(getContext(), convertView, item);
                        AccountListItemView accountListItemView = (AccountListItemView) view;
                        // Visibility is set on each bind, because recycled rows may come from
                        // views where the marker was hidden.
                        accountListItemView.attentView.setVisibility(VISIBLE);
                        // Receives the whole list and the position, so a row's separator can
                        // depend on its neighbours.
                        TotalCountView.handleSplitLineView(accountListItemView, dataList, position);
                    }else if(type == 3){
                        TotalCountView.SubscriptionTotalCount item = (TotalCountView.SubscriptionTotalCount) dataList.get(position);
                        view = TotalCountView.createAccountItemView(getContext(), item);
                    }else{
                        view = super.getView2(position, convertView, parent);
                    }
                    return view;
                }

                @Override
                public int getViewTypeCount() {
                    // Android requires every value from getItemViewType to lie below this count; 4
                    // leaves room for type 3.
                    return 4;
                }

                @Override
                public int getItemViewType(int position) {
                    Object object = dataList.get(position);
                    if(object instanceof TotalCountView.SubscriptionTotalCount){
                        return 3;
                    }
                    return super.getItemViewType(position);
                }
            });
        }
        super.loadData();
    }

    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        // Copies into a fresh list so the base class never holds the list returned by
        // ContactBusiness.
        return new ArrayList<>(ContactBusiness.getAccounts());
    }
}
