/*
 * Launches another installed Android app from a Cordova call, using an intent action and a
 * package, and first downloads or updates that app when needed. execute dispatches each JavaScript
 * action by reflection to the method of the same name, such as startPlugin. startPlugin checks the
 * parameters and either launches at once or fetches the app model remotely on an I/O thread.
 * needUpdateOrDownload then offers a download or update in a dialog, shows progress and launches
 * through startApkPlugin. A result from the launched screen comes back through onActivityResult.
 * The fields hold the latest request, which asynchronous callbacks compare against, and open
 * dialogs block new requests.
 */
package bingo.LinkApkPlugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.common.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every error reply is a JSONObject with "msg" and "errorCode". The codes follow from the branches
 * below: 0 for bad parameters, 1 when no activity handles the action, 2 when there is no network,
 * 3 for a lookup timeout, 4 when the plugin is not found, 5 and 6 for user cancels, 7 for a failed
 * download, -1 for other failures and -2 when the launched screen is cancelled.
 */
public class LinkApkPlugin extends CordovaPlugin {
    /**
     * Handle of the running remote app-model lookup. It is disposed before a new lookup starts and
     * in onDestroy.
     */
    protected Disposable mSubscription;
    /**
     * The download/update prompt and the progress dialog. While either is showing, startPlugin
     * ignores new requests.
     */
    protected CommonDialog2 mCommonDialog2;
    protected ProgressDialog mProgressDialog;
    /**
     * The request code that startApkPlugin passes to startActivityForResult; onActivityResult only
     * handles results with this code.
     */
    protected int REQUEST_CODE = 1;
    /**
     * Callback of the most recent startPlugin call. It is replaced on each call, so replies from
     * earlier flows that are still running go to the newest callback.
     */
    protected CallbackContext callbackContext;
    /**
     * Action and code of the most recent request. Async callbacks compare the values they captured
     * with these to tell whether their request is still current.
     */
    protected String mPluginAction;
    protected String mPluginCode;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The Activity is taken before dispatch so the toast in the error path can use it.
        final Activity activity = cordova.getActivity();
        try {
            // Dispatch the action to the method of the same name taking (JSONArray, CallbackContext)
            Reflector.tryGet(this, action + "({0},{1})", new Object[]{args, callbackContext}, new Class<?>[]{JSONArray.class, CallbackContext.class});
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Throwable t = e.getTargetException();
            Toast.makeText(activity, t.getMessage(), Toast.LENGTH_SHORT).show();
            callbackContext.error(wrapException(t));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JSONObject msg = new JSONObject();
                msg.put("msg", wrapException(e));
                msg.put("errorCode", -1);
                callbackContext.error(msg);
            } catch (Exception je) {
                e.printStackTrace();
            }
        }

        // Returning true in every case keeps Cordova from reporting an invalid action; errors are
        // reported only through callbackContext.
        return true;
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null && !mSubscription.isDisposed())
            mSubscription.dispose();
        super.onDestroy();
    }

    protected void startPlugin(JSONArray args, CallbackContext callbackContext) throws Exception {
        // A request that arrives while a dialog is open returns without sending anything to its
        // callback.
        if ((mProgressDialog != null && mProgressDialog.isShowing())
                || (mCommonDialog2 != null && mCommonDialog2.isShowing())) {
            return;
        }

        this.callbackContext = callbackContext;
        // JSONArray.get throws when index 0 is absent, so an empty array ends in an exception
        // instead of the else branch.
        if (args != null && args.get(0) != null) {
            final JSONObject jsonParams = args.getJSONObject(0);
            final String pluginCode = jsonParams.optString("pluginCode");
            final String pluginAction = jsonParams.optString("pluginAction");
            mPluginCode = pluginCode;
            mPluginAction = pluginAction;
            // optString returns "" for a missing key, so a missing pluginCode or pluginAction is
            // caught here and answered with errorCode 0.
            if (TextUtils.isEmpty(mPluginAction) || TextUtils.isEmpty(mPluginCode)) {
                JSONObject msg = new JSONObject();
                msg.put("errorCode", 0);
                msg.put("msg", "params error:" + "pluginCode" + pluginCode + "\tpluginAction:" + pluginAction);
                callbackContext.error(msg);
                return;
            }
            final JSONObject pluginParams = jsonParams.optJSONObject("pluginParams");
            final boolean startActivityForResult = jsonParams.optBoolean("startActivityForResult");
            final HashMap<String, String> hashMap = LinkApkUtil.getHashMap(pluginParams);

            boolean isExist = ModuleApiManager.getAppApi().isExistsApp(cordova.getActivity(), pluginCode);
            AppModel appModel = AppModel.getByCode(pluginCode);

            // Fast path: the app is installed, a local model exists and the version checker
            // reports nothing newer, so the app is launched without any network access.
            if (isExist && appModel != null && !AppVersionChecker.getInstance().checkHasNews(appModel)) {
                startApkPlugin(pluginCode, pluginAction, startActivityForResult, hashMap);
                return;
            }
            if (isExist && appModel != null && !AppVersionChecker.getInstance().checkHasNews(appModel)) {
                startApkPlugin(pluginCode, pluginAction, startActivityForResult, hashMap);
                return;
            } else {
                // This point is reached when the app is not installed, has no local model or has a
                // newer version. A fresh model is then needed from the server, so the network is
                // checked first and errorCode 2 is sent when it is down.
                if (!NetworkUtil.checkNetwork(cordova.getActivity())) {
                    JSONObject msg = new JSONObject();
                    msg.put("msg", "Network unavailable");
                    msg.put("errorCode", 2);
                    callbackContext.error(msg);
                    return;
                }
                // Only one lookup is kept outstanding; a previous one is disposed so its result is
                // never delivered.
                if (mSubscription != null && !mSubscription.isDisposed())
                    mSubscription.dispose();
                // Runs getRemoteAppModel on an I/O thread and delivers the outcome on the main
                // thread. Failures are turned into a GetAppModelResult instead of an error signal,
                // which is why onError does nothing. A null model becomes errorCode 4, a
                // SocketTimeoutException errorCode 3, and anything else errorCode -1 with the
                // exception message.
                Observable.create(new ObservableOnSubscribe<GetAppModelResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<GetAppModelResult> e) throws Exception {
                        GetAppModelResult getAppModelResult = new GetAppModelResult();
                        try {
                            AppModel appModel = ModuleApiManager.getAppApi().getRemoteAppModel(cordova.getActivity(), mPluginCode, null);
                            getAppModelResult.isSuccess = true;
                            getAppModelResult.appModel = appModel;
                            if (appModel == null) {
                                getAppModelResult.isSuccess = false;
                                getAppModelResult.errorCode = 4;
                                getAppModelResult.errorMsg = "plugin not found";
                            }
                            e.onNext(getAppModelResult);
                        } catch (Throwable t) {
                            try {
                                t.printStackTrace();
                                getAppModelResult.isSuccess = false;
                                if (t instanceof SocketTimeoutException) {
                                    getAppModelResult.errorCode = 3;
                                    getAppModelResult.errorMsg = "SocketTimeoutException";
                                } else {
                                    getAppModelResult.errorCode = -1;
                                    getAppModelResult.errorMsg = t.getMessage();
                                }
                                e.onNext(getAppModelResult);
                            } finally {
                                e.onComplete();
                            }
                            return;
                        }
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GetAppModelResult>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The disposable is stored so that a later request or onDestroy
                                // can cancel this lookup.
                                mSubscription = d;
                            }

                            @Override
                            public void onNext(GetAppModelResult getAppModelResult) {
                                // The result is dropped only when both the stored action and the
                                // stored code differ from the ones this request captured. If just
                                // one of them differs, the result is still handled.
                                if (mPluginAction != null && !mPluginAction.equals(pluginAction) && mPluginCode != null && !mPluginCode.equals(pluginCode))
                                    return;

                                final AppModel appModel = getAppModelResult.appModel;
                                // A successful lookup goes on to the install/version decision; a
                                // failed one is reported with the code and message from the
                                // result.
                                if (getAppModelResult.isSuccess && appModel != null) {
                                    needUpdateOrDownload(appModel, pluginCode, pluginAction, startActivityForResult, hashMap);
                                    return;
                                }

                                try {
                                    JSONObject msg = new JSONObject();
                                    msg.put("msg", getAppModelResult.errorMsg);
                                    msg.put("errorCode", getAppModelResult.errorCode);
                                    callbackContext.error(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } else {
            JSONObject msg = new JSONObject();
            msg.put("errorCode", 0);
            msg.put("msg", "params error:" + args.toString());
            callbackContext.error(msg);
            return;
        }
    }

    /**
     * Decides whether the app, checked against the freshly fetched model, can be launched directly
     * or needs a download or update. In the latter case it shows the prompt and, on confirmation,
     * drives the download through checkAppVersion.
     */
    private void needUpdateOrDownload(final AppModel appModel, final String pluginCode, final String pluginAction, final boolean startActivityForResult, final HashMap<String, String> hashMap) {
        if (ModuleApiManager.getAppApi().isExistsApp(cordova.getActivity(), appModel) && !AppVersionChecker.getInstance().checkHasNews(appModel)) {
            // The fetched model is saved before launching; startApkPlugin reads the target package
            // through AppModel.getByCode.
            appModel.save();
            startApkPlugin(pluginCode, pluginAction, startActivityForResult, hashMap);
            return;
        }

        final String tips;
        final Method.Action cancelAction;
        String okText;
        String cancelText;

        String fileSize = FileUtil.getFileSize(appModel.getSize(), "M", "K", "B");
        // There are two prompt variants. For an installed but outdated app, the negative "open"
        // button launches the current version. For an app that is not installed, the negative
        // "cancel" button replies with errorCode 5.
        if (ModuleApiManager.getAppApi().isExistsApp(cordova.getActivity(), pluginCode)) {
            tips = StringUtil.format(UITools.getLocaleTextResource(R.string.check_new_version), fileSize);
            okText = UITools.getLocaleTextResource(R.string.update);
            cancelText = UITools.getLocaleTextResource(R.string.open);
            cancelAction = new Method.Action() {
                @Override
                public void invoke() {
                    startApkPlugin(pluginCode, pluginAction, startActivityForResult, hashMap);
                }
            };
        } else {
            tips = StringUtil.format(UITools.getLocaleTextResource(R.string.ensure_download_app), fileSize);
            okText = UITools.getLocaleTextResource(R.string.ok);
            cancelText = UITools.getLocaleTextResource(R.string.cancel);
            cancelAction = new Method.Action() {
                @Override
                public void invoke() {
                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("msg", "user cancelled download");
                        msg.put("errorCode", 5);
                        callbackContext.error(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        // The progress bar runs from 0 to 100, and the empty number format hides the numeric
        // count. The dialog cannot be dismissed by back or outside touch; its only button hides
        // it, and the download listener keeps running afterwards.
        final ProgressDialog progressDialog = new ProgressDialog(cordova.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(UITools.getLocaleTextResource(R.string.downloading_please_wait));
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressNumberFormat("");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, UITools.getLocaleTextResource(R.string.download_in_the_background), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.dismiss();
            }
        });

        mCommonDialog2 = new CommonDialog2.Builder(cordova.getActivity())
                .setMessage(tips)
                .setCancelable(false)
                .setPositiveButton(okText)
                .setNegativeButton(cancelText)
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, View view, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The progress dialog is stored in mProgressDialog so that
                            // startPlugin's busy check rejects new requests while it is visible.
                            progressDialog.show();
                            mProgressDialog = progressDialog;

                            // checkAppVersion receives a progress listener, an action that
                            // launches the app and an action that reports errorCode 6. Each of
                            // these acts only if this request is still the current one.
                            ModuleApiManager.getAppApi().checkAppVersion(appModel, new IAppApi.DownloadListener() {
                                @Override
                                public void downloadStart() {
                                }

                                @Override
                                public void downloadUpdate(int progress) {
                                    progressDialog.setProgress(progress);
                                }

                                @Override
                                public void downloadComplete(boolean isSuccess, boolean isCancel, String errorMsg) {
                                    progressDialog.dismiss();
                                    // A failed download is reported with errorCode 7, using the
                                    // returned message or "download error" when it is empty.
                                    if (!isSuccess) {
                                        if (mPluginAction != null && mPluginAction.equals(pluginAction) && mPluginCode != null && mPluginCode.equals(pluginCode)) {
                                            try {
                                                JSONObject msg = new JSONObject();
                                                msg.put("msg", !TextUtils.isEmpty(errorMsg) ? errorMsg : "download error");
                                                msg.put("errorCode", 7);
                                                callbackContext.error(msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (isSuccess && "already_installed".equals(errorMsg)) {
                                        if (mPluginAction != null && mPluginAction.equals(pluginAction) && mPluginCode != null && mPluginCode.equals(pluginCode))
                                            startApkPlugin(pluginCode, pluginAction, startActivityForResult, hashMap);
                                    }
                                }
                            }, new Method.Action() {
                                @Override
                                public void invoke() {
                                    if (mPluginAction != null && mPluginAction.equals(pluginAction) && mPluginCode != null && mPluginCode.equals(pluginCode))
                                        startApkPlugin(pluginCode, pluginAction, startActivityForResult, hashMap);
                                }
                            }, new Method.Action() {
                                @Override
                                public void invoke() {
                                    if (mPluginAction != null && mPluginAction.equals(pluginAction) && mPluginCode != null && mPluginCode.equals(pluginCode)) {
                                        try {
                                            JSONObject msg = new JSONObject();
                                            msg.put("msg", "user cancelled install");
                                            msg.put("errorCode", 6);
                                            callbackContext.error(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            cancelAction.invoke();
                        }
                    }
                })
                .create();

        // The dialog stays referenced in mCommonDialog2, so its isShowing state is what the busy
        // check in startPlugin sees.
        mCommonDialog2.show();
    }

    /**
     * Builds an explicit intent from the action and the package of the model's correlate app code,
     * and adds the parameter map and the stored access and refresh tokens as extras. When the
     * caller asks for a result, the launch goes through startActivityForResult. Otherwise this
     * file never sends a success reply.
     */
    private void startApkPlugin(String pluginCode, final String pluginAction, final boolean startActivityForResult, HashMap<String, String> hashMap) {
        // If the activity is gone, the method returns without launching or replying.
        if (cordova.getActivity() == null || cordova.getActivity().isDestroyed())
            return;

        try {
            Intent intent = new Intent();
            intent.setAction(pluginAction);
            intent.setPackage(AppModel.getByCode(pluginCode).getCorrelateAppCode());
            if (hashMap != null)
                intent.putExtra("param", hashMap);
            intent.putExtra("accessToken", SharedPrefManager.getInstance(cordova.getActivity()).getAccessToken().token);
            intent.putExtra("refreshToken", SharedPrefManager.getInstance(cordova.getActivity()).getRefreshToken().token);
            if (startActivityForResult) {
                // Registering this plugin as the result callback makes Cordova route the launched
                // screen's result to onActivityResult.
                cordova.setActivityResultCallback(this);
                cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);
            } else {
                cordova.getActivity().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("errorCode", 1);
                msg.put("msg", "action:" + pluginAction + " not found");
                callbackContext.error(msg);
            } catch (Exception je) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogPrint.debug("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogPrint.debug("");
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for REQUEST_CODE are handled. RESULT_OK turns the serializable "result" map
        // into the success JSON; any other result code replies with errorCode -2 and "canceled".
        if (REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("result");
                callbackContext.success(new JSONObject(map));
            } else {
                if (callbackContext != null) {
                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("errorCode", -2);
                        msg.put("msg", "canceled");
                        callbackContext.error(msg);
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the class name plus ":" and the message. An IllegalStateException with message "x"
     * gives "java.lang.IllegalStateException:x"; with a null message only the class name is
     * returned.
     */
    protected String wrapException(Throwable e) {
        String msg = e.getClass().getName();
        if (e.getMessage() != null) {
            msg += ":" + e.getMessage();
        }

        return msg;
    }
}
