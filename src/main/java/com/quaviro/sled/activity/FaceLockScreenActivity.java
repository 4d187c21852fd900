/*
 * Full-screen host for FaceLockScreenFragment that keeps at most one instance open through the
 * static lastActivity. Creating a new instance finishes the previous one, and finish clears the
 * reference.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;

import com.quaviro.sled.fragment.FaceLockScreenFragment;

public class FaceLockScreenActivity extends NormalFragmentActivity {
    protected static FaceLockScreenActivity lastActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is put on the intent before super.onCreate, so it is already present while the
        // base class sets up.
        getIntent().putExtra("FLAG_FULLSCREEN", true);
        super.onCreate(savedInstanceState);
        // Finishing the old instance sets lastActivity to null through finish. The reference to
        // this is stored afterwards, so that reset cannot erase it.
        if(FaceLockScreenActivity.lastActivity != null)
            FaceLockScreenActivity.lastActivity.finish();
        FaceLockScreenActivity.lastActivity = this;
    }

    @Override
    public void finish() {
        super.finish();
        FaceLockScreenActivity.lastActivity = null;
    }

    @Override
    protected void initFragment() {
        initWithFragmentClass(FaceLockScreenFragment.class);
    }
}
