/*
 * Builds the organization section of a combined search. getData runs a local organization query
 * for the stored keyword and returns a flat list: a title string, up to top organization models,
 * and the moreData marker when further rows exist. getObservable runs getData on the io scheduler
 * and emits that list as a single item. The host uses getItemViewType, onCreateViewHolder and
 * onBindViewHolder to render each entry. setSearchValue must be called before getData, because the
 * query reads the stored keyword.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DOrganViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactOrganizationMainFragment;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactOrganSearchAdapter implements ISearchAdapter {
    /**
     * Sentinel object with no data, matched by identity in getItemViewType and onBindViewHolder to
     * mark the "more" row.
     */
    protected Object moreData = new Object();
    /**
     * Maximum organization rows in this section; the query fetches one extra row to detect
     * overflow.
     */
    protected int top = 3;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string._contact_tab_organization_text);
    }

    protected String searchValue;
    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public List<Object> getData() {
        PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
        // A null permission info still lets the search run; only an explicit denial returns an
        // empty section.
        if(permissionInfo != null && !permissionInfo.isCanSeeOtherOrg())
            return new ArrayList<>();
        List<Object> resultData = new ArrayList<>();
        // one extra row tells whether a "more" entry is needed
        List<DOrganizationModel> orgList = DOrganizationModel.getDefaultQuery(searchValue).limit(top + 1).queryList();
        boolean hasMore = false;
        // Example: with top 3, a query returning 4 rows is cut to the first 3 and hasMore is set,
        // so the section becomes title, 3 organizations and the more marker, 5 entries in all.
        if(orgList.size() > top) {
            orgList = orgList.subList(0, top);
            hasMore = true;
        }

        // The title is added only when something matched, so an empty search gives an empty list
        // rather than a lone heading.
        if(orgList != null && !orgList.isEmpty()) {
            resultData.add(getTitle());
        }
        resultData.addAll(orgList);
        if(hasMore) {
            resultData.add(moreData);
        }

        return resultData;
    }

    @Override
    public Observable<Object> getObservable(final Activity activity, final Handler handler) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                List<Object> dataInDb = getData();
                // The whole list is emitted as one item, so the subscriber receives a List<Object>
                // typed as Object.
                emitter.onNext(dataInDb);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public List<Object> getDataAtLast() {
        return null;
    }

    @Override
    public int getItemViewType(Object data) {
        // Only the marker gets type 0; every other object gets type 1.
        if(data == moreData)
            return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 0) {
            View moreLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unity_search_category_more, null);
            TextView textView = (TextView) moreLayout.findViewById(R.id.text_view);
            viewHolder = new RecyclerView.ViewHolder(moreLayout) {};
        } else {
            // The click listener reads the model at click time, so a recycled holder opens
            // whichever organization it was last bound to.
            final DOrganViewHolder organViewHolder = new DOrganViewHolder(viewGroup.getContext());
            viewHolder = organViewHolder;
            organViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(organViewHolder.itemView.getContext(), ContactOrganizationMainFragment.class);
                    intent.putExtra("model", organViewHolder.getModel());
                    organViewHolder.itemView.getContext().startActivity(intent);
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, Object data) {
        if(data == moreData) {
            // Its listener is attached at bind time and reads the searchValue field when clicked.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the paged organization search, passing the keyword as "searchValue";
                    // ContactOrganSearchFragment reads that extra to prefill its search bar.
                    Intent intent = NormalFragmentActivity.makeIntent(viewHolder.itemView.getContext(), ContactOrganSearchFragment.class);
                    intent.putExtra("searchValue", searchValue);
                    viewHolder.itemView.getContext().startActivity(intent);
                }
            });
        } else if (viewHolder instanceof DOrganViewHolder) {
            DOrganViewHolder organViewHolder = (DOrganViewHolder) viewHolder;
            organViewHolder.setModel((DOrganizationModel) data);
        }
    }
}
