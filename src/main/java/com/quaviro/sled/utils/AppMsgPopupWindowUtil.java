/*
 * Offers, in a popup, to download an app or to open its market page, and starts apps through the
 * app module. startAppRemote looks up the AppModel for a code on a new thread, then posts back to
 * the UI thread to store it locally if needed and show the popup, with exist true only when the
 * lookup returned a model. In the popup, item 0 downloads the app and, after a successful
 * download, asks whether to start it; item 1 opens the app's detail page. When exist is false,
 * either item opens a second tip popup instead. goStartApp hands a launch straight to
 * startBingoTouchApp.
 */
package com.quaviro.sled.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonPopupWindow;

import java.util.HashMap;

public class AppMsgPopupWindowUtil {

    /**
     * 应用消息弹出提示框
     */
    public static void showAppMsgPopupWindow(final Context mContext, final View parent,
                                             final boolean exist, final AppModel model,
                                             final HashMap<String, String> params) {

        // The order of this array sets the indexes that itemClick gets: 0 means download now, 1
        // means go to the market.
        String[] items = new String[]{
                UITools.getLocaleTextResource(R.string.download_app_now),
                UITools.getLocaleTextResource(R.string.go_market_check)
        };

        CommonPopupWindow popupwindow = new CommonPopupWindow(mContext);

        // The listener gets either an item index or the id of a popup button, so the click handler
        // below has to tell the two apart.
        popupwindow.showPopupWindow(parent, UITools.getLocaleTextResource(R.string.reminder), true, UITools.getLocaleTextResource(R.string.not_install_app), items, true, false, UITools.getLocaleTextResource(R.string.cancel), "", new CommonPopupWindow.PopupWindowItemClickListener() {

            @Override
            public void itemClick(int postion) {
                // Button clicks arrive as view ids, not as indexes, so they return here without
                // any action.
                if (postion == R.id.left_btn || postion == R.id.right_btn) {
                    return;
                }
                if (postion == 0) {
                    //立即下载
                    if (exist) {
                        // In startAppRemote, exist is true only when the model is non-null, which
                        // model.getName() in the success dialog relies on.
                        ModuleApiManager.getAppApi().downloadApp(mContext, model, new IAppApi.DownloadListener() {

                            // Start and progress events are ignored; only the completion event
                            // leads to any UI.
                            @Override
                            public void downloadStart() {

                            }

                            @Override
                            public void downloadUpdate(int size) {

                            }

                            @Override
                            public void downloadComplete(boolean isSuccess,
                                                         boolean isRename, String fileName) {
                                // A failed download shows nothing; a successful one shows a dialog
                                // whose OK button starts the app.
                                if (isSuccess) {

                                    new AlertDialog.Builder(mContext)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    // Starts the app with the same params map that was
                                                    // given to showAppMsgPopupWindow.
                                                    ModuleApiManager.getAppApi().startApp(mContext, model, params);
                                                    arg0.dismiss();

                                                }
                                            })
                                            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.dismiss();
                                                }
                                            })
                                            .setTitle(R.string.reminder)
                                            .setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.install_complete_now_in), model.getName()))
                                            .create()
                                            .show();
                                }
                            }
                        });
                    } else {
                        // No app info is known, so the tip popup is shown instead of downloading.
                        showTipResult(mContext, parent);
                    }
                } else if (postion == 1) {
                    //前往应用市场
                    if (exist) {
                        ModuleApiManager.getAppApi().gotoAppDetail(mContext, model);
                    } else {
                        showTipResult(mContext, parent);
                    }
                }
            }
        });
    }

    /**
     * Shows the same title and message with null items and an empty listener, so clicks do nothing
     * beyond what CommonPopupWindow does on its own.
     */
    private static void showTipResult(Context mContext, View parent) {
        CommonPopupWindow popupwindow = new CommonPopupWindow(mContext);

        popupwindow.showPopupWindow(parent, UITools.getLocaleTextResource(R.string.reminder), true, UITools.getLocaleTextResource(R.string.not_install_app), null, true, false, UITools.getLocaleTextResource(R.string.cancel), "", new CommonPopupWindow.PopupWindowItemClickListener() {

            @Override
            public void itemClick(int postion) {
            }
        });
    }

    /**
     * The lookup runs on a new thread and all UI work is posted to uiHandler; any Throwable from
     * getAppModel is printed and then handled as if no app were found.
     */
    public static void startAppRemote(Context context, String appCode, String appUrl, HashMap<String, String> params) {
        new Thread() {
            @Override
            public void run() {

                AppModel fetchedModel = null;

                try {
                    fetchedModel = ModuleApiManager.getAppApi().getAppModel(context, appCode);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Copies the result into a final local so the anonymous Runnable can capture it.
                final AppModel appModel = fetchedModel;

                CMBaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no current activity there is no rootView to anchor the popup to, so
                        // nothing is shown.
                        if (CMBaseActivity.currentActivity == null) return;
                        if (appModel != null) { //有应用，弹出获取的信息

                            //如果本地应用没有，可以弹出信息，记录下来
                            AppModel model = AppModel.getByCode(appCode);
                            // Saves the fetched model only when no local record has this code, so
                            // an existing record is not replaced.
                            if (model == null) {
                                appModel.save();
                            }

                            // This runs after save, so the url override applies to the object
                            // passed to the popup; an empty or null appUrl keeps the fetched one.
                            if (!TextUtils.isEmpty(appUrl)) {
                                appModel.setAppUrl(appUrl);
                            }

                            showAppMsgPopupWindow(context, CMBaseActivity.currentActivity.rootView, true, appModel, params);
                        } else {//无应用，弹出提示信息
                            // appModel is null on this branch, and exist false keeps the popup
                            // from using it.
                            showAppMsgPopupWindow(context, CMBaseActivity.currentActivity.rootView, false, appModel, params);
                        }

                    }
                });

            }
        }.start();
    }

    public static void goStartApp(final Context context, final String eCode, final String appCode, HashMap<String, String> params) {
        // Passes a null appUrl to the five-argument overload.
        goStartApp(context, eCode, appCode, null, params);
    }

    public static void goStartApp(final Context context, final String eCode, final String appCode, final String appUrl, final HashMap<String, String> params) {
        ModuleApiManager.getAppApi().startBingoTouchApp(context, eCode, appCode, appUrl, params);
    }
}
