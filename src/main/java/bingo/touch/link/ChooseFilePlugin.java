/*
 * Cordova plugin whose "choose" action opens the disk module's local file chooser and later
 * returns the chosen path to the JavaScript callback, or an error when the path is empty.
 */
package bingo.touch.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseFilePlugin extends CordovaPlugin {
	public final static int REQUEST_CODE = 1212;
	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if (action.equals("choose")) {
			try {
				// Registering as the result callback routes the chooser's result to
				// onActivityResult below, which answers the stored callbackContext.
				cordova.setActivityResultCallback(this);
				ModuleApiManager.getDiskApi().goLocalChoice(cordova.getActivity(), cordova.getActivity(), 0, REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
		}
		// Returns true for every action, so unknown actions are not reported as unhandled and get
		// no callback.
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or foreign results are ignored, and the JavaScript callback is left
		// unanswered.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String strPath = intent.getStringExtra("path");
			if (!strPath.isEmpty()) {
				Toast.makeText(cordova.getActivity(), " path  " + strPath, Toast.LENGTH_SHORT).show();
				callbackContext.success(strPath);
			} else {
				Toast.makeText(cordova.getActivity(), "null", Toast.LENGTH_SHORT).show();
				callbackContext.error(UITools.getLocaleTextResource(R.string.scan_nothing));
			}
		}
	}
}
