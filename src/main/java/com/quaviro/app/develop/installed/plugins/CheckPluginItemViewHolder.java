/*
 * Renders one installed plugin as a checkable list row showing its name and version code, and
 * defines the wrapper that carries a plugin together with its checked flag. The row remembers the
 * wrapper it last displayed, which lets the plugins screen's tap handler flip the right flag. Each
 * bind copies the flag back onto the check mark, so reused rows show the correct state.
 */
package com.quaviro.app.develop.installed.plugins;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.appcontainer.R;
import com.quaviro.db.PluginModel;

public class CheckPluginItemViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected TextView nameView;
    protected TextView versionView;
    public CheckedTextView checkedView;

    protected CheckPluginModel checkPluginModel;

    public CheckPluginItemViewHolder(Context context) {
        // A null parent means the inflated row carries no layout params; the plugins list adapter
        // supplies them.
        super(LayoutInflater.from(context).inflate(R.layout.check_plugin_item_view_holder, null));
        this.context = context;
        initialize();
    }

    protected void initialize() {
        nameView = itemView.findViewById(R.id.name_view);
        versionView = itemView.findViewById(R.id.version_view);
        checkedView = itemView.findViewById(R.id.checked_view);
    }

    public void setModel(CheckPluginModel checkPluginModel) {
        this.checkPluginModel = checkPluginModel;
        PluginModel pluginModel = checkPluginModel.getPluginModel();
        nameView.setText(pluginModel.getName());
        String versionCode = "版本号:" + pluginModel.getVersionCode();
        versionView.setText(versionCode);
        checkedView.setChecked(checkPluginModel.isCheck());
    }

    public CheckPluginModel getModel() {
        return checkPluginModel;
    }

    public static class CheckPluginModel {
        protected PluginModel pluginModel;
        /**
         * False until set, so freshly loaded plugins are all unchecked.
         */
        protected boolean isCheck;

        public CheckPluginModel(PluginModel pluginModel) {
            this.pluginModel = pluginModel;
        }

        public PluginModel getPluginModel() {
            return pluginModel;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
