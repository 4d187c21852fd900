// Stand-in for the face SDK's WiiAuth face lock screen (safeplugin/safe_client_plugin.json,
// WiiAuthFaceLockFragmentClassName), shown by LockScreenActivityNormal: the face lock screen, asking the
// face verify module for the enrolled face; logging out from it turns the WiiAuth face lock off.
package facesdk;

import com.quaviro.sled.fragment.FaceLockScreenFragment;
import com.quaviro.sled.module.ModuleApiManager;

public class FaceLockFragment extends FaceLockScreenFragment {
    @Override
    protected void turnOff() {
        ModuleApiManager.getSettingApi().setEnableWiiAuthFaceLock(getContext(), false);
    }
}
