/*
 * Holds one set of server settings as plain strings with getters and setters: a display name plus
 * the endpoints for SSO, UAM, file storage, version update, BPNS and APK download. Nothing is
 * validated or defaulted, so every value is null until it is set.
 */
package com.quaviro.sled.authentication.model;

public class ConfigurationModel {

    private String serverName;  //服务器名称
    private String SSOServerUrl;  //SSO服务url
    private String UAMServerUrl;
    private String DiskOneApiUrl;   //文件存储的Url
    private String UpdateUrl;   //版本更新url
    private String BPNSServerIP;
    /**
     * The port is kept as a string, not a number, so a caller needing an int must parse it and
     * handle bad text.
     */
    private String BPNSServerPort;
    private String DownloadApkUrl;  //apk文件的更新url

    public String getServerName() {
        return serverName;
    }

    /**
     * Setters store the argument as given, so a null or empty string replaces the earlier value
     * without any check.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getSSOServerUrl() {
        return SSOServerUrl;
    }

    public void setSSOServerUrl(String SSOServerUrl) {
        this.SSOServerUrl = SSOServerUrl;
    }

    public String getUAMServerUrl() {
        return UAMServerUrl;
    }

    public void setUAMServerUrl(String UAMServerUrl) {
        this.UAMServerUrl = UAMServerUrl;
    }

    public String getDiskOneApiUrl() {
        return DiskOneApiUrl;
    }

    public void setDiskOneApiUrl(String diskOneApiUrl) {
        DiskOneApiUrl = diskOneApiUrl;
    }

    public String getUpdateUrl() {
        return UpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        UpdateUrl = updateUrl;
    }

    public String getBPNSServerIP() {
        return BPNSServerIP;
    }

    public void setBPNSServerIP(String BPNSServerIP) {
        this.BPNSServerIP = BPNSServerIP;
    }

    public String getBPNSServerPort() {
        return BPNSServerPort;
    }

    public void setBPNSServerPort(String BPNSServerPort) {
        this.BPNSServerPort = BPNSServerPort;
    }

    public String getDownloadApkUrl() {
        return DownloadApkUrl;
    }

    public void setDownloadApkUrl(String downloadApkUrl) {
        DownloadApkUrl = downloadApkUrl;
    }
}
