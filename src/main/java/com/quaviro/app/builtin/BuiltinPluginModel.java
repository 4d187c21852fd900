/*
 * Record for a plugin bundled in assets; it adds the package file name under mount_plugins and
 * saves through PluginModel's database adapter.
 */
package com.quaviro.app.builtin;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.quaviro.db.PluginModel;

public class BuiltinPluginModel extends PluginModel {
    protected String installPackage;

    public String getInstallPackage() {
        return installPackage;
    }

    public void setInstallPackage(String installPackage) {
        this.installPackage = installPackage;
    }

    @Override
    public String downloadDescription(int progress) {
        // %% prints a literal percent sign, so name Foo at progress 40 ends in "Foo:40%".
        return String.format("正在初始化内置插件 %s:%s%%", getName(), progress);
    }

    @Override
    public void save() {
        // Uses the adapter for PluginModel, so the row is written as an ordinary plugin record.
        FlowManager.getModelAdapter(PluginModel.class).save(this);
    }
}
