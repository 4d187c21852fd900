/*
 * Binds one app category to a list row, showing its name, remark, count and icon, and sets a click
 * that opens that category's app list.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.link.moel.AppCategoryModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.fragment.AppListForCategoryFragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppCategoryListItemView {

    public static View getView(final Activity activity, LayoutInflater inflater, View view, final AppCategoryModel model) {
        // Inflates only when no recycled row is passed in.
        if(view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.app_category_item, null);
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
        TextView nameView = (TextView) view.findViewById(R.id.name_view);
        TextView remarkView = (TextView) view.findViewById(R.id.remark_view);
        TextView numView = (TextView) view.findViewById(R.id.num_view);

        nameView.setText(model.getCategoryName());
        remarkView.setText(model.getRemark());
        // Concatenating with "" passes a String; TextView.setText(int) would treat a bare int as a
        // string resource id.
        numView.setText("" + model.getNum());

        ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getCategoryIcon()), imageView);

        //-事件绑定
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-进入应用列表
                Intent intent = NormalFragmentActivity.makeIntent(activity, AppListForCategoryFragment.class);
                intent.putExtra("model", model);
                activity.startActivity(intent);
            }
        }) ;

        return view;
    }
}
