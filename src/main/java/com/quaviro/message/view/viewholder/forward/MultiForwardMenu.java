/*
 * Shows a bottom sheet with a horizontal row of forward-service entries for a set of selected
 * messages. The entries come from ForwardMenu.getForwardMenus for the first message. show() builds
 * a new dialog through initActionBottomSheet, expands it and displays it, while hide() dismisses
 * it and drops the dialog and behavior references. Tapping an entry hides the sheet and runs the
 * optional click action. It then merges all messages into one with MessageHelper.createMessageBy
 * and invokes the entry's action params with that merged message's environment params, rather than
 * running the entry's own action.
 */
package com.quaviro.message.view.viewholder.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.viewholder.ViewHolderLongClickMenu;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.SpaceItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MultiForwardMenu {
    private Context mContext;
    private List<DMessageModel> messageModels;
    /**
     * Filled by show() and read by the adapter for item count, binding and margins.
     */
    private List<ViewHolderLongClickMenu> menus = null;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RecyclerView recyclerView;
    /**
     * Optional callback run on every entry tap, before the merged message is built.
     */
    private Method.Action onItemClickAction;

    public MultiForwardMenu(Context context, List<DMessageModel> messageModels) {

        mContext = context;
        this.messageModels = messageModels;
    }

    /**
     * False before the first show and after hide, because hide nulls the dialog reference.
     */
    public boolean isShowing()
    {
        return mBottomSheetDialog!=null && mBottomSheetDialog.isShowing();
    }

    /**
     * Shows nothing when there are no messages or no entries. The entry list depends only on the
     * first message's conversation, even though a tap forwards all of them.
     */
    public MultiForwardMenu show() {

        if(messageModels == null || messageModels.isEmpty()) {
            return this;
        }

        menus = ForwardMenu.getForwardMenus(mContext, messageModels.get(0));

        if(menus == null || menus.isEmpty()) {
            return this;
        }

        initActionBottomSheet();

        // Expansion failures are printed and the dialog is still shown.
        try {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBottomSheetDialog.show();

        return this;
    }

    public MultiForwardMenu setOnItemClickAction(Method.Action action) {
        onItemClickAction = action;
        return this;
    }


    /**
     * Works when nothing is showing. Clearing the references means the next show() builds a fresh
     * dialog.
     */
    public MultiForwardMenu hide() {

        if(mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }

        mBottomSheetDialog = null;
        mBottomSheetBehavior = null;

        return this;
    }

    private void initActionBottomSheet() {
        mBottomSheetDialog = new BottomSheetDialog(mContext);

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.multi_forward_menu_layout, null);

        rootView.findViewById(R.id.multi_forward_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.multi_forward_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, 0, 40, 0);
        recyclerView.addItemDecoration(spaceItemDecoration);

        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.multi_forward_menu_item_layout, null);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewHolder.itemView.findViewById(R.id.multi_menu_root_view).getLayoutParams();
                // The first item gets an 18dp left margin and the last an 18dp right margin. With
                // one item, position 0 takes the first branch, so only the left margin applies.
                if(position==0) {
                    layoutParams.setMargins(UnitConverter.dip2px(18), 0, 0, 0);
                } else if(position == menus.size()-1) {
                    layoutParams.setMargins(UnitConverter.dip2px(0), 0,UnitConverter.dip2px(18), 0);
                } else {
                    layoutParams.setMargins(0, 0,0, 0);
                }

                final ViewHolderLongClickMenu viewHolderLongClickMenu = menus.get(position);

                ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.multi_forward_icon);
                TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.multi_forward_name);

                // The default icon is set first, so it stays visible when the remote icon cannot
                // be loaded.
                imageView.setImageResource(com.quaviro.sled.common.R.drawable.ic_service_default);
                ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(viewHolderLongClickMenu.getIcon()), imageView);
                textView.setText(viewHolderLongClickMenu.getName());

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The sheet is hidden and the callback runs before the messages are
                        // merged. If merging yields null, nothing is invoked, but both steps have
                        // already happened.
                        hide();

                        if(onItemClickAction != null) {
                            onItemClickAction.invoke();
                        }

                        final DMessageModel messageModel = MessageHelper.createMessageBy(messageModels);
                        if(messageModel == null)
                            return;

                        try {
                            final String actionParams = viewHolderLongClickMenu.getActionParams();
                            // Entries without action params do nothing on tap.
                            if(actionParams != null) {
                                ModuleApiManager.getDiscoveryApi().invoke(mContext, actionParams, ForwardMenu.createEnvironmentParams(messageModel));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return menus == null? 0:menus.size();
            }
        });

        mBottomSheetDialog.setContentView(rootView);

        // Makes the sheet container's background transparent so only the inflated layout's own
        // background shows.
        if (mBottomSheetDialog.getWindow() != null) {
            View view = mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
            if (view != null) {
                view.setBackgroundResource(android.R.color.transparent);
            }
        }

        // The behavior is needed by show(), which expands the sheet right after this method
        // returns.
        View behaviorview = mBottomSheetDialog.getDelegate().findViewById(com.quaviro.sled.common.R.id.design_bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(behaviorview);

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging the sheet to hidden dismisses the dialog, and the behavior is then set
                // back to collapsed. The dialog field is not nulled here, unlike in hide().
                if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetDialog.dismiss();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }
}
