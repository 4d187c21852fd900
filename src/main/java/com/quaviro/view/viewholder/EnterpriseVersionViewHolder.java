/*
 * Holds one list row that shows an enterprise version's name, notes and icon. Both constructors
 * end in initialize, which finds the three child views, so setModel can bind a model to them
 * afterwards. setModel shows a fixed drawable first and then, when the model has an avatar, loads
 * that avatar from its file URL through ImageLoader.
 */
package com.quaviro.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.EnterpriseVersionModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EnterpriseVersionViewHolder extends RecyclerView.ViewHolder{

    protected Context context;
    protected TextView nameView;
    protected ImageView iconView;
    protected TextView descriptionView;
    protected EnterpriseVersionModel model;

    public EnterpriseVersionViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initialize();
    }

    public EnterpriseVersionViewHolder(Context context)
    {
        // Inflates with no parent, so layout parameters on the layout file's root element are not
        // applied.
        this(LayoutInflater.from(context).inflate(R.layout.enterprise_version_view_holder, null));
    }

    protected void initialize(){
        nameView = (TextView)itemView.findViewById(R.id.name_view);
        iconView = (ImageView)itemView.findViewById(R.id.icon_view);
        descriptionView = (TextView)itemView.findViewById(R.id.description_view);
    }

    public void setModel(EnterpriseVersionModel model){
        this.model = model;
        nameView.setText(model.getVersionName());
        descriptionView.setText(model.getNotes());

        // Sets the default icon on every bind, so a reused row whose new model has no avatar does
        // not keep the previous item's image.
        iconView.setImageResource(R.drawable.contact_simulation_experience);
        if(model.getAvatar()!=null)
        {
            String url = HttpRequestClient.getFileUrl(model.getAvatar());
            ImageLoader.getInstance().displayImage(url, iconView, CommonStatic.genDisplayImageOptions(CommonStatic.ROUND_SIZE));
        }
    }

    public EnterpriseVersionModel getModel()
    {
        return model;
    }
}
