/*
 * Shows a progress screen while it makes sure every plugin in the bundled plugin config is
 * installed and recorded, then signals readiness. onViewCreated starts the check on an io thread.
 * Plugins already available get a database record if they lack one, and the rest are installed one
 * by one, with progress text posted to the main thread. On the main thread, completion calls
 * onCreateWhenReady, which subclasses extend to replace the progress view. An error shows its
 * message and turns the progress area into a tap-to-retry button.
 */
package com.quaviro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviro.app.builtin.BuiltinPluginModel;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.appcontainer.R;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.Method;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import rx.extensions.RxHelper;

public class EnsureBuiltinPluginFragment extends Fragment {
    /**
     * Returned as the fragment's view; its id is set to android.R.id.content so subclasses can use
     * it as the container of child fragment transactions.
     */
    protected FrameLayout rootView;
    private View progressLayout;
    private View progressBar;
    private TextView progressText;
    private Method.Action1<Bundle> onReadyListener;
    private Disposable checkDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getContext());
        rootView.setId(android.R.id.content);
        View baseView = inflater.inflate(R.layout.ensure_builtin_plugin_fragment, null);
        progressLayout = baseView.findViewById(R.id.progress_layout);
        progressBar = baseView.findViewById(R.id.progress_bar);
        progressText = baseView.findViewById(R.id.progress_text);
        setContentView(baseView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkBuiltinPlugins(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the completion and error callbacks, which would otherwise touch views
        // and start content after the view is gone.
        if(checkDisposable != null){
            checkDisposable.dispose();
            checkDisposable = null;
        }
        super.onDestroyView();
    }

    protected void setContentView(View view){
        rootView.removeAllViews();
        rootView.addView(view);
    }

    protected void checkBuiltinPlugins(final Bundle savedInstanceState) {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("正在检查内置插件");
        // Only onComplete or onError is emitted, so the item callback below stays empty.
        checkDisposable = Observable.create(new ObservableOnSubscribe<List<BuiltinPluginModel>>(){
            @Override
            public void subscribe(ObservableEmitter<List<BuiltinPluginModel>> emitter) throws Exception {
                try {
                    final List<BuiltinPluginModel> unreadyPlugins = new ArrayList<>();

                    List<BuiltinPluginModel> plugins = BuiltinPluginServiceApi.getInstance().getBuiltinPlugins();
                    for(BuiltinPluginModel plugin : plugins){
                        // A plugin that is already usable only needs a record, and one is written
                        // only when no record with its code exists.
                        if(PluginInstaller.getInstance().isAvailable(getContext(), plugin, null)){
                            if(!PluginModel.isExists(plugin.getCode())){
                                plugin.save();
                            }
                        }else{
                            unreadyPlugins.add(plugin);
                        }
                    }
                    if(unreadyPlugins.isEmpty()){
                        emitter.onComplete();//没有可安装的
                    }else{
                        // Blocks this io thread until all unready plugins are done; any failure
                        // throws into the catch below, which routes it to onError.
                        installPlugins(savedInstanceState, unreadyPlugins);
                        emitter.onComplete();
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((item) -> {

                }, (e) -> {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setText("内置插件安装失败：" + e.getMessage());
                    // Tapping reruns the whole check with the same saved state and replaces
                    // checkDisposable.
                    progressLayout.setOnClickListener(v -> checkBuiltinPlugins(savedInstanceState));
                }, () -> {
                    onCreateWhenReady(savedInstanceState);
                });
    }

    /**
     * Must run off the main thread, because each install is awaited synchronously. The first
     * plugin still unavailable after installing stops the loop with an exception, so later plugins
     * are not tried.
     */
    protected void installPlugins(final Bundle savedInstanceState, List<BuiltinPluginModel> unreadyPlugins) throws Throwable {
        for(PluginModel pluginModel : unreadyPlugins){
            // Checked again so that a plugin which became usable after the scan is only recorded,
            // not reinstalled.
            if(PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null)){
                if(!PluginModel.isExists(pluginModel.getCode())){
                    pluginModel.save();
                }
                continue;
            }
            RxHelper.runSync(PluginInstaller.getInstance().install(
                    getContext(),
                    pluginModel
            ), (installProgress) -> {
                // Progress arrives on the installing thread, so the text update is posted to the
                // main thread.
                MainThreadUtil.runOnMainThread(() -> {
                    progressText.setText(installProgress.getMessage());
                });
            });
            // Saved before the availability check, so a failed install still leaves a record.
            pluginModel.save();

            if(!PluginInstaller.getInstance().isAvailable(getContext(), pluginModel, null)){
                throw new Exception("内置插件安装失败");
            }
        }
    }

    /**
     * A listener failure is only printed, so it never reaches the Rx error path.
     */
    protected void onCreateWhenReady(final Bundle savedInstanceState) {
        if(onReadyListener != null){
            try {
                onReadyListener.invoke(savedInstanceState);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void setOnReadyListener(Method.Action1<Bundle> onReadyListener) {
        this.onReadyListener = onReadyListener;
    }
}
