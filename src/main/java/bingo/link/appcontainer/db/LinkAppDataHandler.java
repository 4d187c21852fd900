/*
 * Serves app records from the AppModel store to the app container, wrapping each record in
 * AppModelImpl. Lookups split the composite code back into eCode and app code. delete and save act
 * on the underlying record, converting any other IAppModel first.
 */
package bingo.link.appcontainer.db;

import bingo.link.appcontainer.AppContainerApi;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.sled.model.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler backed by the AppModel store.
 */
public class LinkAppDataHandler implements AppDataHandler.IAppDataHandler {
    @Override
    public List<IAppModel> getList() {
        List<AppModel> appModels = AppModel.getList();
        List<IAppModel> result = new ArrayList<>();
        for (AppModel appModel : appModels) {
            result.add(new AppModelImpl(appModel));
        }
        return result;
    }

    @Override
    public IAppModel getByCode(String code) {
        // A code without the separator yields a null eCode, so the lookup uses the app code with a
        // null eCode.
        String[] codes = AppModelImpl.unWrapECodeAndAppCode(code);
        String eCode = codes[0];
        String appCode = codes[1];

        AppModel appModel = AppModel.getByCode(appCode, eCode);
        // No matching record gives null rather than an empty wrapper.
        if (appModel == null)
            return null;
        return new AppModelImpl(appModel);
    }

    @Override
    public void delete(IAppModel iAppModel) {
        // For a model that is not an AppModelImpl, this deletes a freshly converted record rather
        // than the caller's object.
        as(iAppModel).appModel.delete();
    }

    @Override
    public void save(IAppModel iAppModel) {
        as(iAppModel).appModel.save();
    }

    /**
     * Another IAppModel (a built-in app of the assets) is taken as the platform's model of that app.
     */
    protected static AppModelImpl as(IAppModel appModel) {
        return appModel instanceof AppModelImpl ? (AppModelImpl) appModel : new AppModelImpl(AppContainerApi.toAppModel(appModel));
    }
}
