/*
 * Chooses a backing app data handler once, in the constructor, from the compile-time service API
 * type, and forwards every call to it unchanged.
 */
package bingo.link.appcontainer.db;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.db.DefaultAppDataHandlerImpl;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.util.List;

public class MainAppDataHandler implements AppDataHandler.IAppDataHandler {
    /**
     * Set only in the constructor; all four interface methods delegate to it.
     */
    AppDataHandler.IAppDataHandler appDataHandler;


    public MainAppDataHandler() {
        // V2 uses the library's default handler; any other type falls back to the AppModel-backed
        // LinkAppDataHandler.
        switch (ATCompileUtil.ATApp.APP_SERVICE_API_TYPE){
            case V2:
                appDataHandler = new DefaultAppDataHandlerImpl();
                break;
            default:
                appDataHandler = new LinkAppDataHandler();
                break;

        }
    }

    @Override
    public List<IAppModel> getList() {
        return appDataHandler.getList();
    }

    @Override
    public IAppModel getByCode(String code) {
        return appDataHandler.getByCode(code);
    }

    @Override
    public void delete(IAppModel iAppModel) {
        appDataHandler.delete(iAppModel);
    }

    @Override
    public void save(IAppModel iAppModel) {
        appDataHandler.save(iAppModel);
    }
}
