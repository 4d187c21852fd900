/*
 * Holds an application's configuration as plain text, split into nine static nested groups plus a
 * few top-level fields. The outer class keeps one reference to each group. None of the groups is
 * created here, so each reference stays null until other code assigns it. Every field is a String,
 * including those that read like flags or lengths, so code that reads them must convert the text
 * itself. parseXml takes the text the values would come from.
 */
package com.quaviro.sled.atcompile;

public class ATConfigModel {

    /**
     * Because the nested classes are static, a group can be created without an outer instance.
     * Each URL is stored exactly as given, with no format check.
     */
    public static class UrlConfig{
        protected String sso_url;
        protected String 	server_config_url;
        protected String 	uam_url;
        protected String 	uam_api_url;
        protected String 	file_storage_url;
        protected String 	blog_url;
        protected String 	unity_todo_url;
        protected String 	location_share_url;
        protected String 	app_update_xml;
        protected String 	app_upgrade;
        protected String 	disk_url;
        protected String apns_url;
    }

    /**
     * These switches are Strings rather than booleans, so a reader must compare text. An unset
     * field is null rather than false.
     */
    public static class GlobalConfig{
        protected String appmarketEnabled;
        protected String hasInvitationUser;
        protected String companyEnabled;
        protected String isValidKeyStore;
        protected String settingPwdEnabled;
        protected String hasCover;
        protected String mustRelogin;
        protected String mustResetFirstPwd;
        protected String statusBarColorEnabled;
        protected String bdmapKey;
        protected String hasGuide;
        protected String isLocationSupportMove;
        protected String linkSafeLevel;
        protected String fileRootDirectory;
        protected String userBehaviorEnabled;
        protected String isHandleWebviewSslError;
        protected String isAllowSaveFile;
    }

    /**
     * The fields have no initializers, so each one is null until assigned. Only code in this
     * package or a subclass can reach them directly.
     */
    public static class LoginConfig{
        protected String forgetPwdActionParams;
        protected String hasForgetPwd;
        protected String loginNameSuffix;
        protected String copyrightColor;
        protected String syncTextColor;
        protected String loginEditTextFg;
        protected String loginEditTextBg;
        protected String ssoClientId;
        protected String ssoClientSecret;
        protected String loginForAnHuiEnable;
    }

    /**
     * The colour, key and title values are all kept as raw text. Nothing here parses or checks
     * them.
     */
    public static class MessageConfig{
        protected String hasMostUsedService;
        protected String chatselfTextColor;
        protected String openServiceMenuMode;
        protected String welcomeMsgBrief;
        protected String chatotherTextColor;
        protected String chatHasInvivationMenu;
        protected String welcomeMsgTitle;
        protected String chattingKey;
        protected String messageEncryptor;
        protected String chatCommonTitleColor;
        protected String chatCommonDescColor;
        protected String isShowTargetOfflineTip;
        protected String hasQTH;
        protected String hasDefaultNotice;
        protected String hasService;
    }

    public static class MyselfConfig{
        protected String changePwdMemo;
        protected String inviteEnabled;
    }

    /**
     * The minimum and maximum lengths are text, not numbers. Nothing here checks that they parse
     * or that a minimum is not above its maximum.
     */
    public static class BlogConfig{
        protected String textMinLength;
        protected String commentMinLength;
        protected String blogScopeType;
        protected String messageWithCasual;
        protected String textMaxLength ;
        protected String commentMaxLength;
    }

    public static class AppConfig{
        protected String isCheckNativeAppVersion;
        protected String isEnableAppDownGrade;
    }

    public static class ContactConfig{
        protected String userPhotoStretchMode;
        protected String hasOrganization;
        protected String isSupportUserLastFontImage;
        protected String hasAccount;
        protected String ignoreDisableUser;
    }

    /**
     * There is one String per module, and the field names keep their mixed case as written.
     */
    public static class ModuleEnableConfig{
        protected String Calendar_enabled;
		protected String Teamwork_enabled;
        protected String Contact_enabled;
        protected String MicroBlog_enabled;
        protected String App_enabled;
        protected String Disk_enabled;
        protected String EMail_enabled;
        protected String MessageCenter_enabled;
        protected String SignIn_enabled;
        protected String Lotuse_enabled;
    }

    /**
     * These settings sit directly on the outer model rather than in a group.
     */
    protected String isIgnoreDiskDomin;
    protected String isGzmtrExternal;
    protected String authType;
    protected String forgetPwdType;
    protected String embProtocol;
    protected String hasLogcat;
    protected String logPrintEnabled;
    protected String logNetworkError;
    protected String reportBugServiceUrl;
    protected String flytekKey;


    /**
     * Each group reference defaults to null, so a reader must check for null before touching a
     * group's fields.
     */
    protected UrlConfig urlConfig;
    protected GlobalConfig globalConfig;
    protected LoginConfig loginConfig;
    protected MessageConfig messageConfig;
    protected MyselfConfig myselfConfig;
    protected BlogConfig blogConfig;
    protected AppConfig appConfig;
    protected ContactConfig contactConfig;
    protected ModuleEnableConfig moduleEnableConfig;

    /**
     * The body is empty, so a call reads nothing from xml and leaves every field unchanged.
     */
    public void parseXml(final String xml){}

}
