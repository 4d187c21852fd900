/*
 * Shows group search results on top of a paged search base class, with a loader row at the end and
 * group rows bound from the inherited dataList. Binding the loader while its status is NORMAL asks
 * for more data, and tapping a group opens its chat when the logged-in user is a member or its
 * card otherwise. The presenter supplied is ContactGroupSearchPresenterDefault.
 */
package com.quaviro.contact.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.presenter.ContactGroupSearchPresenterDefault;
import com.quaviro.contact.presenter.ContactUserSearchPresenter;
import com.quaviro.contact.view.viewholder.DGroupViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;

public class ContactGroupSearchFragment extends MvpSearchFragment {

    @Override
    public RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 is the loader row; every other type, including 0, becomes a group row.
        switch (viewType){
            case 0:
            default:
                viewHolder = new DGroupViewHolder(getContext());
                break;
            case 1:
                viewHolder = new RecyclerView.ViewHolder(loaderView) {};
                break;
        }
        return viewHolder;
    }

    @Override
    public void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView == loaderView){
            if (loaderView.getStatus() == LoaderView.Status.NORMAL){
                // Binding the loader means it has scrolled into view; the NORMAL check avoids a
                // repeat request while loading or after completion.
                loadData();
            }
        }else if(holder instanceof DGroupViewHolder){
            final DGroupViewHolder groupViewHolder = (DGroupViewHolder) holder;
            // The cast relies on every non-loader entry in dataList being a DGroupModel.
            final DGroupModel groupModel = (DGroupModel) dataList.get(position);
            groupViewHolder.setModel(groupModel);
            // The listener is set on every bind and reads the holder's current model, so a reused
            // holder opens the group it now shows.
            groupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DGroupModel groupModel = groupViewHolder.getModel();
                    if(groupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                        ModuleApiManager.getMsgCenterApi()
                                .goToActivityChat(getActivity(),
                                        null,
                                        groupModel.getGroupId(),
                                        groupModel.getName(),
                                        2);
                    }else {
                        ModuleApiManager.getContactApi()
                                .startContactGroupCardActivity(getActivity(), groupModel.getGroupId());
                    }
                }
            });
        }
    }

    @Override
    public String provideNoData() {
        return UITools.getLocaleTextResource(R.string.no_relevant_group);
    }

    @Override
    public String provideSearchNoData() {
        return UITools.getLocaleTextResource(R.string.no_related_content);
    }

    @Override
    public ContactUserSearchPresenter createPresenter() {
        return new ContactGroupSearchPresenterDefault();
    }
}
