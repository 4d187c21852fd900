package com.quaviro.app.builtin;

import com.quaviro.db.DefaultAppModelImpl;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * An app whose package ships in the app assets (mount_apps); it is stored in the same table as
 * ordinary apps.
 */
public class BuiltinAppModel extends DefaultAppModelImpl {
    protected String installPackage;

    public String getInstallPackage() {
        return installPackage;
    }

    public void setInstallPackage(String installPackage) {
        this.installPackage = installPackage;
    }

    @Override
    public void save() {
        // Saves through the App adapter, so the row lands in the App table of ordinary apps.
        FlowManager.getModelAdapter(DefaultAppModelImpl.class).save(this);
    }
}
