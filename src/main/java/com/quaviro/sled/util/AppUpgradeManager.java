/*
 * Runs the in-app update flow. getRemoteUpgradeInfo fetches and parses an XML descriptor and
 * caches it, and getLocalUpgradeInfo re-reads the cache. tryShowAlert prompts only when the
 * descriptor's version is newer, and upgrade downloads the APK on a background thread with a
 * progress notification, then hands it to the installer. The dialogs, the single notification
 * builder and the record counter are static and shared. Each call to cancel() bumps record, and
 * any download thread whose snapshot no longer matches stops. A forced upgrade offers no way out:
 * after a failed download, a cancel or a finished thread, the prompt is shown again.
 */
package com.quaviro.sled.util;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.BaseNotification;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.lanvevan.utils.OpenFileUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;

public class AppUpgradeManager {
    /**
     * Created once by initNotification and reused both for the 0% notification and for each
     * progress update.
     */
    protected static NotificationCompat.Builder mNotificationCompatBuilder;

    protected static NotificationManager nm;
    /**
     * All notify and cancel calls use this one ID, so each progress update replaces the same
     * entry.
     */
    protected static int NOTIFICATION_ID = 9968;
    protected static boolean isInited = false;

    /**
     * Guarded by nm being null, so the builder is set up only once. nm is also what makes cancel()
     * take effect.
     */
    protected static void initNotification() {
        if (nm == null) {
            nm = (NotificationManager) CMBaseApplication.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingintent = PendingIntent.getActivity(CMBaseApplication.Instance, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);

            mNotificationCompatBuilder = BaseNotification.newNotificationCompatBuilder();
            mNotificationCompatBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker(UITools.getLocaleTextResource(R.string._app_name) + UITools.getLocaleTextResource(R.string.update))
                    .setContentTitle(UITools.getLocaleTextResource(R.string._app_name))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingintent);
        }
    }


    public static void check() {
    }

    /**
     * These references are kept so hideAlertDialog can dismiss the previous prompt before another
     * one is shown, leaving at most one visible.
     */
    protected static AlertDialog lastUpgradeAlertDialog;
    protected static AlertDialog lastUpgradingAlertDialog;

    // Incremented by cancel(); a running download stops once its recorded value differs
    protected static int record = 0;

    /**
     * Prompts only when the installed versionCode is lower than the descriptor's version.
     */
    public static void tryShowAlert(UpgradeInfo upgradeInfo) {
        if (upgradeInfo.isNeedUpgrade()) {
            showAlert(upgradeInfo);
        }
    }

    /**
     * Shown only during a forced upgrade and cannot be dismissed. "Cancel update" bumps record
     * through cancel(), which stops the running download, and then shows the forced prompt again.
     * The other button exits the app.
     */
    protected static void showUpgradingAlert(final UpgradeInfo upgradeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CMBaseApplication.currentActivity)
                .setPositiveButton(UITools.getLocaleTextResource(R.string.cancel_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                        showAlert(upgradeInfo);
                    }
                })
                .setNegativeButton(UITools.getLocaleTextResource(R.string.close_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMBaseApplication.Instance.exit();
                    }
                })
                .setCancelable(false)
                .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                .setMessage(UITools.getLocaleTextResource(R.string.being_updated));
        hideAlertDialog();
        AlertDialog ad = builder.create();
        // TYPE_APPLICATION makes the dialog an ordinary window of the current activity.
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        ad.show();
        lastUpgradingAlertDialog = ad;
    }

    /**
     * Does nothing when there is no current activity. For a forced upgrade, a logged-in user is
     * logged out first, unless the current activity is an AccountAuthenticatorActivity. The dialog
     * then cannot be dismissed and offers only updating or closing the app. For an optional
     * upgrade, the dialog can be dismissed and "remind later" just closes it.
     */
    public static void showAlert(final UpgradeInfo upgradeInfo) {
        if (CMBaseApplication.currentActivity == null)
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(CMBaseApplication.currentActivity)
                .setTitle(R.string.about_check_version)
                .setMessage(R.string.check_new_version_update_now);

        if (upgradeInfo.isMustUpgrade()) {
            if (!(CMBaseApplication.currentActivity instanceof AccountAuthenticatorActivity)) {
                IAuthApi authApi = ModuleApiManager.getAuthApi();
                if (authApi.isLogin()) {
                    authApi.logout();
                    SharedPrefManager.getInstance(BaseApplication.Instance).setLoginAutoLogin("1");
                }
            }
            builder.setPositiveButton(UITools.getLocaleTextResource(R.string.update_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The blocking dialog goes up before the download starts, so a forced user
                    // cannot return to the app while it runs.
                    showUpgradingAlert(upgradeInfo);
                    upgrade(upgradeInfo);
                }
            }).setNegativeButton(UITools.getLocaleTextResource(R.string.close_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CMBaseApplication.Instance.exit();
                }
            }).setCancelable(false);

        } else {
            builder.setPositiveButton(UITools.getLocaleTextResource(R.string.update_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    upgrade(upgradeInfo);
                }
            }).setNegativeButton(UITools.getLocaleTextResource(R.string.remind_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(true);
        }

        // Building and showing are posted to the UI handler because showAlert is also called from
        // the download thread's finally block.
        CMBaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissing the earlier dialogs keeps repeated prompts, for example after each
                // failed forced download, from stacking up.
                hideAlertDialog();
                AlertDialog ad = builder.create();
                ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                ad.show();
                lastUpgradeAlertDialog = ad;
            }
        });

    }

    protected static void hideAlertDialog() {
        // Any failure while dismissing is only logged, so the new dialog is still shown.
        try {
            if (lastUpgradeAlertDialog != null && lastUpgradeAlertDialog.isShowing())
                lastUpgradeAlertDialog.dismiss();
            if (lastUpgradingAlertDialog != null && lastUpgradingAlertDialog.isShowing())
                lastUpgradingAlertDialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static void upgrade(final UpgradeInfo upgradeInfo) {
        // Bumping record first makes any earlier download thread stop at its next chunk, and it
        // also clears the old notification.
        cancel();
        initNotification();

        mNotificationCompatBuilder.setContentText(UITools.getLocaleTextResource(R.string.start_download));
        mNotificationCompatBuilder.setProgress(100, 0, false);
        Notification notification = mNotificationCompatBuilder.build();
        // FLAG_ONLY_ALERT_ONCE lets later notify calls with the same ID update the entry without
        // sounding again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        nm.notify(NOTIFICATION_ID, notification);

        final String downloadUrl = HttpRequestClient.packUrl(ATCompileUtil.APP_UPGRADE, upgradeInfo.url);
        new Thread() {
            // This is a snapshot of record taken when the thread is built. A later cancel()
            // changes record, and the loop and the install step compare against this snapshot.
            int curRecord = record;

            public void run() {
                try {
                    OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
                    Request.Builder reqBuilder = new Request.Builder().url(downloadUrl);
                    Response response;

                    response = httpClient.newCall(reqBuilder.build()).execute();
                    if (!response.isSuccessful()) {
                        // For a non-success status, the response body becomes the exception
                        // message, and the catch block shows the failure toast.
                        throw new Exception(response.body().string());
                    }
                    long length = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    if (is != null) {
                        File rootFile = new File(Environment.getExternalStorageDirectory(), "/download");
                        if (!rootFile.exists()
                                && !rootFile.isDirectory())
                            rootFile.mkdir();
                        // The file name is the last path segment of the URL, so ".../app-2.apk" is
                        // saved as download/app-2.apk. Any older file with that name is deleted
                        // first.
                        File tempFile = new File(Environment.getExternalStorageDirectory(),
                                "/download/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
                        if (tempFile.exists())
                            tempFile.delete();

                        tempFile.createNewFile();

                        BufferedInputStream bis = new BufferedInputStream(is);
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        int read;
                        long count = 0;
                        int precent = 0;
                        // Each read moves up to 1 MiB.
                        byte[] buffer = new byte[1024 * 1024];
                        while ((read = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, read);
                            // The chunk is written before this check, so a cancelled download can
                            // leave a partial file. That file is never installed, because
                            // installation needs record to be unchanged.
                            if (curRecord != record)
                                break;
                            count += read;
                            // For example, 5 MiB received out of a content length of 20 MiB gives
                            // 25.
                            precent = (int) (((double) count / length) * 100);
                            // A notification update is posted only when the whole-number percent
                            // changes. The Runnable reads the download_precent field when it runs,
                            // not the value at posting time.
                            if (precent != download_precent) {
                                download_precent = precent;
                                CMBaseApplication.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNotificationCompatBuilder.setContentText(UITools.getLocaleTextResource(R.string.have_download) + download_precent + "%");
                                        mNotificationCompatBuilder.setProgress(100, download_precent, false);
                                        Notification notification = mNotificationCompatBuilder.build();
                                        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                                        nm.notify(NOTIFICATION_ID, notification);
                                    }
                                });
                            }
                        }
                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                        is.close();
                        bis.close();
                        // Installation happens only if no cancel() ran during the download. The
                        // progress notification is removed before the installer is started.
                        if (curRecord == record) {
                            nm.cancel(NOTIFICATION_ID);
                            instanll(tempFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is logged and reported to the user with a long toast; the
                    // download is not retried here.
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.download_update_file_fail), Toast.LENGTH_LONG);
                } finally {
                    // This always runs after success, failure or cancel: it bumps record and
                    // clears the notification. A forced upgrade then shows the prompt again, so an
                    // older version cannot simply carry on.
                    cancel();
                    if (upgradeInfo.isMustUpgrade())
                        showAlert(upgradeInfo);
                }
            }

            // The last percent posted by this thread. It is a field of the anonymous thread, so
            // each download starts again from 0.
            int download_precent = 0;
        }.start();

    }

    protected static void instanll(File file) {
        OpenFileUtil.installApk(CMBaseApplication.Instance, file.getAbsolutePath(), "fileprovider");
    }

    /**
     * This has no effect until initNotification has set nm. Before any upgrade has started, it
     * neither bumps record nor touches a notification.
     */
    protected static void cancel() {
        if (nm != null) {
            ++record;
            nm.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Holds the last remote descriptor that parsed successfully, under the key "xml". Initialising
     * it requires CMBaseApplication.Instance when the class loads.
     */
    protected static SharedPreferences SP = CMBaseApplication.Instance.getSharedPreferences("AppUpgradeManager", Context.MODE_PRIVATE);

    /**
     * Returns null when nothing is cached or when the cached text fails to parse.
     */
    public static UpgradeInfo getLocalUpgradeInfo() {
        try {
            String xml = SP.getString("xml", null);
            if (TextUtils.isEmpty(xml))
                return null;
            return parseUpgradeInfo(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks on a synchronous network call, so it must run off the UI thread. The body is read
     * before the status check so that error text can become the exception message. The cache is
     * written only after parsing succeeds, so a bad response never replaces a good cached copy.
     * Any failure returns null.
     */
    public static UpgradeInfo getRemoteUpgradeInfo() {
        try {
            Request.Builder reqBuilder = new Request.Builder().url(ATCompileUtil.UPDATE_XML);
            Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build()).execute();
            String responseText = response.body().string();
            if (!response.isSuccessful()) {
                throw new Exception(responseText);
            }

            UpgradeInfo upgradeInfo = parseUpgradeInfo(responseText);
            SP.edit().putString("xml", responseText).commit();
            return upgradeInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a DOM from the XML text and reads version, minVersion and url by XPath. The entity
     * and DTD features are switched off one by one, and a parser that rejects one is logged and
     * used anyway.
     */
    public static UpgradeInfo parseUpgradeInfo(String xml) throws Exception {
        InputStream is = new ByteArrayInputStream(xml.getBytes());
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        // Do not resolve external entities or DTDs where the parser supports it
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(is);


        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        // XPath string evaluation gives "" for a missing element, so an absent minVersion becomes
        // 0 through the empty check below. An absent version instead reaches Integer.parseInt as
        // "", which throws and rejects the whole descriptor.
        String minVersionString = getXPathString(xpath, "//minVersion", doc, "0");
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.version = Integer.parseInt(getXPathString(xpath, "//version", doc, "0"));
        if (TextUtils.isEmpty(minVersionString)) {
            upgradeInfo.minVersion = 0;
        } else {
            upgradeInfo.minVersion = Integer.parseInt(minVersionString);
        }
        // The url element is required, and an empty value fails the parse.
        upgradeInfo.url = getXPathString(xpath, "//url", doc, null);
        if (TextUtils.isEmpty(upgradeInfo.url))
            throw new Exception("upgradeInfo.url" + " is null");
        return upgradeInfo;
    }

    /**
     * The default is returned only when evaluation throws, not when the node is missing. Each
     * result is printed to standard output.
     */
    static String getXPathString(XPath xpath, String expression, Object item, String defaultValue) throws XPathExpressionException {
        try {
            String val = (String) xpath.evaluate(expression, item, XPathConstants.STRING);
            System.out.println(expression + ":" + val);
            return val;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Holds the parsed descriptor. equals compares all three fields, and url is compared with
     * null-safe TextUtils.equals.
     */
    public static class UpgradeInfo {
        public int version;
        public int minVersion;
        public String url;

        public boolean equals(Object o) {
            if (o == null || !(o instanceof UpgradeInfo))
                return false;

            UpgradeInfo upgradeInfo = (UpgradeInfo) o;
            return version == upgradeInfo.version
                    && minVersion == upgradeInfo.minVersion
                    && TextUtils.equals(url, upgradeInfo.url);
        }

        /**
         * With versionCode 40 and version 42, an upgrade is offered. It is forced only if
         * minVersion is above 40, such as 41, so a minVersion of 0 never forces one.
         */
        public boolean isNeedUpgrade() {
            return AppGlobal.versionCode < version;
        }

        public boolean isMustUpgrade() {
            return AppGlobal.versionCode < minVersion;
        }
    }
}
