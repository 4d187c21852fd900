/*
 * Fills the header row that both collection view holders create from their item view, with the
 * source's avatar, display name and creation time. The views are looked up once in the
 * constructor, and each `setModel` call rewrites all three.
 */
package com.quaviro.sled.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;

public class UnityCollectionViewHolderHeader {
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView dateView;
    protected UnityCollectionModel model;

    public UnityCollectionViewHolderHeader(View itemView) {
        photoView = itemView.findViewById(R.id.photo_view);
        nameView = itemView.findViewById(R.id.name_view);
        dateView = itemView.findViewById(R.id.date_view);
    }

    public void setModel(UnityCollectionModel model){
        this.model = model;

        // The contact module draws the avatar from the source's type, id and name.
        ModuleApiManager.getContactApi().setAvatar(photoView, model.getSourceType(), model.getSourceId(), model.getSourceName());
        nameView.setText(model.getSourceDisplayName());
        // The creation date is formatted for display by `DateUtil.displayTimeNew`.
        dateView.setText(DateUtil.displayTimeNew(model.getCreatedDate()));
    }
}
