/*
 * Installs, updates and displays one app once the built-in plugins are ready. onCreateWhenReady
 * either loads the installed model from local storage or calls download, which installs the app
 * and its dependent plugins on an I/O thread and posts progress to the main thread. Both paths
 * meet in onReady. There, cached remote info may start an update, show a prompt or defer display;
 * otherwise the app opens as an APK or renders as an engine fragment. Background work lives in one
 * CompositeDisposable that onDestroy clears.
 */
package com.quaviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.appcontainer.R;
import com.quaviro.db.PluginModel;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.utils.activity.IBackPressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import rx.extensions.RxHelper;

/**
 * 应用容器
 */
public class AppFragment extends EnsureBuiltinPluginFragment implements IBackPressListener {

    //应用code
    protected String appCode;
    //入口地址
    protected String entryPoint;
    //启动参数
    protected Map<String, Object> params;

    //loading
    protected View progressLayout;
    protected GifImageView gifLoadingView;
    protected ProgressBar progressBar;
    protected TextView progressText;
    protected View silentInstallationLayout;
    //error
    protected View errorLayout;
    protected TextView errorDescriptionView;
    protected View retryView;

    //应用模型
    protected IAppModel appModel;
    //入口fragment
    protected Fragment entryFragment;

    /**
     * Holds the download and update-check subscriptions so they can be cancelled together when the
     * fragment is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Must be called before the fragment is attached; AppActivity does this before its fragment
     * transaction.
     */
    public void init(String appCode, String entryPoint, Map<String, Object> params) {
        this.appCode = appCode;
        this.entryPoint = entryPoint;
        this.params = params;
    }

