/*
 * Shows the current picks as a horizontal strip next to a confirm button whose label carries the
 * pick count. Outside code adds and removes SelectorModel entries through addChoose and
 * removeChoose, which change dataList, notify the adapter by position and relabel the button. Taps
 * on an item or on the button go to the one registered OnSelectedAreaListener. The inflater,
 * adapter, layoutManager and okView are set in onCreateView, so these methods and ItemViewHolder
 * must not be used before the view has been created.
 */
package com.quaviro.contact.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.OldBaseFragment;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.module.ISelectModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectedAreaFragment extends OldBaseFragment {
    protected RecyclerView recyclerView;
    protected TextView okView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected List<SelectorModel> dataList = new ArrayList<>();
    protected OnSelectedAreaListener listener;
    protected LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hierarchy is inflated only while rootView is null, so later calls return the same
        // views and keep dataList and the adapter.
        if(rootView == null) {
            this.inflater = inflater;
            // Inflating with a null parent leaves the root unattached and without parent layout
            // params.
            rootView = inflater.inflate(R.layout.contact_selected_area_fragment, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            okView = (TextView) rootView.findViewById(R.id.ok_view);
            initViews();
            initListeners();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Labels the button before any pick exists, so the count shown at first is the current
        // dataList size.
        setOkText();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                ItemViewHolder itemViewHolder = new ItemViewHolder();
                // A view inflated with no parent has no layout params, so each item is given them
                // here: as wide as its content and as tall as the strip.
                itemViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
                return itemViewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                SelectorModel model = dataList.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.setModel(model);
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onOkClick();
                }
            }
        });
    }

    public void addChoose(SelectorModel selectorModel){
        View itemView = inflater.inflate(R.layout.contact_selected_area_item_view, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
        TextView textView = (TextView) itemView.findViewById(R.id.text_view);
        dataList.add(selectorModel);
        // Notifies only the new last position, for example index 2 after a third pick, instead of
        // redrawing the whole strip.
        adapter.notifyItemInserted(dataList.size() - 1);
        setOkText();
        // Scrolls to the newest pick so it stays visible once the strip is wider than the screen.
        layoutManager.scrollToPosition(dataList.size() - 1);
    }

    public void removeChoose(SelectorModel selectorModel){
        // Matching follows SelectorModel.equals; only the first equal entry is removed, and a
        // model not in the list is ignored.
        int index = dataList.indexOf(selectorModel);
        if(index == -1){
            return;
        }
        dataList.remove(index);
        adapter.notifyItemRemoved(index);
        setOkText();
    }

    protected void setOkText(){
        // Appends the count in parentheses to the localized label, so three picks show the label
        // followed by "(3)".
        okView.setText(String.format("%s(%s)", UITools.getLocaleTextResource(R.string.ok), dataList.size()));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView textView;
        SelectorModel model;

        public ItemViewHolder() {
            // Uses the fragment's stored inflater, so a holder can only be built after
            // onCreateView has run.
            super(inflater.inflate(R.layout.contact_selected_area_item_view, null));
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            // The listener is attached once per holder and reads the model field when the tap
            // happens, so it reports whatever setModel bound last.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(model);
                    }
                }
            });
        }

        public void setModel(SelectorModel model){
            this.model = model;
            textView.setText(model.getName());
            // The avatar source is tried in order: the model itself as ISelectModel, then its raw
            // object, then the contact API using talk-with type, id and name.
            if(model instanceof ISelectModel){
                ISelectModel selectModel = (ISelectModel) model;
                selectModel.setAvatar(imageView);
            }
            else if(model != null && model.getRaw() instanceof ISelectModel){
                ISelectModel selectModel = (ISelectModel) model.getRaw();
                selectModel.setAvatar(imageView);
            }
            else {
                ModuleApiManager.getContactApi().setAvatar(imageView, model.getTalkWithType(), model.getId(), model.getName());
            }
        }
    }

    public interface OnSelectedAreaListener{
        void onItemClick(SelectorModel selectorModel);
        void onOkClick();
    }

    public void setOnListener(OnSelectedAreaListener l){
        listener = l;
    }

    /**
     * Drops every pick and redraws the whole strip rather than notifying by position.
     */
    public void clear(){
        dataList.clear();
        adapter.notifyDataSetChanged();
    }

}
