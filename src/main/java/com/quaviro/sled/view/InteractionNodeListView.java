/*
 * Shows UdsModule entries and stored interaction nodes together in one RecyclerView as tappable
 * text rows. initialize inflates the layout, reads both lists once, picks the list style, binds an
 * anonymous adapter over dataList and fills it, then calls CommonServiceApi.syncUdsModules. When
 * node models exist the view is a single column with a divider decoration; otherwise it is a
 * two-column grid whose items carry their own dividers. Taps on a node go to the item click
 * listener, while taps on a module open the category search fragment.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.unitysearch.UnitySearchCategoryFragment;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.UdsModule;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

public class InteractionNodeListView extends FrameLayout {

    protected RecyclerView recyclerView;
    protected List<DInteractionNodeModel> interactionNodeModels;
    protected List<UdsModule> udsModules;
    protected List<Object> dataList = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    protected Method.Action1<DInteractionNodeModel> onItemClickListener;

    public InteractionNodeListView(Context context) {
        super(context);
        initialize();
    }

    public InteractionNodeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public InteractionNodeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InteractionNodeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.interaction_node_list_view, this);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        udsModules = UdsModule.getUdsModules();
        // Both lists are read only here; nothing in this class reloads them, so the layout style
        // chosen below stays fixed for the view's life.
        interactionNodeModels = DInteractionNodeModel.getDefaultQuery().queryList();

        initRecyclerView();
        load();

        CommonServiceApi.syncUdsModules();
    }

    private boolean isHasInteractionNodeModels(){
        return interactionNodeModels != null && !interactionNodeModels.isEmpty();
    }

    protected void initRecyclerView() {
        // The node models decide both the layout manager here and the item layout in
        // onCreateViewHolder, which keeps the two matched.
        if(isHasInteractionNodeModels()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 8));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }

        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                if(isHasInteractionNodeModels()) {
                    view = View.inflate(getContext(), R.layout.interaction_node_list_item2, null);
                } else {
                    view = View.inflate(getContext(), R.layout.interaction_node_list_item, null);
                }
                RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
                };
                // View.inflate with a null parent leaves no layout params, so a full-width,
                // wrap-height row is supplied.
                if(viewHolder.itemView.getLayoutParams() == null) {
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // dataList mixes both types, modules first and node models after, in the order
                // load added them.
                Object object = dataList.get(position);
                TextView textView = (TextView) holder.itemView.findViewById(R.id.text_view);
                if(object instanceof DInteractionNodeModel) {
                    final DInteractionNodeModel model = ((DInteractionNodeModel)object);
                    textView.setText(model.getNodeName());
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onItemClickListener != null) {
                                onItemClickListener.invoke(model);
                            }
                        }
                    });
                } else if(object instanceof UdsModule) {
                    final UdsModule udsModule = (UdsModule) object;
                    textView.setText(udsModule.getName());
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // Opens the category search for the tapped module with an empty string
                           // as the last argument; the item click listener plays no part.
                           UnitySearchCategoryFragment.startUnitySearchCategoryFragment(getContext(), udsModule, "");
                        }
                    });
                }
                if(!isHasInteractionNodeModels()) {
                    // Hide the divider on the last grid row
                    final View dividerView = holder.itemView.findViewById(R.id.dividers_interaction_node_list_item);
                    // Visibility is set on every bind because holders are reused. An even count
                    // hides the last two positions, the final grid row; an odd count hides only
                    // the last. Example: 4 items hide positions 2 and 3, 5 items hide only 4.
                    if (getItemCount() % 2 == 0 && position >= getItemCount() - 2) {
                        dividerView.setVisibility(View.GONE);
                    }else if (getItemCount() % 2 != 0 && position > getItemCount() - 2) {
                        dividerView.setVisibility(View.GONE);
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
    }

    protected void load() {
        if(udsModules != null) {
            // Appends without clearing dataList; modules go in before node models, which sets the
            // display order.
            dataList.addAll(udsModules);
        }
        if(interactionNodeModels != null) {
            dataList.addAll(interactionNodeModels);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(Method.Action1<DInteractionNodeModel> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the backing list itself, so changes made through it show only after the adapter is
     * notified.
     */
    public List<Object> getData() {
        return dataList;
    }

    public void clearUdsModules() {
        if(udsModules == null || udsModules.isEmpty()) {
            return;
        }
        // Removal from dataList must come before clearing udsModules, since removeAll matches the
        // list's current contents; the other order would remove nothing.
        dataList.removeAll(udsModules);
        udsModules.clear();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts node models only, unlike hasSearchData, which is also true when just modules exist.
     */
    public boolean hasData() {
        return interactionNodeModels != null && !interactionNodeModels.isEmpty();
    }

    public boolean hasSearchData() {
        if((udsModules == null || udsModules.isEmpty()) && (interactionNodeModels == null || interactionNodeModels.isEmpty())) {
            return false;
        }
        return true;
    }
}
