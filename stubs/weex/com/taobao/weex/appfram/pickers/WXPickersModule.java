// Stand-in for Weex's built-in pickers module (com.taobao.weex.appfram.pickers.WXPickersModule): a single-choice list
// dialog. Options: items (the choices), index (the one selected), title. The callback gets {result: success|cancel, data: index}.
package com.taobao.weex.appfram.pickers;

import android.app.AlertDialog;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXPickersModule extends WXModule {

    @JSMethod
    public void pick(Map<String, Object> options, final JSCallback callback) {
        Object itemsOpt = options.get("items");
        List<?> items = itemsOpt instanceof List ? (List<?>) itemsOpt : java.util.Collections.emptyList();
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        Object indexOpt = options.get("index");
        int index = indexOpt instanceof Number ? ((Number) indexOpt).intValue() : -1;
        Object title = options.get("title");
        final boolean[] answered = {false};
        new AlertDialog.Builder(mWXSDKInstance.getContext())
                .setTitle(title != null ? title.toString() : null)
                .setSingleChoiceItems(labels, index, (dialog, which) -> {
                    answered[0] = true;
                    answer(callback, "success", which);
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) answer(callback, "cancel", -1);
                })
                .show();
    }

    private static void answer(JSCallback callback, String result, int index) {
        if (callback == null) return;
        Map<String, Object> ret = new HashMap<>();
        ret.put("result", result);
        ret.put("data", index);
        callback.invoke(ret);
    }
}
