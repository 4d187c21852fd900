/*
 * Shows one app in a checkable list, with icon, name, version line and a check box. CheckAppModel
 * pairs an IAppModel with a checked flag, which setModel copies into checkedView. checkedView is
 * public so the owner can read or change it directly. The icon comes from the model's icon URL
 * when the model is an AppModelImpl with a non-empty icon. Otherwise an apk-type app gets its icon
 * from the package manager, and any other app keeps the default image.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bingo.link.appcontainer.db.AppModelImpl;

import com.quaviro.app.IAppModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClearAppListItemView extends FrameLayout
{
    protected CheckAppModel checkAppModel;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView versionView;
    public CheckedTextView checkedView;
    
    public static class CheckAppModel
    {
        protected IAppModel appModel;
        /**
         * Read only when setModel binds the row; a later change needs another setModel call to
         * show.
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

    public ClearAppListItemView(Context context) {
        super(context);
        initialize();
    }

    public ClearAppListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ClearAppListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        inflate(getContext(), R.layout.clear_app_list_item, this);

        photoView = findViewById(R.id.photo_view);
        nameView = findViewById(R.id.name_view);
        versionView = findViewById(R.id.version_view);
        checkedView = findViewById(R.id.checked_view);
    }

    public void setModel(CheckAppModel checkAppModel){
        this.checkAppModel = checkAppModel;
        IAppModel appModel = checkAppModel.getAppModel();
        // Set first so a reused row does not keep the previous app's icon when no other icon is
        // found.
        photoView.setImageResource(R.drawable.app_default_image);
        nameView.setText(appModel.getName());
        // The version line is the localized label, a colon and the version number, so label
        // "Version" and number 3 give "Version:3".
        String versionText = UITools.getString(R.string.version_num) + ":" + appModel.getVersionNumber();
        versionView.setText(versionText);
        checkedView.setChecked(checkAppModel.isCheck());
        String icon = null;
        if(appModel instanceof AppModelImpl)
            icon = ((AppModelImpl) appModel).getAppModel().getIcon();
        if(TextUtils.isEmpty(icon)){
            if(appModel.getType() == IAppModel.AppType.apk.value){
                try {
                    PackageManager pm = BaseApplication.Instance.getPackageManager();
                    // The native code is used as the package name. A package that is not found
                    // throws NameNotFoundException, which is caught below so the default image
                    // stays.
                    ApplicationInfo info = pm.getApplicationInfo(appModel.getNativeCode(), 0);
                    Drawable drawable = info.loadIcon(pm);
                    photoView.setImageDrawable(drawable);
                }
                catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        else {
            // The stored icon value goes through HttpRequestClient.getFileUrl before loading.
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(icon), photoView);
        }
    }

    public CheckAppModel getModel(){
        return checkAppModel;
    }
}
