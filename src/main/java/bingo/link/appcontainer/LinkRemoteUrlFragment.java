/*
 * Opens a remote URL in a child RemoteUrlFragment, choosing the Weex or Cordova engine from the
 * URL's form. init stores the engine code, the URL and the params. onViewCreated later builds the
 * child from them, so init has to be called first. Resume and pause are passed to the child.
 */
package bingo.link.appcontainer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.app.RemoteUrlFragment;
import com.quaviro.nativeplugin.EntryInfo;

import java.util.HashMap;

public class LinkRemoteUrlFragment extends BaseAppFragment {

    protected RemoteUrlFragmentExtension remoteUrlFragment;

    protected String url;
    protected HashMap params;
    protected int engineType;

    public void init(String url, HashMap params)
    {
        // 2: cordova engine, 6: weex engine
        this.engineType = 2;
        // A URL whose path ends in ".js", or that contains ".wx" anywhere, selects Weex.
        // A null url throws here.
        String path = Uri.parse(url).getPath();
        if((path != null && path.endsWith(".js")) || url.contains(".wx"))
            this.engineType = 6;

        this.url = url;
        this.params = params;
    }

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = new FrameLayout(getContext());
        // The child transaction below adds into android.R.id.content, so this layout carries that
        // id.
        rootView.setId(android.R.id.content);

        return rootView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The child is created only here, after the view exists. Calling onFragmentResume or
        // onFragmentPause before this point would find remoteUrlFragment null.
        remoteUrlFragment = new RemoteUrlFragmentExtension();
        remoteUrlFragment.init(engineType, url, params);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, remoteUrlFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        remoteUrlFragment.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        remoteUrlFragment.onFragmentPause();
    }

    /**
     * Subclass that forces the engine on the EntryInfo built by the base class. engineType is set
     * before super.init, so the value is already present if the base init triggers initEntryInfo.
     * Any value other than 6 selects cordova260.
     */
    public static class RemoteUrlFragmentExtension extends RemoteUrlFragment
    {
        int engineType;

        public void init(int engineType, String url, HashMap params)
        {
            this.engineType = engineType;
            super.init(url, params);
        }

        @Override
        protected void initEntryInfo() {
            super.initEntryInfo();

            if(engineType == 6)
                entryInfo.setEngine(EntryInfo.Engine.weex);
            else
                entryInfo.setEngine(EntryInfo.Engine.cordova260);
        }
    }

}
