/*
 * Exposes a toOpus call to script code: the first argument is taken as a parameter map and handed,
 * with both callbacks, to the "media" channel's "toOpus" handler.
 */
package bingo.link.appcontainer.plugins.mapping;

import androidx.annotation.Nullable;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class MediaModule extends ModuleMappingBase {
    @JSMethod(uiThread = false)
    public void toOpus(Object args[], JSCallback success, @Nullable JSCallback error) throws Throwable {
        // args must be non-empty and args[0] a Map, or this line throws.
        Map params = (Map)args[0];
        executeChannel("media", "toOpus", params, success, error);
    }
}
