package bingo.LinkApkPlugin;

import com.quaviro.sled.model.AppModel;

/**
 * The outcome of looking up a native plugin's app: the app, or an error code and message.
 */
public class GetAppModelResult {
    public boolean isSuccess;
    public AppModel appModel;
    public int errorCode;
    public String errorMsg;
}
