/*
 * Holds the addresses of the app's remote services, each kept as one comma-separated string so
 * that a service can list several servers. Most getters split and trim that string, then hand back
 * one entry picked at random, which spreads calls across the listed servers. Getters for the
 * chatting, config, homepage, widget, instrument, index, RTC, logs and WebSocket addresses return
 * the stored string unchanged. verify() checks nineteen of the fields with OkHttp's HttpUrl parser
 * and throws on the first one it cannot parse. It does not check the chatting, TCP and WebSocket
 * addresses.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.StringUtil;

import java.io.Serializable;
import java.util.Random;

import okhttp3.HttpUrl;

import org.apache.commons.lang.ArrayUtils;

public class ServerConfigModel implements Serializable {

    protected String androidCheckUri;
    protected String androidDownloadUri;
    protected String blogUri;
    protected String ssoUri;
    protected String uamUri;
    protected String uamApiUri;
    protected String storeUri;
    protected String toDoUri;
    protected String locationUri;
    protected String appApiUri;
    protected String diskUri;
    protected String specialUri;
    protected String chattingUri;
    protected String configUri;
    protected String homepageUri;
    protected String comwidgetsUri;
    protected String instrumentUri;
    protected String indexUri;
    protected String rtcUri;
    protected String logsUri;

    protected String embTcpUri;
    protected String embWebSocketUri;

    /**
     * The calls run in field order, and the first exception stops the rest. A bad blog address
     * therefore hides any later bad ones. Blank fields pass.
     */
    public void verify() throws Exception{
        verifyHttp(androidCheckUri);
        verifyHttp(androidDownloadUri);
        verifyHttp(blogUri);
        verifyHttp(ssoUri);
        verifyHttp(uamUri);
        verifyHttp(uamApiUri);
        verifyHttp(storeUri);
        verifyHttp(toDoUri);
        verifyHttp(locationUri);
        verifyHttp(appApiUri);
        verifyHttp(diskUri);
        verifyHttp(specialUri);
        verifyHttp(configUri);
        verifyHttp(homepageUri);
        verifyHttp(comwidgetsUri);
        verifyHttp(instrumentUri);
        verifyHttp(indexUri);
        verifyHttp(rtcUri);
        verifyHttp(logsUri);
    }

    /**
     * Wraps verifyHttp so callers get false instead of an exception. The failure is still printed
     * through printStackTrace.
     */
    public static boolean tryVerifyHttp(String urlString){
        try {
            verifyHttp(urlString);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The whole string is parsed as given, not each comma-separated entry. Null, empty or
     * whitespace-only input returns without error. HttpUrl.parse returns null for text it cannot
     * read as an http or https URL, and that null becomes a CustomException that includes the bad
     * string.
     */
    public static void verifyHttp(String urlString) throws Exception{

        if(StringUtil.isNullOrWhiteSpace(urlString))
            return;

        HttpUrl url = HttpUrl.parse(urlString);
        if(url == null){
            throw new CustomException("检查配置服务，无效的地址: " + urlString);
        }
    }

    /**
     * The random pick means two calls can return different servers when the field lists more than
     * one. The result is null when the field is null or empty.
     */
    public String getAndroidCheckUri() {
        return getRandom(getAndroidCheckUriList());
    }

    public String[] getAndroidCheckUriList() {
        return split(androidCheckUri);
    }

    public void setAndroidCheckUri(String androidCheckUri) {
        this.androidCheckUri = androidCheckUri;
    }

    public String getAndroidDownloadUri() {
        return getRandom(getAndroidDownloadUriList());
    }

    public String[] getAndroidDownloadUriList() {
        return split(androidDownloadUri);
    }

    public void setAndroidDownloadUri(String androidDownloadUri) {
        this.androidDownloadUri = androidDownloadUri;
    }

    public String getBlogUri() {
        return getRandom(getBlogUriList());
    }

    public String[] getBlogUriList() {
        return split(blogUri);
    }

    public void setBlogUri(String blogUri) {
        this.blogUri = blogUri;
    }

    public String getSsoUri() {
        return getRandom(getSsoUriList());
    }

    public String[] getSsoUriList() {
        return split(ssoUri);
    }

    public void setSsoUri(String ssoUri) {
        this.ssoUri = ssoUri;
    }

    public String getEmbTcpUri() {
        return getRandom(getEmbTcpUriList());
    }

    public String[] getEmbTcpUriList() {
        return split(embTcpUri);
    }

    public void setEmbTcpUri(String embTcpUri) {
        this.embTcpUri = embTcpUri;
    }

    public String getUamUri() {
        return getRandom(getUamUriList());
    }

    public String[] getUamUriList() {
        return split(uamUri);
    }

    public void setUamUri(String uamUri) {
        this.uamUri = uamUri;
    }

    /**
     * Unlike getEmbTcpUri, this returns the stored string without splitting or random choice.
     */
    public String getEmbWebSocketUri() {
        return embWebSocketUri;
    }

    public void setEmbWebSocketUri(String embWebSocketUri) {
        this.embWebSocketUri = embWebSocketUri;
    }

    public String getStoreUri() {
        return getRandom(getStoreUriList());
    }

    public String[] getStoreUriList() {
        return split(storeUri);
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getToDoUri() {
        return getRandom(getToDoUriList());
    }

    public String[] getToDoUriList() {
        return split(toDoUri);
    }

    public void setToDoUri(String toDoUri) {
        this.toDoUri = toDoUri;
    }

    public String getUamApiUri() {
        return getRandom(getUamApiUriList());
    }

    public String[] getUamApiUriList() {
        return split(uamApiUri);
    }

    public void setUamApiUri(String uamApiUri) {
        this.uamApiUri = uamApiUri;
    }

    /**
     * Reads and writes the field locationUri even though the accessor names say "location share".
     */
    public String getLocationShareUri() {
        return getRandom(getLocationShareUriList());
    }

    public String[] getLocationShareUriList() {
        return split(locationUri);
    }

    public void setLocationShareUri(String locationShareUri) {
        this.locationUri = locationShareUri;
    }

    public String getAppApiUri() {
        return getRandom(getAppApiUriList());
    }

    public String[] getAppApiUriList() {
        return split(appApiUri);
    }

    public void setAppApiUri(String appApiUri) {
        this.appApiUri = appApiUri;
    }

    public String getDiskUri() {
        return getRandom(getDiskUriList());
    }

    public String[] getDiskUriList() {
        return split(diskUri);
    }

    public void setDiskUri(String diskUri) {
        this.diskUri = diskUri;
    }

    public String getSpecialUri() {
        return getRandom(getSpecialUriList());
    }

    public String[] getSpecialUriList() {
        return split(specialUri);
    }

    public void setSpecialUri(String specialUri) {
        this.specialUri = specialUri;
    }

    public String getChattingUri() {
        return chattingUri;
    }

    public void setChattingUri(String chattingUri) {
        this.chattingUri = chattingUri;
    }

    public String getConfigUri() {
        return configUri;
    }

    public void setConfigUri(String configUri) {
        this.configUri = configUri;
    }

    public String getHomepageUri() {
        return homepageUri;
    }

    public void setHomepageUri(String homepageUri) {
        this.homepageUri = homepageUri;
    }

    public String getComwidgetsUri() {
        return comwidgetsUri;
    }

    public void setComwidgetsUri(String comwidgetsUri) {
        this.comwidgetsUri = comwidgetsUri;
    }

    public String getInstrumentUri() {
        return instrumentUri;
    }

    public void setInstrumentUri(String instrumentUri) {
        this.instrumentUri = instrumentUri;
    }

    public String getIndexUri() {
        return indexUri;
    }

    public void setIndexUri(String indexUri) {
        this.indexUri = indexUri;
    }

    public String getRtcUri() {
        return rtcUri;
    }

    public void setRtcUri(String rtcUri) {
        this.rtcUri = rtcUri;
    }

    public String getLogsUri() {
        return logsUri;
    }

    public void setLogsUri(String logsUri) {
        this.logsUri = logsUri;
    }

    /**
     * A null or zero-length array gives null. One entry is returned without creating a Random.
     * Otherwise a new Random picks an index in [0, length): with three entries, nextInt(3) yields
     * 0, 1 or 2.
     */
    public static String getRandom(String[] list){
        if(ArrayUtils.isEmpty(list))
            return null;

        if(list.length == 1)
            return list[0];

        Random r = new Random();
        return list[r.nextInt(list.length)];
    }

    /**
     * Null or empty input gives an empty array, which getRandom turns into null. String.split
     * drops trailing empty pieces, so "a,b," gives ["a","b"], but "a,,b" keeps an empty middle
     * entry. An entry made only of spaces trims to "".
     */
    public static String[] split(String urlsString){
        if(TextUtils.isEmpty(urlsString))
            return new String[0];

        String[] urls = urlsString.split(",");
        for (int i = 0;i < urls.length;i++){
            urls[i] = urls[i].trim();
        }
        return urls;
    }
}
