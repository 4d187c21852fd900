/*
 * Gives the app layer listing, lookup by code, saving and deleting of stored app records through
 * DBFlow, and hands the rows back as IAppModel.
 */
package com.quaviro.db;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;

import java.util.ArrayList;
import java.util.List;

public class DefaultAppDataHandlerImpl implements AppDataHandler.IAppDataHandler {
    @Override
    public List<IAppModel> getList() {
        // The ArrayList copy turns a list of DefaultAppModelImpl into a list of IAppModel, and
        // true sorts the rows by name ascending.
        return new ArrayList<>(new Select().from(DefaultAppModelImpl.class)
                .orderBy(DefaultAppModelImpl_Table.name, true).queryList());
    }

    @Override
    public IAppModel getByCode(String appCode) {
        return new Select().from(DefaultAppModelImpl.class).where(DefaultAppModelImpl_Table.code.eq
                (appCode)).querySingle();
    }

    @Override
    public void delete(IAppModel appModel) {
        as(appModel).delete();
    }

    @Override
    public void save(IAppModel appModel) {
        as(appModel).save();
    }

    protected static DefaultAppModelImpl as(IAppModel appModel) {
        // Any other IAppModel implementation makes this cast throw ClassCastException.
        return (DefaultAppModelImpl) appModel;
    }
}