    @Override
    protected void onCreateWhenReady(Bundle savedInstanceState) {
        super.onCreateWhenReady(savedInstanceState);

        View contentLayout = getLayoutInflater().inflate(R.layout.app_fragment, null);
        setContentView(contentLayout);

        // Without a code the host activity is finished, and the early return skips view binding,
        // so no other method here runs.
        if (TextUtils.isEmpty(appCode)) {
            Toast.makeText(getContext(), "parameter 'code' require!", Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        progressLayout = contentLayout.findViewById(R.id.progress_layout);
        gifLoadingView = (GifImageView) contentLayout.findViewById(R.id.gif_loading_view);
        progressBar = (ProgressBar) contentLayout.findViewById(R.id.progress_bar);
        progressText = (TextView) contentLayout.findViewById(R.id.progress_text);
        silentInstallationLayout = contentLayout.findViewById(R.id.silent_installation_layout);

        errorLayout = contentLayout.findViewById(R.id.error_layout);
        errorDescriptionView = (TextView) contentLayout.findViewById(R.id.error_description_view);
        retryView = contentLayout.findViewById(R.id.retry_view);

        //已安装
        if (AppInstaller.getInstance().isInstalled(getContext(), appCode, entryPoint)) {
            // The installed path reads the model from the local store, which download keeps
            // current through save.
            appModel = AppDataHandler.getAppDataHandlerImpl().getByCode(appCode);
            onReady();
            //未安装
        } else {
            download();
        }
    }

    /**
     * 下载应用
     */
    protected void download() {
        // The silent-installation notice shows by default until the fetched model's flag decides
        // otherwise.
        silentInstallationLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);
        // Clearing the retry listener means taps during a running download cannot start a second
        // one.
        retryView.setOnClickListener(null);

        showProgressLayout();
        progressBar.setProgress(0);
        progressText.setText("正在获取应用信息");

        //获取应用信息开始安装
        disposables.add(Observable.create(new ObservableOnSubscribe<IAppModel>() {
            @Override
            public void subscribe(ObservableEmitter<IAppModel> emitter) throws Exception {
                try {
                    // These blocking network and install calls run on the I/O scheduler chosen by
                    // subscribeOn below.
                    AppDataServiceApi service = AppDataServiceApi.getInstance();
                    IAppModel appModel = service.getAppInfo(appCode);

                    // A missing model becomes an exception, so it reaches the error callback with
                    // a message.
                    if (appModel == null) {
                        throw new Exception("获取不到该应用信息");
                    }

                    // Views may only be touched on the main thread, so this update is posted there
                    // from the I/O thread.
                    MainThreadUtil.runOnMainThread(() -> silentInstallationLayout.setVisibility(appModel.isSilentInstallation() ? View.VISIBLE : View.INVISIBLE));

                    //app未下载
                    if (!AppInstaller.getInstance().isInstalled(getContext(), appModel, entryPoint)) {
                        // runSync blocks this worker until installation ends, while each progress
                        // event is mirrored to the bar and the text.
                        RxHelper.runSync(AppInstaller.getInstance().install(getContext(), appModel), progress -> MainThreadUtil.runOnMainThread(() -> {
                            progressBar.setProgress(progress.getPercent());
                            progressText.setText(progress.getMessage());
                        }));
                        // Installation counts as successful only if isInstalled now reports true;
                        // otherwise the flow fails with an error.
                        if (!AppInstaller.getInstance().isInstalled(getContext(), appModel, entryPoint)) {
                            throw new Exception("应用安装失败");
                        }
                    }
                    //将应用数据存本地
                    AppDataHandler.getAppDataHandlerImpl().save(appModel);

                    //安装应用依赖的插件
                    for (PluginModel pluginModel : appModel.getDependentPluginsArray()) {
                        // An already available plugin only gets a local record if none exists for
                        // its code. Any other plugin is installed, saved, and then checked again;
                        // it fails the flow if it is still unavailable.
                        if (PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null)) {
                            if (!PluginModel.isExists(pluginModel.getCode())) {
                                pluginModel.save();
                            }
                            //插件未下载或已过期
                        } else {
                            RxHelper.runSync(PluginInstaller.getInstance().install(getContext(), pluginModel), progress -> MainThreadUtil.runOnMainThread(() -> {
                                progressBar.setProgress(progress.getPercent());
                                progressText.setText(progress.getMessage());
                            }));
                            // The record is saved before the availability check, so a failed
                            // install still leaves a plugin row behind.
                            pluginModel.save();
                            if (!PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null)) {
                                throw new Exception("插件安装失败");
                            }
                        }
                    }

                    emitter.onNext(appModel);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Every failure above, including the thrown Exceptions, ends up in the error
                    // callback below.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appModel -> {
                            // The field is set on the main thread before onReady, which reads
                            // appModel.
                            this.appModel = appModel;
                            hideProgressLayout();
                            onReady();
                        },
                        e -> {
                            e.printStackTrace();
                            hideProgressLayout();
                            errorLayout.setVisibility(View.VISIBLE);
                            errorDescriptionView.setText("应用安装失败：" + e.getMessage());
                            // Retry reruns the whole download from the start.
                            retryView.setOnClickListener((v) -> download());
                        }));
    }

    /**
     * Shows the loading layout and starts its GIF animation; hideProgressLayout does the reverse.
     */
    protected void showProgressLayout() {
        progressLayout.setVisibility(View.VISIBLE);
        ((GifDrawable) gifLoadingView.getDrawable()).start();
    }

    protected void hideProgressLayout() {
        progressLayout.setVisibility(View.INVISIBLE);
        ((GifDrawable) gifLoadingView.getDrawable()).stop();
    }

    /**
     * Any non-null update info means checkForUpdateWithCache has already started a download or
     * shown a prompt. Display then waits for download success, which calls onReady again, or for
     * onUpdateCancel. With no update, the app opens at once and fresh info is fetched in the
     * background.
     */
    protected void onReady() {
        hideProgressLayout();
        errorLayout.setVisibility(View.INVISIBLE);
        final UpdateInfo updateInfo = checkForUpdateWithCache();
        //有更新，渲染移动到下载完成回调里
        if (updateInfo == null) {
            // Apk apps launch as a separate activity instead of rendering inside this fragment.
            if (appModel.getType() == IAppModel.AppType.apk.value) {
                startApk();
            } else {
                render();
            }

            //获取最新应用信息，有更新时提示更新
            checkForUpdate();
        }
    }

    /**
     * Result of an update check. isForce and isSilentInstallation stay false unless the versions
     * differ.
     */
    class UpdateInfo {
        boolean isForce;
        boolean isSilentInstallation;
        String updateTip;
    }

    /**
     * 通过缓存检查更新
     */
    protected UpdateInfo checkForUpdateWithCache() {
        // With no cached remote record there is nothing to compare, so the app proceeds as up to
        // date.
        IAppModel cacheModel = PullAppCacheService.getInstance().getCacheApp(appModel.getCode());
        if (cacheModel == null) {
            return null;
        }

        UpdateInfo updateInfo = null;

        // With equal versions, the first unavailable plugin yields a plain update tip and stops
        // the scan. Available plugins that lack a local record get one.
        if (appModel.getVersionNumber() == cacheModel.getVersionNumber()) {
            for (PluginModel pluginModel : appModel.getDependentPluginsArray()) {
                //应用下载时没有安装可用的插件
                if (!PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null)) {
                    updateInfo = new UpdateInfo();
                    updateInfo.updateTip = "检测到应用依赖的插件需要更新";
                    break;
                } else {
                    if (!PluginModel.isExists(pluginModel.getCode())) {
                        pluginModel.save();
                    }
                }
            }
        } else {
            String updateTip;

            // A known size is added to the prompt in G/M/K/B units; a size of zero or less gives
            // the message without a size.
            if (cacheModel.getSize() > 0) {
                String fileSizeString = FileUtil.getFileSize(cacheModel.getSize(), "G", "M", "K", "B");
                updateTip = getResources().getString(R.string.has_new_version_are_you_sure_update_with_size, fileSizeString);
            } else {
                updateTip = getResources().getString(R.string.has_new_version_are_you_sure_update);
            }

            updateInfo = new UpdateInfo();
            updateInfo.updateTip = updateTip;
            // The update is forced when the local version is below the cached minimum. For
            // example, local 3 with minimum 4 is forced, while local 4 with minimum 4 is not. Any
            // version difference, higher or lower, counts as an update.
            updateInfo.isForce = appModel.getVersionNumber() < cacheModel.getMinVersionNumber();
            updateInfo.isSilentInstallation = cacheModel.isSilentInstallation();
        }

        if (updateInfo != null) {

            // Silent updates, and forced updates on Wi-Fi, download without asking; every other
            // update shows a dialog whose positive button downloads.
            if (updateInfo.isSilentInstallation || (updateInfo.isForce && NetworkUtil.getNetworkState(getContext()) == NetworkUtil.NetworkState.WIFI)) {
                download();
            } else {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext())
                        .title("升级提示")
                        .content(updateInfo.updateTip)
                        .positiveText("确定")
                        .onPositive((dialog, which) -> download());

                // A forced update has a dialog that cannot be dismissed, and declining closes the
                // activity. An optional update can be dismissed, and declining opens the current
                // version.
                if (Boolean.TRUE.equals(updateInfo.isForce)) {
                    dialogBuilder.cancelable(false)
                            .negativeText("关闭")
                            .onNegative((dialog, which) -> getActivity().finish());
                } else {
                    dialogBuilder.cancelable(true)
                            .negativeText("取消")
                            .onNegative((dialog, which) -> onUpdateCancel());
                }
                dialogBuilder.build()
                        .show();
            }
        }

