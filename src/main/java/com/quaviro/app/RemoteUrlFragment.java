/*
 * Hosts a page given by a url behind the builtin-plugin check. Once the plugins are ready, it
 * parses the url into entry info and merges in the params passed to init. It then picks an engine
 * from the url and mounts that engine's fragment as a child in the root container. Refresh, resume
 * and pause from the host are passed on to the child when it implements IHostFragment. init has to
 * be called before the check completes, because url is read at that point.
 */
package com.quaviro.app;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.utils.Method;

import java.util.Map;

public class RemoteUrlFragment extends EnsureBuiltinPluginFragment implements IHostFragment {
    protected String url;
    protected Map<String, Object> params;
    protected EntryInfo entryInfo;
    protected Fragment entryFragment;

    public void init(String url, Map<String, Object> params){
        this.url = url;
        this.params = params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateWhenReady(final Bundle savedInstanceState) {
        super.onCreateWhenReady(savedInstanceState);

        // Runs on the main thread after the ready listener, once the plugin check has completed.
        initEntryInfo();
        initFragment();
    }

    protected void initEntryInfo(){
        entryInfo = EntryInfo.parseUri(null, url);
        entryInfo.combineArguments(params);
        entryInfo.setEngine(resolveEngineByUrl(entryInfo.getEntryPoint()));
    }

    protected void initFragment(){
        // Removes the progress layout so the child fragment fills the container.
        rootView.removeAllViews();

        entryFragment = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(
                rootView.getId(),
                entryFragment
        );

        // Commits synchronously so entryFragment is attached when this returns, and does not fail
        // if state was already saved.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void refresh() {
        if(entryFragment instanceof IHostFragment){
            IHostFragment refreshAbleFragment = (IHostFragment) entryFragment;
            refreshAbleFragment.refresh();
        }
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        return null;
    }

    @Override
    public void onFragmentResume() {
        if(entryFragment instanceof IHostFragment){
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        if(entryFragment instanceof IHostFragment){
            IHostFragment hostFragment = (IHostFragment) entryFragment;
            hostFragment.onFragmentPause();
        }
    }

    /**
     * A path ending in ".js" or ".wx" anywhere, e.g. "main.js?x=1" and "a.wx", gives weex; anything
     * else falls back to cordova260.
     */
    public static EntryInfo.Engine resolveEngineByUrl(String url){
        // Only the parsed path is tested for .js, so "main.js?x=1" qualifies through its path
        // "main.js"; the .wx test looks at the whole url string, query included.
        String path = Uri.parse(url).getPath();
        if((path != null && path.endsWith(".js")) || url.contains(".wx")){
            return EntryInfo.Engine.weex;
        }
        return EntryInfo.Engine.cordova260;
    }

}
