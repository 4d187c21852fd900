/*
 * Runs JavaScript in a WebView through a javascript: URL before KitKat and evaluateJavascript from
 * KitKat on, without a result callback.
 */
package com.quaviro.sled.webview;

import android.webkit.WebView;

public class WebviewUtil {

  public static void evaluateJavascript(WebView webView, String js){

    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
      webView.loadUrl("javascript:"+js, null);
    }else {
      webView.evaluateJavascript(js, null);
    }
  }

}
