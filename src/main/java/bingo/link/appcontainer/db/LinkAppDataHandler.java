package bingo.link.appcontainer.db;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.sled.model.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler backed by the AppModel store; delete and save accept only AppModelImpl instances.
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
        // The code may carry an eCode prefix; eCode is null when it has none.
        String[] codes = AppModelImpl.unWrapECodeAndAppCode(code);
        String eCode = codes[0];
        String appCode = codes[1];

        AppModel appModel = AppModel.getByCode(appCode, eCode);
        if (appModel == null)
            return null;
        return new AppModelImpl(appModel);
    }

    @Override
    public void delete(IAppModel iAppModel) {
        as(iAppModel).appModel.delete();
    }

    @Override
    public void save(IAppModel iAppModel) {
        as(iAppModel).appModel.save();
    }

    /**
     * Throws ClassCastException for any other IAppModel implementation.
     */
    protected static AppModelImpl as(IAppModel appModel) {
        return (AppModelImpl) appModel;
    }
}
