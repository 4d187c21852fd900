/*
 * Adapts a stored AppModel record to the IAppModel interface that the app container reads,
 * computing each value from the wrapped record on every call. The app's identity is a composite
 * code: wrapAppCode joins eCode and app code with CODE_SPLIT, and unWrapECodeAndAppCode splits it
 * back. This lets a code returned by getCode be passed to a lookup that needs the two parts
 * separately.
 */
package bingo.link.appcontainer.db;

import android.text.TextUtils;

import com.quaviro.app.IAppModel;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.model.AppModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class
AppModelImpl implements IAppModel, Serializable {
    public final static String CODE_SPLIT = "■";

    protected AppModel appModel;

    public AppModelImpl(AppModel appModel) {
        this.appModel = appModel;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    /**
     * Returns appCode unchanged when eCode is null or empty; otherwise prefixes it, e.g. eCode
     * "e1" and appCode "a1" give "e1■a1".
     */
    public static String wrapAppCode(String eCode, String appCode) {
        if (!TextUtils.isEmpty(eCode)) {
            appCode = eCode + CODE_SPLIT + appCode;
        }
        return appCode;
    }

    /**
     * code must not be null. With no separator, eCode stays null and the whole string is the app
     * code. With one separator the halves come back as {eCode, appCode}, and parts after a second
     * separator are dropped.
     */
    public static String[] unWrapECodeAndAppCode(String code) {
        String appCode = code;
        String eCode = null;
        String[] vals = code.split(CODE_SPLIT);
        if (vals.length != 1) {
            eCode = vals[0];
            appCode = vals[1];
        }
        return new String[]{eCode, appCode};
    }

    @Override
    public String getCode() {
        return wrapAppCode(appModel.geteCode(), appModel.getCode());
    }

    @Override
    public String getName() {
        return appModel.getName();
    }

    @Override
    public int getMinVersionNumber() {
        // A forced update reports the current version as the minimum; otherwise the minimum is 0.
        if(appModel.isForceUpdate()){
            return getVersionNumber();
        }else
            return 0;
    }

    @Override
    public int getVersionNumber() {
        int versionNum;
        // Without a numeric version, the digits of the version code string are joined, e.g.
        // "1.2.3" gives 123. A code with no digits, or too many, makes parseInt throw
        // NumberFormatException.
        if (appModel.getVersionNum() == null) {
            versionNum = Integer.parseInt(appModel.getVersionCode().replaceAll("[^0-9]", ""));
        } else {
            versionNum = appModel.getVersionNum();
        }
        return versionNum;
    }

    @Override
    public int getType() {
        int appFrameworkType = appModel.getAppFrameworkType();
        // Framework types 1 and 7 both map to apk; any unlisted type gives 0.
        switch (appFrameworkType) {
            case 1:
            case 7:
                return IAppModel.AppType.apk.value;
            case 2:
                return IAppModel.AppType.cordova260.value;
            case 6:
                return IAppModel.AppType.weex.value;
            default:
                return 0;
        }
    }

    @Override
    public String getEntryPoint() {
        return appModel.getAppUrl();
    }

    @Override
    public String getNativeCode() {
        return appModel.getCorrelateAppCode();
    }

    @Override
    public PluginModel[] getDependentPluginsArray() {
        // Always empty, so no dependent plugins are ever reported for these apps.
        return new PluginModel[0];
    }

    @Override
    public boolean isSilentInstallation() {
        return appModel.isSilentInstallation();
    }

    @Override
    public Map<String, Object> getStartupParamsMap() {
        // Returns null, not an empty map, when no action text is set.
        if(TextUtils.isEmpty(appModel.getAppAction()))
            return null;

        Map<String, Object> ret = new HashMap<>();
        // Each non-blank line must be "key=value", split at the first "=". A line without "="
        // throws ArrayIndexOutOfBoundsException.
        String[] lines = appModel.getAppAction().trim().split("\n");
        for(String line : lines){
            if(TextUtils.isEmpty(line)) continue;
            // The limit of 2 keeps later "=" in the value, e.g. "b = x=y" gives key "b" and value
            // "x=y"; all values are stored as Strings.
            String[] keyValue = line.split("=", 2);
            ret.put(keyValue[0].trim(), keyValue[1].trim());
        }
        return ret;
    }

    @Override
    public long getSize() {
        return appModel.getSize();
    }
}