        return updateInfo;
    }

    protected void onUpdateCancel() {
        // A non-null entryFragment means the app is already showing, for example when the prompt
        // came from the background check, so nothing is opened again.
        if (entryFragment != null) {
            return;
        }
        if (appModel.getType() == IAppModel.AppType.apk.value) {
            startApk();
        } else {
            render();
        }
    }

    /**
     * Fetches app info on the I/O scheduler and, on completion, reruns checkForUpdateWithCache on
     * the main thread. Failures are only printed. The returned info is ignored, so any download or
     * prompt happens only as a side effect.
     */
    protected void checkForUpdate() {
        //获取最新应用信息后通过缓存检查更新
        disposables.add(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    AppDataServiceApi service = AppDataServiceApi.getInstance();
                    IAppModel tmpApp = service.getAppInfo(appCode);

                    if (tmpApp == null) {
                        throw new Exception("获取不到该应用信息");
                    }

                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace,
                        () -> checkForUpdateWithCache()));
    }

    protected void startApk() {
        try {
            Intent intent = ApkPackageUtil.startApkIntent(getContext(), appModel.getNativeCode(), entryPoint, params);
            // The external app is started with request code 0.
            startActivityForResult(intent, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "打开应用失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The host activity finishes whether or not the launch succeeded, after the failure toast
        // has shown.
        getActivity().finish();
    }

    protected void render() {
        try {
            EntryInfo entryInfo = AppDataHandler.toEntryInfo(appModel, entryPoint, params);
            // After the fallback in toEntryInfo, an empty entry point leaves nothing to load, so
            // rendering stops with a toast and entryFragment stays null.
            if (appModel.getType() != IAppModel.AppType.apk.value && TextUtils.isEmpty(entryInfo.getEntryPoint())) {
                Toast.makeText(getContext(), "渲染失败，启动页为空", Toast.LENGTH_LONG).show();
                return;
            }
            entryFragment = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);

            // The engine fragment goes into this fragment's own container and is committed
            // immediately, so entryFragment is attached when render returns.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.app_fragment_content, entryFragment);
            ft.commitNowAllowingStateLoss();
        } catch (Throwable e) {
            // Any failure while building or attaching the engine fragment is reported with a
            // single generic toast.
            Toast.makeText(getContext(), "渲染失败，请检查参数", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void onFragmentResume() {
        // Lifecycle calls are forwarded only when the engine fragment implements IHostFragment.
        if (entryFragment instanceof IHostFragment) {
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentResume();
        }
    }

    public void onFragmentPause() {
        if (entryFragment instanceof IHostFragment) {
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentPause();
        }
    }

    @Override
    public boolean onBackPress() {
        //入口fragment重写back键响应
        if (entryFragment instanceof IBackPressListener) {
            // Returns false when the engine fragment does not handle the back key itself.
            return ((IBackPressListener) entryFragment).onBackPress();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Disposing pending work first stops download and update callbacks from touching views
        // after destruction.
        disposables.clear();
        super.onDestroy();
    }

    public IAppModel getAppModel() {
        return appModel;
    }
}
