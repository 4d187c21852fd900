/*
 * Shows one installed app as a list row with its name, a version line and a check mark, and
 * defines the small wrapper that pairs the app with its checked flag. The row keeps the wrapper it
 * was last bound to, so a tap can flip that same wrapper. Each bind redraws the mark from the
 * wrapper, so a reused row never shows a stale check.
 */
package com.quaviro.app.develop.installed.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.app.IAppModel;
import com.quaviro.appcontainer.R;

public class CheckAppItemViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected TextView nameView;
    protected TextView versionView;
    public CheckedTextView checkedView;

    protected CheckAppModel checkAppModel;

    public CheckAppItemViewHolder(Context context) {
        // Inflating with a null parent leaves the row without layout params, so the list adapter
        // fills them in afterwards.
        super(LayoutInflater.from(context).inflate(R.layout.check_app_item_view_holder, null));
        this.context = context;
        initialize();
    }

    protected void initialize() {
        nameView = itemView.findViewById(R.id.name_view);
        versionView = itemView.findViewById(R.id.version_view);
        checkedView = itemView.findViewById(R.id.checked_view);
    }

    public void setModel(CheckAppModel checkAppModel) {
        this.checkAppModel = checkAppModel;
        IAppModel appModel = checkAppModel.getAppModel();
        nameView.setText(appModel.getName());
        String versionCode = "版本号:" + appModel.getVersionNumber();
        versionView.setText(versionCode);
        checkedView.setChecked(checkAppModel.isCheck());
    }

    public CheckAppModel getModel() {
        return checkAppModel;
    }

    public static class CheckAppModel {
        protected IAppModel appModel;
        /**
         * Defaults to false, so every newly wrapped app starts unchecked.
         */
        protected boolean isCheck;

        public CheckAppModel(IAppModel appModel) {
            this.appModel = appModel;
        }

        public IAppModel getAppModel() {
            return appModel;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
