package com.quaviro.nativeplugin.mainentry;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.utils.activity.IBackPressListener;

/**
 * Default activity of a started entry (extra "entryInfo"): it shows the engine's host fragment.
 */
public class MainEntryActivity extends FragmentActivity {

    protected EntryInfo entryInfo;
    protected Fragment entryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryInfo = (EntryInfo) getIntent().getSerializableExtra("entryInfo");

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(android.R.id.content);
        setContentView(frameLayout);

        entryFragment = (Fragment) EngineFragmentFactory.getInstance().create(entryInfo);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment restored with the saved state has no entry info, so it gives way to the new one.
        ft.replace(android.R.id.content, entryFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (entryFragment instanceof IBackPressListener && ((IBackPressListener) entryFragment).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
