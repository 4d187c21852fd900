/*
 * Decides which WebView URLs need login cookies and writes those cookies into the shared Android
 * CookieManager. Cookies come from the local DLoginCookieModel store, which is filled from the
 * auth API only when it is empty, so loadCookieModels may block on a network call.
 * syncWebviewCookies rewrites each stored cookie, adds a redirect cookie for its domain, then
 * flushes with CookieSyncManager.
 */
package com.quaviro.sled.webview;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.ArrayUtils;

import rx.extension.RxHelper;

public class LoginCookiesManager {

  /**
   * Formats expiry dates in UTC so the literal GMT suffix is correct, with Locale.US so day and
   * month names stay English on any device locale.
   */
  public static SimpleDateFormat COOKIE_EXPIRES_FORMAT;

  static {
    COOKIE_EXPIRES_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    COOKIE_EXPIRES_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public static boolean isInterceptUrl(String url) {

    // A null or empty list of configured domains means no URL is intercepted.
    String[] domainRequireAuthUrls = SystemConfigModel.getDomainRequireAuthUrls();

    if (ArrayUtils.isEmpty(domainRequireAuthUrls)){
      return false;
    }

    // Plain substring test: a domain matches if its text appears anywhere in the URL, including
    // path or query.
    for (String domain : domainRequireAuthUrls){
       if (url.contains(domain)){
         return true;
       }
    }

    return false;
  }

  /**
   * Waits for the auth API result, then replaces the whole local cookie table with it; deleteAll
   * runs only after the fetch, so a failed fetch throws and leaves the stored cookies in place.
   */
  public static void saveCookiesFromService() throws Throwable {
    Observable<List<DLoginCookieModel>> observable = ModuleApiManager.getAuthApi().getLoginCookiesRemote();

    List<DLoginCookieModel> cookieModelList = RxHelper.getNextFirstResult(observable);

    DLoginCookieModel.deleteAll();
    for (DLoginCookieModel cookieModel : cookieModelList){
      cookieModel.save();
    }
  }

  public static List<DLoginCookieModel> loadCookieModels() throws Throwable {

    List<DLoginCookieModel> cookieModels = DLoginCookieModel.getList();

    // An empty store triggers one remote refresh and a re-read; if the service also returns
    // nothing, the empty list is returned.
    if (cookieModels.isEmpty()){
      //请求服务获取在线cookies并进行持久化
      saveCookiesFromService();

      cookieModels = DLoginCookieModel.getList();
    }

    return cookieModels;
  }

  public void syncWebviewCookies() throws Throwable {

    List<DLoginCookieModel> cookieModels = loadCookieModels();

    if (cookieModels.isEmpty()){
      return;
    }

    CookieManager cookieManager = CookieManager.getInstance();

    for (DLoginCookieModel loginCookieModel : cookieModels){

      String cookieString = loginCookieModel.getName() + "="+ loginCookieModel.getValue();

      if (!TextUtils.isEmpty(loginCookieModel.getDomain()) ){
        cookieString += "; domain="+ loginCookieModel.getDomain();
      }

      if (!TextUtils.isEmpty(loginCookieModel.getPath())){
        cookieString += "; path="+ loginCookieModel.getPath();
      }

      // An expiry in the past makes the WebView drop any existing cookie with this name, domain
      // and path, so the next write starts clean.
      cookieString += "; expires=Sat, 28 Jul 2000 20:33:16 GMT";

      // The model's domain is passed as the URL argument of setCookie.
      cookieManager.setCookie(loginCookieModel.getDomain(), cookieString);
      CookieSyncManager.getInstance().sync();

      cookieString = loginCookieModel.getName() + "="+ loginCookieModel.getValue();

      if (!TextUtils.isEmpty(loginCookieModel.getDomain()) ){
        cookieString += "; domain="+ loginCookieModel.getDomain();
      }

      if (!TextUtils.isEmpty(loginCookieModel.getPath())){
        cookieString += "; path="+ loginCookieModel.getPath();
      }

      // Without an expiry the cookie is stored as a session cookie.
      if (loginCookieModel.getExpires() != null) {
        cookieString += "; expires=" + COOKIE_EXPIRES_FORMAT.format(loginCookieModel.getExpires());
      }

      cookieManager.setCookie(loginCookieModel.getDomain(), cookieString);

      cookieString = "redirect_to_on_authorize_fail="+ URLEncoder.encode("link://refreshLoginCookies")
              +"; domain="+ loginCookieModel.getDomain();

      cookieManager.setCookie(loginCookieModel.getDomain(), cookieString);


    }

    CookieSyncManager.getInstance().sync();
  }

}
