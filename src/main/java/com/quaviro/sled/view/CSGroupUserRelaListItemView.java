/*
 * Row view for a group member, placed inside a slide container whose drag is disabled, so its item
 * is changed only by code. setModel fills the name, the organization, a disabled overlay and a
 * role label. The setMode overloads move the slide view to item 0 or 1 and give the check a red or
 * green background. mode is shared state that setModel also reads to style the row, so the mode
 * stored before or during setModel shapes how the row draws.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class CSGroupUserRelaListItemView extends FrameLayout {
    public SlideView slideView;
    public View itemView;
    public View contentRootView;
    public ImageView photoView;
    public TextView nameView;
    public TextView orgView;
    public TextView levelView;
    public CheckedTextView selectView;
    public View disableView;
    public View checkedViewRootView;
    public DGroupUserRelationModel model;
    public DUserModel userModel;

    /**
     * Starts at 0; 1 selects the red check style and 2 the green one, and any other value applies
     * neither.
     */
    protected int mode;
    public CSGroupUserRelaListItemView(Context context) {
        super(context);
        initialize();
    }

    public CSGroupUserRelaListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize(){
        LayoutInflater.from(getContext()).inflate(R.layout.cs_contact_group_users_list_item, this);
        slideView = (SlideView)findViewById(R.id.slide_view);
        itemView = findViewById(R.id.item_view);
        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        orgView = (TextView)findViewById(R.id.org_view);
        levelView = (TextView)findViewById(R.id.level_view);
        selectView = (CheckedTextView)findViewById(R.id.select_view);
        disableView =  findViewById(R.id.disable_view);
        checkedViewRootView = findViewById(R.id.check_view_root);
        contentRootView = findViewById(R.id.content_root_view);

        slideView.setCanDrag(false);
    }


    public void setModel(DGroupUserRelationModel model){
        this.model = model;

        // Requires a logged-in user and a non-null user id on the model, since both are
        // dereferenced.
        String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

        nameView.setText(model.getName());
        orgView.setText(null);
        disableView.setVisibility(GONE);
        // The organization and the disabled overlay come from a lookup by user id; with no
        // matching user the organization stays empty and the overlay stays hidden.
        userModel = DUserModel.getUserById(model.getUserId());
        if(userModel != null) {
            orgView.setText(userModel.getOrgName());
            disableView.setVisibility(userModel.isEnable() ? GONE : VISIBLE);
        }

        levelView.setVisibility(GONE);
        // The role label shows only on the logged-in user's own row, and owner takes priority over
        // admin.
        if(model.getUserId().equals(loginUserId)){
            if(model.isOwner()){
                levelView.setVisibility(VISIBLE);
                levelView.setText(UITools.getLocaleTextResource(R.string.group_owner));
            }else if(model.isAdmin()){
                levelView.setVisibility(VISIBLE);
                levelView.setText(UITools.getLocaleTextResource(R.string.admin));
            }
        }


        if(mode == 1){
            selectView.setBackgroundResource(R.drawable.ic_selected_red);
        }else if(mode == 2){
            selectView.setBackgroundResource(R.drawable.ic_selected_green);
            slideView.setCurrentItem(0, 0);
            levelView.setVisibility(INVISIBLE);
        }
        setEnabled(true);
        ContactAvatarManager.getInstance().setAvatar(photoView, 1, model.getUserId(), model.getName());
    }

    /**
     * 设置模式：选择或管理
     * @param mode
     * @param model
     */
    public void setMode(int mode, DGroupUserRelationModel model){
        this.mode = mode;
        setModel(model);
    }

    /**
     * Defaults isManager to true.
     */
    public void setMode(int mode, Integer duration){
        setMode(mode, duration, true);
    }


    /**
     * Needs setModel to have run first, since the model's owner and admin flags are read. In mode
     * 1, a manager may act on anyone but the owner, while a non-manager may act only on rows that
     * are neither admin nor owner, so an admin row with isManager false is left unchanged. Mode 2
     * moves every non-owner to item 0 and the owner to item 1; any other mode moves to item 1.
     */
    public void setMode(int mode, Integer duration, boolean isManager){
        setEnabled(true);
        this.mode = mode;
        if(mode == 1){
            boolean canOpeca = isManager ? !model.isOwner() : !model.isAdmin() && !model.isOwner();
            if(canOpeca){
                slideView.setCurrentItem(0, duration);
                selectView.setBackgroundResource(R.drawable.ic_selected_red);
            }
        }else if(mode == 2 ) {
            if(!model.isOwner()){
                slideView.setCurrentItem(0, duration);
                selectView.setBackgroundResource(R.drawable.ic_selected_green);
            }else {
                slideView.setCurrentItem(1, duration);
            }
        }
        else{
            slideView.setCurrentItem(1, duration);
        }
    }
}
