// Stand-in for the KingGrid PDF SDK's ToastUtils: a short toast.
package com.almetix.iapppdf.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
