/*
 * Exposes four data-sync calls to Weex JavaScript, run off the UI thread. Each one forwards its
 * parameters and both callbacks to the inherited executeChannel on the "syncData" channel, with
 * the action name "regist", "progress", "success" or "fail".
 */
package bingo.link.weex.modules;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class SyncDataModule extends ModuleMappingBase {

	@JSMethod(uiThread = false)
	public void syncRegist(Map params, JSCallback success, JSCallback error) {
		try {
			executeChannel("syncData", "regist", params, success, error);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any Throwable from the channel is printed and then reported through the error
			// callback, so the JS caller still gets an answer. The other three methods follow the
			// same pattern.
			error.invoke(LinkModule.wrapException(e));
		}
	}

	@JSMethod(uiThread = false)
	public void syncProgress(Map params, JSCallback success, JSCallback error) {
		try {
			executeChannel("syncData", "progress", params, success, error);
		} catch (Throwable e) {
			e.printStackTrace();
			error.invoke(LinkModule.wrapException(e));
		}
	}

	@JSMethod(uiThread = false)
	public void syncSuccess(Map params, JSCallback success, JSCallback error) {
		try {
			executeChannel("syncData", "success", params, success, error);
		} catch (Throwable e) {
			e.printStackTrace();
			error.invoke(LinkModule.wrapException(e));
		}
	}

	@JSMethod(uiThread = false)
	public void syncFail(Map params, JSCallback success, JSCallback error) {
		try {
			executeChannel("syncData", "fail", params, success, error);
		} catch (Throwable e) {
			e.printStackTrace();
			error.invoke(LinkModule.wrapException(e));
		}
	}
	
}
