/*
 * Shows contact search results as a list of user rows on top of the generic search screen in
 * MvpSearchFragment. Tapping a row opens a chat with that user when the message center permits it,
 * and otherwise opens the user's contact card. The presenter is built from the activity intent's
 * "nodeId" extra.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.presenter.ContactUserSearchPresenter;
import com.quaviro.contact.presenter.ContactUserSearchPresenterDefault;
import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;

public class ContactUserSearchFragment extends MvpSearchFragment {
    @Override
    public RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View type 1 marks the shared loaderView entry that the base adapter puts in dataList;
        // every other type is a user row.
        if (viewType != 1) {
            viewHolder = onCreateUserViewHolder(parent);
        } else {
            viewHolder = new RecyclerView.ViewHolder(loaderView) {
            };
        }
        // The loaderView is created in code, and a row may have no layout params. Such rows get
        // full list width and content height, so they stretch across the RecyclerView.
        if (viewHolder.itemView.getLayoutParams() == null) {
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return viewHolder;
    }

    @Override
    public void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 1) {
            // Binding the loader row is what fetches the next page. Only NORMAL starts a load.
            // loadData switches the status to LOADING, so re-binding during a fetch does not start
            // a second request.
            if (loaderView.getStatus() == LoaderView.Status.NORMAL) {
                loadData();
            }
        } else {
            DUserModel userModel = (DUserModel) dataList.get(position);
            DUserViewHolder dUserViewHolder = (DUserViewHolder) holder;
            dUserViewHolder.setOpenUserCardVisibility(android.view.View.VISIBLE);
            dUserViewHolder.setModel(userModel);
        }
    }


    @Override
    public String provideNoData() {
        return UITools.getLocaleTextResource(R.string.no_relevant_contact);
    }

    @Override
    public String provideSearchNoData() {
        return UITools.getLocaleTextResource(R.string.no_relevant_contact);
    }

    @Override
    public ContactUserSearchPresenter createPresenter() {
        // This reads the hosting activity's intent, so the fragment must be attached to an
        // activity when the presenter is created.
        String nodeId = getActivity().getIntent().getStringExtra("nodeId");
        return new ContactUserSearchPresenterDefault(nodeId);
    }

    protected RecyclerView.ViewHolder onCreateUserViewHolder(ViewGroup parent) {
        final DUserViewHolder userViewHolder = new DUserViewHolder(getContext());
        // The holder is created once per row and reused across rows, so the click listener reads
        // the current model from the holder at click time rather than capturing one.
        userViewHolder.setOpenUserCardVisibility(android.view.View.VISIBLE);
        userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) userViewHolder.itemView.getContext();
                DUserModel model = userViewHolder.getModel();
                // Both conditions must hold for chat; if either fails, the contact card opens
                // instead. Because of the order, isCanUserChat is still called even when
                // MESSAGE_CENTER_ENABLED is false.
                if (ModuleApiManager.getMsgCenterApi().isCanUserChat(model, new OObject<>()) && ATCompileUtil.MESSAGE_CENTER_ENABLED) {
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, model.getECode(), model.getUserId(), model.getName(), 1);
                } else {
                    ModuleApiManager.getContactApi().startContactUserCardActivity(activity, model.getUserId());
                }
            }
        });
        return userViewHolder;
    }
}
