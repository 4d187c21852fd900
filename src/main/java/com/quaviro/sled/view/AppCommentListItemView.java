/*
 * Binds one app comment to a list row, reusing a recycled row when one is given: author, formatted
 * time, text and star rating.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaviro.link.moel.AppCommentModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.appmarket.R;

public class AppCommentListItemView {
    public static View getView(final Activity activity, final LayoutInflater inflater, View view, final AppCommentModel model) {
        if(view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.app_comment_list_item, null);
        }

        TextView userView = (TextView) view.findViewById(R.id.user_view);
        TextView timeView = (TextView) view.findViewById(R.id.time_view);
        TextView contentView = (TextView) view.findViewById(R.id.content_view);
        RatingBar levelView = (RatingBar) view.findViewById(R.id.level_view);

        userView.setText(model.getCommentUser());
        // The time is formatted with the shared formatter AppGlobal.sdf1, so every row uses the
        // same pattern.
        timeView.setText(AppGlobal.sdf1.format(model.getCommentTime()));
        contentView.setText(model.getCommentContent());
        levelView.setRating(model.getCommentLevel());

        return view;
    }
}
