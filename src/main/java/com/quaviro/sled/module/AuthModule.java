/*
 * Wires up the authentication module. setup loads an optional IAuthExtra implementation named in
 * the app's manifest meta-data, then registers an AuthApi whose login screen comes from that
 * extra. onServerConfigChanged re-initialises AuthService and SsoService and gives DUserModel a
 * supplier for the logged-in user.
 */
package com.quaviro.sled.module;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.extra.AuthExtraHolder;
import com.quaviro.sled.authentication.extra.IAuthExtra;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;

import java.lang.reflect.Constructor;

public class AuthModule implements IModule{
    protected IAuthExtra authExtra;
    @Override
    public void setup() {
        try {
            // Reads meta-data auth_extra_class and builds it through its public no-arg
            // constructor; a missing key, unknown class or failing constructor is caught and
            // printed, and AuthExtraHolder is left unchanged.
            ApplicationInfo info = BaseApplication.Instance.getPackageManager()
                    .getApplicationInfo(AppGlobal.packageName, PackageManager.GET_META_DATA);
            String authExtraClassString = info.metaData.getString("auth_extra_class");
            Class<?> authExtraClass = Class.forName(authExtraClassString);
            Constructor<?> constructor = authExtraClass.getConstructor();
            constructor.setAccessible(true);
            IAuthExtra authExtra = (IAuthExtra) constructor.newInstance();
            AuthExtraHolder.getInstance().setAuthExtra(authExtra);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Takes whatever the holder now contains, which may be null.
        authExtra = AuthExtraHolder.getInstance().getAuthExtra();
        ModuleApiManager.setAuthApi(new AuthApi(){
            @Override
            public Class<?> getLoginActivityClass() {
                // Reads the module's field on each call and falls back to LoginActivity when no
                // extra is set.
                if(authExtra == null) {
                    return super.getLoginActivityClass();
                }
                return authExtra.getLoginActivityClass();
            }
        });
    }

    @Override
    public void onServerConfigChanged() {
        AuthService.init();
        SsoService.init();
        DUserModel.setLoginUserFunc(new Method.Func<DUserModel>() {
            @Override
            public DUserModel invoke() {
                // Returns null when logged out, so LoginInfo is never read without a session.
                if(!ModuleApiManager.getAuthApi().isLogin())
                    return null;
                return ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            }
        });
    }

    @Override
    public void logout() {

    }
}
