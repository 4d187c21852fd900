/*
 * Activity built by the intent creator set in LinkAppContainerInit. It reads the serialized
 * EntryInfo from its intent and asks EngineFragmentFactory for the matching engine fragment. That
 * fragment is then added into a content FrameLayout. getAppModel exposes the app model only when
 * the entry is an AppEntryInfo.
 */
package bingo.link.appcontainer;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.activity.BaseAppContainerActivity;

import com.quaviro.app.AppEntryInfo;
import com.quaviro.app.IAppActivity;
import com.quaviro.app.IAppModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;

public class LinkMainEntryActivity extends BaseAppContainerActivity implements IAppActivity {

    protected EntryInfo entryInfo;
    protected Fragment entryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initFragment, because the factory is called with entryInfo.
        initEntryInfo();
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(android.R.id.content);
        setContentView(frameLayout);

        initFragment();
    }

    protected void initEntryInfo(){

        entryInfo = (EntryInfo)getIntent().getSerializableExtra("entryInfo");
    }

    protected void initFragment(){

        entryFragment = (Fragment)EngineFragmentFactory.getInstance().create(entryInfo);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, entryFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public IAppModel getAppModel(){
        // A null entryInfo also fails the instanceof test and returns null.
        if(!(entryInfo instanceof AppEntryInfo))
            return null;
        AppEntryInfo appEntryInfo = (AppEntryInfo)entryInfo;
        return appEntryInfo.getAppModel();
    }

}
