/*
 * Decides whether an app is handled by a device app market instead of the normal install and
 * launch. checkInstall acts only on framework type 1 apps whose APK is not available, and only
 * when the compiled install type selects the market. In that case it returns true, so startApp
 * launches nothing itself.
 */
package bingo.link.appcontainer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.quaviro.app.installer.AppApkInstaller;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.utils.exception.ExceptionUtil;

/**
 * 其它安装方式
 */
public class AppInstallExtraType {
    /**
     * 检查安装
     *
     * @param context
     * @param appModel
     * @return true:已处理，false:未处理
     */
    public static boolean checkInstall(Context context, AppModel appModel) {
        if (appModel.getAppFrameworkType() != 1)
            return false;

        if (!new AppApkInstaller(AppContainerApi.toAppContainerModel(appModel)).isAvailable(context, null)) {
            //安装方式或调用方式特殊处理
            if (ATCompileUtil.ATApp.INSTALL_TYPE == ATCompileUtil.AppInstallType.ANRONG) {
                return installWithAnrongMarket(context, appModel);
            }
        }

        return false;
    }

    //通过市场打开应用详情；市场无法处理时打开已安装的市场应用，否则打开市场下载页
    protected static boolean installWithAnrongMarket(Context context, AppModel appModel) {
        try {
            // The package name sent to the market comes from getCorrelateAppCode, not from the app
            // code.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("anrongtec://openapi:8848/v1/appDetail?pkgName=" + appModel.getCorrelateAppCode()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pkgMgr = context.getPackageManager();
            // resolveActivity checks whether any activity accepts the market's detail URI before
            // starting it, since startActivity would otherwise throw ActivityNotFoundException.
            if (pkgMgr.resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
            } else {

                // getPackageInfo throws NameNotFoundException when the package is absent, so that
                // case is mapped to null here and the download page is opened.
                PackageInfo pkgInfo;
                try {
                    pkgInfo = pkgMgr.getPackageInfo("com.anrongtec.zcpt", 0);
                } catch (PackageManager.NameNotFoundException ex) {
                    pkgInfo = null;
                }
                if (pkgInfo != null) { //打开市场应用
                    ApkPackageUtil.startApkIntent(context, pkgInfo.packageName, null, null);
                } else { //打开市场下载页
                    Uri uri = Uri.parse("http://192.168.6.253");
                    Intent it = new Intent("android.intent.action.VIEW", uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }

            }
        } catch (Throwable e) {
            // Any failure, including a failed startActivity, is shown as a long toast with the
            // stack message.
            e.printStackTrace();
            BaseApplication.Instance.postToast(ExceptionUtil.getStackMessage(e), Toast.LENGTH_LONG);
        }
        // Returns true even after a failure, so the caller still treats the app as handled and
        // does not launch it.
        return true;
    }
}
