/*
 * Abstract base for the schedule screens: it gives empty search hooks that subclasses may override
 * and a helper that swaps a child fragment into a frame layout. Each subclass must return the
 * adapter it currently shows.
 */
package fragment;

import adapter.BaseModuleAdapter;

import android.text.Editable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.fragment.CMBaseFragment;

public abstract class ScheduleBaseFragment extends CMBaseFragment {

    /**
     * By default the search is ignored and reported as handled.
     */
    public boolean onInputSearch(String word){
        return true;
    }

    public void onInputChanged(Editable edt){
    }

    /**
     * Commits even after the host has saved its state, so the swap can be lost if the state is
     * restored later, but it never throws for that reason.
     */
    protected void replaceFrameLayout(int frameLayoutId , Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(frameLayoutId, fragment);
        transaction.commitAllowingStateLoss();

    };
    public abstract BaseModuleAdapter getCurAdapter();
}
