package com.quaviro.sled.atcompile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.quaviro.sled.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Build-time settings of the app: base URLs, module switches and UI options. init reads them from
 * the settings document (raw resource _appsetting, or an enterprise's own config, both with a
 * Config node); a value the document does not name keeps its current value, so an enterprise
 * config only overrides what it names. The server config (ServerConfigManager) sets the URLs
 * through the setters, which likewise ignore empty values.
 */
public class ATCompileUtil {

    public enum ATProject { DEFAULT, GUIZHOU, ZGF }
    public enum AuthType { DEFAULT, WITHOUT_UP, CUSTOM }
    public enum ForgetPwdType { DEFAULT, EMAIL }
    public enum LoginEncryptType { NONE, SM2 }
    public enum AppInstallType { DEFAULT, ANRONG }
    public enum AppServiceApiType { LINK, V2 }
    public enum QuickServiceGridShowMode { SHOW, HIDE, HIDE_BUT_EDIT_PAGE_SHOW_HOME }
    public enum UserPhotoStretchMode { DEFAULT, AUTO_FILL }

    public static String TAG = BuildConfig.VERSION_NAME;
    public static ATProject PROJECT = ATProject.DEFAULT;
    public static ForgetPwdType FORGET_PWD_TYPE = ForgetPwdType.DEFAULT;

    public static String DEFAULT_SERVER_CONFIG_URL = "";
    public static String SERVER_CONFIG_URL = "";
    public static String SSO_URL = "";
    public static String UAM_URL = "";
    public static String UAM_API_URL = "";
    public static String FILE_STORAGE_URL = "";
    public static String BLOG_URL = "";
    public static String UNITY_TODO_URL = "";
    public static String LOCATION_SHARE_URL = "";
    public static String UPDATE_XML = "";
    public static String APP_UPGRADE = "";
    public static String DISK_URL = "";
    public static String EMB_URI = "";
    public static String INSTRUMENT_URI = "";
    public static String INDEX_URI = null;
    public static String SPECIAL_URL = "";
    public static String HOME_SERVER_URL = "";
    public static String HOME_SERVER_IMG_URL = "";
    public static String BINGO_APP_URL = "";
    public static String TIMES_CONTACTS_URL = "";

    public static boolean MESSAGE_CENTER_ENABLED = true;
    public static boolean MICROBLOG_ENABLED = true;
    public static boolean DISK_ENABLED = true;
    public static boolean APP_ENABLED = true;
    public static boolean LOTUSE_ENABLED = false;
    public static boolean IS_FLYTEK_ENABLED = false;
    public static boolean IS_GZMTR_EXTERNAL = false;
    public static boolean LOG_PRINT_ENABLED = false;
    public static boolean LOG_NETWORK_ERROR = false;
    /**
     * Set when the UI config must be read again; XmlConfig.getDocument clears it on the reload.
     */
    public static boolean RELOAD_CONFIG = false;

    /** Tabs of the main screen: key, text, icon, fragment class and actionParams of each. */
    public static List<HashMap<String, String>> TAB_ITEMS = new ArrayList<>();
    /** Host name to certificate file under the assets' cer/ folder. */
    public static Map<String, String> HTTPS_CERS = new HashMap<>();
    /** Address prefixes that checkReplaceUrl rewrites (from to to). */
    protected static List<HashMap<String, String>> REPLACE_URLS = new ArrayList<>();

    protected static Locale sysDefaultLocale = Resources.getSystem().getConfiguration().locale;

    public static class ATGlobal {
        public static boolean HAS_GUIDE = false;
        public static boolean APPMARKET_ENABLED = true;
        public static boolean COMPANY_ENABLED = true;
        public static boolean IS_VALID_KEY_STORE = true;
        public static boolean MUST_RELOGIN = false;
        public static boolean MUST_RESET_FIRST_PWD = false;
        public static boolean STATUS_BAR_COLOR_ENABLED = true;
        public static boolean HAS_DEVICE_SECURITY = false;
        public static boolean IS_LOCATION_SUPPORT_MOVE = true;
        public static int LINK_SAFE_LEVEL = 0;
        public static String FILE_ROOT_DIRECTORY = "Link";
        public static boolean USER_BEHAVIOR_ENABLED = false;
        public static boolean IS_HANDLE_WEBVIEW_SSL_ERROR = false;
        public static boolean IS_ALLOW_SAVE_FILE = true;
        public static boolean IS_DISABLE_COPY = false;
        public static boolean SEARCH_BAR_VOICE_ENABLE = false;
        public static boolean SEARCH_BAR_SCAN_ENABLE = true;
        public static boolean IS_USE_WEBVIEW_DEFAULT_HEADERS = true;
        public static boolean IS_SUPPORT_OPEN_ORIGINAL_IMAGE = true;
    }

    public static class ATLogin {
        public static String LOGIN_NAME_SUFFIX = "";
        public static int SYNC_TEXT_COLOR = Color.WHITE;
        public static String SSO_CLIENT_ID = "";
        public static String SSO_CLIENT_SECRET = "";
        public static boolean LOGIN_FOR_ANHUI_ENABLE = false;
        public static boolean IS_ALLOW_SAVE_PWD = true;
        public static LoginEncryptType LOGIN_ENCRYPT_TYPE = LoginEncryptType.NONE;
        public static String serviceProvisionUrl = "";
    }

    public static class ATMessageCenter {
        public static int CHAT_SELF_TEXT_COLOR = Color.BLACK;
        public static int CHAT_OTHER_TEXT_COLOR = Color.BLACK;
        public static int CHAT_COMMON_TITLE_COLOR = Color.BLACK;
        public static int CHAT_COMMON_DESC_COLOR = Color.GRAY;
        public static String MESSAGE_ENCRYPTOR = "";
        public static boolean IS_NEED_RECEIPT_FOR_ALL_MSG = false;
        public static boolean IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE = false;
        public static QuickServiceGridShowMode QUICK_SERVICE_GRID_SHOW_MODE = QuickServiceGridShowMode.SHOW;
        /** Ring per notify level: level and an asset file name each. */
        public static List<HashMap<String, String>> NOTIFICATION_RING = new ArrayList<>();
    }

    public static class ATMySelf {
        public static boolean hasAboutLicense = false;
        public static boolean hasAboutPrivacyGuidelines = false;
        public static boolean isForcedToEnableFingerprint = false;
        public static String aboutPrivacyGuideUrl = "";
    }

    public static class ATMicroBlog {
        public static int BLOG_TEXT_MIN_LENGTH = 1;
        public static int BLOG_TEXT_MAX_LENGTH = 2000;
        public static int BLOG_TEXT_COMMENT_MIN_LENGTH = 1;
        public static int BLOG_TEXT_COMMENT_MAX_LENGTH = 500;
        public static boolean MESSAGE_WITH_CASUAL = false;
        public static String CREATE_BLOG_TOPIC_ACTION = "";
    }

    public static class ATApp {
        public static boolean IS_CHECK_NATIVE_APP_VERSION = false;
        public static boolean IS_ENABLE_APP_DOWN_GRADE = false;
        public static boolean TASK_AFFINITY_ENABLE = false;
        public static AppInstallType INSTALL_TYPE = AppInstallType.DEFAULT;
        public static AppServiceApiType APP_SERVICE_API_TYPE = AppServiceApiType.LINK;
        /** Built-in apps: appCode, builtinVersion and installOnLogin each. */
        public static List<HashMap<String, String>> BUILT_IN_APPS = new ArrayList<>();
        /** Vendor push settings: type (miui, flyme, oppo) and its keys each. */
        public static List<HashMap<String, String>> SYSTEM_PUSH = new ArrayList<>();
    }

    public static class ATContact {
        public static UserPhotoStretchMode USER_PHOTO_STRETCH_MODE = UserPhotoStretchMode.DEFAULT;
        public static boolean IS_SUPPORT_USER_LAST_FONT_IMAGE = false;
        public static boolean HAS_ACCOUNT = true;
        public static int MAX_GROUP_USER_COUNT = 0;
        public static boolean ENABLE_BLACKLISTING = false;
        public static boolean ENABLE_SETTING_BLOG_VIEW_PERMISSIONS = false;
        public static boolean ShortcutHasUnreadCount = false;
        /** Extra rows of the user card: text and actionParam each. */
        public static List<HashMap<String, String>> USERCARD_ITEMS = new ArrayList<>();
    }

    public static class ATColor {
        public static int COMMON_BG = Color.parseColor("#2A8DE0");
        public static int COMMON_FG = Color.WHITE;
        /** Raised each time COMMON_BG changes, so screens know to repaint. */
        public static int VERSION = 0;
    }

    public static class ATUnityTodo {
        public static String type = "";
    }

    public static void init(Document document) {
        Element config = getConfig(document);
        if (config == null)
            return;
        TAG = getString(config, "tag", TAG);
        PROJECT = getEnum(config, "project", PROJECT);
        FORGET_PWD_TYPE = getEnum(config, "forgetPwdType", FORGET_PWD_TYPE);
        IS_GZMTR_EXTERNAL = getBoolean(config, "isGzmtrExternal", IS_GZMTR_EXTERNAL);
        LOG_PRINT_ENABLED = getBoolean(config, "logPrintEnabled", LOG_PRINT_ENABLED);
        LOG_NETWORK_ERROR = getBoolean(config, "logNetworkError", LOG_NETWORK_ERROR);
        IS_FLYTEK_ENABLED = getBoolean(config, "flytekEnabled", IS_FLYTEK_ENABLED);

        DEFAULT_SERVER_CONFIG_URL = getString(config, "Url/server_config_url", DEFAULT_SERVER_CONFIG_URL);
        // A server-config address the user saved (ServerConfigManager.saveServerConfigUrl, from
        // ServerConfigSettingFragment) wins over the bundled one.
        String savedServerConfigUrl = BaseApplication.Instance.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE)
                .getString("ServerConfigUrl", null);
        SERVER_CONFIG_URL = !TextUtils.isEmpty(savedServerConfigUrl) ? savedServerConfigUrl : DEFAULT_SERVER_CONFIG_URL;
        setSsoUrl(getString(config, "Url/sso_url", null));
        setUamUrl(getString(config, "Url/uam_url", null));
        setUamApiUrl(getString(config, "Url/uam_api_url", null));
        setFileStorageUrl(getString(config, "Url/file_storage_url", null));
        setBlogUrl(getString(config, "Url/blog_url", null));
        setUnityTodoUrl(getString(config, "Url/unity_todo_url", null));
        setLocationShareUrl(getString(config, "Url/location_share_url", null));
        setCheckUpdateUrl(getString(config, "Url/app_update_xml", null));
        setAppDownloadUrl(getString(config, "Url/app_upgrade", null));
        setDiskUrl(getString(config, "Url/disk_url", null));
        setEmbUri(getString(config, "Url/apns_url", null));
        setInstrumentUri(getString(config, "Url/instrument_uri", null));
        setIndexUri(getString(config, "Url/index_uri", null));
        setSpecialUri(getString(config, "Url/special_url", null));
        HOME_SERVER_URL = getString(config, "Url/home_server_url", HOME_SERVER_URL);
        HOME_SERVER_IMG_URL = getString(config, "Url/home_server_img_url", HOME_SERVER_IMG_URL);
        BINGO_APP_URL = getString(config, "Url/bingo_app_url", BINGO_APP_URL);
        TIMES_CONTACTS_URL = getString(config, "Url/times_contacts_url", TIMES_CONTACTS_URL);

        MESSAGE_CENTER_ENABLED = getBoolean(config, "ModuleEnable/MessageCenter_enabled", MESSAGE_CENTER_ENABLED);
        MICROBLOG_ENABLED = getBoolean(config, "ModuleEnable/MicroBlog_enabled", MICROBLOG_ENABLED);
        DISK_ENABLED = getBoolean(config, "ModuleEnable/Disk_enabled", DISK_ENABLED);
        APP_ENABLED = getBoolean(config, "ModuleEnable/App_enabled", APP_ENABLED);
        LOTUSE_ENABLED = getBoolean(config, "ModuleEnable/Lotuse_enabled", LOTUSE_ENABLED);

        ATGlobal.HAS_GUIDE = getBoolean(config, "Global/hasGuide", ATGlobal.HAS_GUIDE);
        ATGlobal.APPMARKET_ENABLED = getBoolean(config, "Global/appmarketEnabled", ATGlobal.APPMARKET_ENABLED);
        ATGlobal.COMPANY_ENABLED = getBoolean(config, "Global/companyEnabled", ATGlobal.COMPANY_ENABLED);
        ATGlobal.IS_VALID_KEY_STORE = getBoolean(config, "Global/isValidKeyStore", ATGlobal.IS_VALID_KEY_STORE);
        ATGlobal.MUST_RELOGIN = getBoolean(config, "Global/mustRelogin", ATGlobal.MUST_RELOGIN);
        ATGlobal.MUST_RESET_FIRST_PWD = getBoolean(config, "Global/mustResetFirstPwd", ATGlobal.MUST_RESET_FIRST_PWD);
        ATGlobal.STATUS_BAR_COLOR_ENABLED = getBoolean(config, "Global/statusBarColorEnabled", ATGlobal.STATUS_BAR_COLOR_ENABLED);
        ATGlobal.HAS_DEVICE_SECURITY = getBoolean(config, "Global/hasDeviceSecurity", ATGlobal.HAS_DEVICE_SECURITY);
        ATGlobal.IS_LOCATION_SUPPORT_MOVE = getBoolean(config, "Global/isLocationSupportMove", ATGlobal.IS_LOCATION_SUPPORT_MOVE);
        ATGlobal.LINK_SAFE_LEVEL = getInt(config, "Global/linkSafeLevel", ATGlobal.LINK_SAFE_LEVEL);
        ATGlobal.FILE_ROOT_DIRECTORY = getString(config, "Global/fileRootDirectory", ATGlobal.FILE_ROOT_DIRECTORY);
        ATGlobal.USER_BEHAVIOR_ENABLED = getBoolean(config, "Global/userBehaviorEnabled", ATGlobal.USER_BEHAVIOR_ENABLED);
        ATGlobal.IS_HANDLE_WEBVIEW_SSL_ERROR = getBoolean(config, "Global/isHandleWebviewSslError", ATGlobal.IS_HANDLE_WEBVIEW_SSL_ERROR);
        ATGlobal.IS_ALLOW_SAVE_FILE = getBoolean(config, "Global/isAllowSaveFile", ATGlobal.IS_ALLOW_SAVE_FILE);
        ATGlobal.IS_DISABLE_COPY = getBoolean(config, "Global/isDisableCopy", ATGlobal.IS_DISABLE_COPY);
        ATGlobal.SEARCH_BAR_VOICE_ENABLE = getBoolean(config, "Global/searchBarVoiceEnable", ATGlobal.SEARCH_BAR_VOICE_ENABLE);
        ATGlobal.SEARCH_BAR_SCAN_ENABLE = getBoolean(config, "Global/searchBarScanEnable", ATGlobal.SEARCH_BAR_SCAN_ENABLE);
        ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS = getBoolean(config, "Global/isUseWebviewDefaultHeaders", ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS);
        ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE = getBoolean(config, "Global/isSupportOpenOriginalImage", ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE);

        ATLogin.LOGIN_NAME_SUFFIX = getString(config, "Login/loginNameSuffix", ATLogin.LOGIN_NAME_SUFFIX);
        ATLogin.SSO_CLIENT_ID = getString(config, "Login/ssoClientId", ATLogin.SSO_CLIENT_ID);
        ATLogin.SSO_CLIENT_SECRET = getString(config, "Login/ssoClientSecret", ATLogin.SSO_CLIENT_SECRET);
        ATLogin.LOGIN_FOR_ANHUI_ENABLE = getBoolean(config, "Login/loginForAnHuiEnable", ATLogin.LOGIN_FOR_ANHUI_ENABLE);
        ATLogin.IS_ALLOW_SAVE_PWD = getBoolean(config, "Login/isAllowSavePwd", ATLogin.IS_ALLOW_SAVE_PWD);
        ATLogin.LOGIN_ENCRYPT_TYPE = getEnum(config, "Login/loginEncryptType", ATLogin.LOGIN_ENCRYPT_TYPE);
        ATLogin.serviceProvisionUrl = getString(config, "Login/serviceProvisionUrl", ATLogin.serviceProvisionUrl);

        ATMessageCenter.MESSAGE_ENCRYPTOR = getString(config, "MessageCenter/messageEncryptor", ATMessageCenter.MESSAGE_ENCRYPTOR);
        ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG = getBoolean(config, "MessageCenter/isNeedReceiptForAllMsg", ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG);
        ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE = getBoolean(config, "MessageCenter/isShowRecReceiptWhenOtherNode", ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE);
        ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE = getEnum(config, "MessageCenter/quickServiceGridShowMode", ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE);

        ATMySelf.hasAboutLicense = getBoolean(config, "MySelf/hasAboutLicense", ATMySelf.hasAboutLicense);
        ATMySelf.hasAboutPrivacyGuidelines = getBoolean(config, "MySelf/hasAboutPrivacyGuidelines", ATMySelf.hasAboutPrivacyGuidelines);
        ATMySelf.isForcedToEnableFingerprint = getBoolean(config, "MySelf/isForcedToEnableFingerprint", ATMySelf.isForcedToEnableFingerprint);
        ATMySelf.aboutPrivacyGuideUrl = getString(config, "MySelf/aboutPrivacyGuideUrl", ATMySelf.aboutPrivacyGuideUrl);

        ATMicroBlog.BLOG_TEXT_MIN_LENGTH = getInt(config, "MicroBlog/textMinLength", ATMicroBlog.BLOG_TEXT_MIN_LENGTH);
        ATMicroBlog.BLOG_TEXT_MAX_LENGTH = getInt(config, "MicroBlog/textMaxLength", ATMicroBlog.BLOG_TEXT_MAX_LENGTH);
        ATMicroBlog.BLOG_TEXT_COMMENT_MIN_LENGTH = getInt(config, "MicroBlog/commentMinLength", ATMicroBlog.BLOG_TEXT_COMMENT_MIN_LENGTH);
        ATMicroBlog.BLOG_TEXT_COMMENT_MAX_LENGTH = getInt(config, "MicroBlog/commentMaxLength", ATMicroBlog.BLOG_TEXT_COMMENT_MAX_LENGTH);
        ATMicroBlog.MESSAGE_WITH_CASUAL = getBoolean(config, "MicroBlog/messageWithCasual", ATMicroBlog.MESSAGE_WITH_CASUAL);
        ATMicroBlog.CREATE_BLOG_TOPIC_ACTION = getString(config, "MicroBlog/createBlogTopicAction", ATMicroBlog.CREATE_BLOG_TOPIC_ACTION);

        ATApp.IS_CHECK_NATIVE_APP_VERSION = getBoolean(config, "App/isCheckNativeAppVersion", ATApp.IS_CHECK_NATIVE_APP_VERSION);
        ATApp.IS_ENABLE_APP_DOWN_GRADE = getBoolean(config, "App/isEnableAppDownGrade", ATApp.IS_ENABLE_APP_DOWN_GRADE);
        ATApp.TASK_AFFINITY_ENABLE = getBoolean(config, "App/taskAffinityEnable", ATApp.TASK_AFFINITY_ENABLE);
        ATApp.INSTALL_TYPE = getEnum(config, "App/installType", ATApp.INSTALL_TYPE);
        ATApp.APP_SERVICE_API_TYPE = getEnum(config, "App/appServiceApiType", ATApp.APP_SERVICE_API_TYPE);
        ATApp.BUILT_IN_APPS = getMapList(config, "App/BuiltInApps/item", ATApp.BUILT_IN_APPS);
        ATApp.SYSTEM_PUSH = getMapList(config, "App/SystemPush/item", ATApp.SYSTEM_PUSH);

        ATContact.USER_PHOTO_STRETCH_MODE = getEnum(config, "Contact/userPhotoStretchMode", ATContact.USER_PHOTO_STRETCH_MODE);
        ATContact.IS_SUPPORT_USER_LAST_FONT_IMAGE = getBoolean(config, "Contact/isSupportUserLastFontImage", ATContact.IS_SUPPORT_USER_LAST_FONT_IMAGE);
        ATContact.HAS_ACCOUNT = getBoolean(config, "Contact/hasAccount", ATContact.HAS_ACCOUNT);
        ATContact.MAX_GROUP_USER_COUNT = getInt(config, "Contact/maxGroupUserCount", ATContact.MAX_GROUP_USER_COUNT);
        ATContact.ENABLE_BLACKLISTING = getBoolean(config, "Contact/enableBlacklisting", ATContact.ENABLE_BLACKLISTING);
        ATContact.ENABLE_SETTING_BLOG_VIEW_PERMISSIONS = getBoolean(config, "Contact/enableSettingBlogViewPermissions", ATContact.ENABLE_SETTING_BLOG_VIEW_PERMISSIONS);
        ATContact.ShortcutHasUnreadCount = getBoolean(config, "Contact/shortcutHasUnreadCount", ATContact.ShortcutHasUnreadCount);

        ATUnityTodo.type = getString(config, "UnityTodo/type", ATUnityTodo.type);
        HTTPS_CERS = getMap(config, "HttpsCers/item", "host", "cer", HTTPS_CERS);
        REPLACE_URLS = getMapList(config, "ReplaceUrls/item", REPLACE_URLS);

        initConfigNode(document);
    }

    /**
     * Reads the parts of the document that shape the screens: colours, tabs and the menus' lists.
     */
    public static void initConfigNode(Document document) {
        Element config = getConfig(document);
        if (config == null)
            return;
        int commonBg = getColor(config, "Color/commonBg", ATColor.COMMON_BG);
        if (commonBg != ATColor.COMMON_BG) {
            ATColor.COMMON_BG = commonBg;
            ATColor.VERSION++;
        }
        ATColor.COMMON_FG = getColor(config, "Color/commonFg", ATColor.COMMON_FG);
        ATLogin.SYNC_TEXT_COLOR = getColor(config, "Login/syncTextColor", ATLogin.SYNC_TEXT_COLOR);
        ATMessageCenter.CHAT_SELF_TEXT_COLOR = getColor(config, "MessageCenter/chatselfTextColor", ATMessageCenter.CHAT_SELF_TEXT_COLOR);
        ATMessageCenter.CHAT_OTHER_TEXT_COLOR = getColor(config, "MessageCenter/chatotherTextColor", ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
        ATMessageCenter.CHAT_COMMON_TITLE_COLOR = getColor(config, "MessageCenter/chatCommonTitleColor", ATMessageCenter.CHAT_COMMON_TITLE_COLOR);
        ATMessageCenter.CHAT_COMMON_DESC_COLOR = getColor(config, "MessageCenter/chatCommonDescColor", ATMessageCenter.CHAT_COMMON_DESC_COLOR);
        ATMessageCenter.NOTIFICATION_RING = getMapList(config, "MessageCenter/NotificationRing/item", ATMessageCenter.NOTIFICATION_RING);
        ATContact.USERCARD_ITEMS = getMapList(config, "Contact/UserCard/item", ATContact.USERCARD_ITEMS);
        TAB_ITEMS = getMapList(config, "TabItems/item", TAB_ITEMS);
    }

    public static void setSsoUrl(String url) { if (!TextUtils.isEmpty(url)) SSO_URL = url; }
    public static void setUamUrl(String url) { if (!TextUtils.isEmpty(url)) UAM_URL = url; }
    public static void setUamApiUrl(String url) { if (!TextUtils.isEmpty(url)) UAM_API_URL = url; }
    public static void setFileStorageUrl(String url) { if (!TextUtils.isEmpty(url)) FILE_STORAGE_URL = url; }
    public static void setBlogUrl(String url) { if (!TextUtils.isEmpty(url)) BLOG_URL = url; }
    public static void setUnityTodoUrl(String url) { if (!TextUtils.isEmpty(url)) UNITY_TODO_URL = url; }
    public static void setLocationShareUrl(String url) { if (!TextUtils.isEmpty(url)) LOCATION_SHARE_URL = url; }
    public static void setCheckUpdateUrl(String url) { if (!TextUtils.isEmpty(url)) UPDATE_XML = url; }
    public static void setAppDownloadUrl(String url) { if (!TextUtils.isEmpty(url)) APP_UPGRADE = url; }
    public static void setDiskUrl(String url) { if (!TextUtils.isEmpty(url)) DISK_URL = url; }
    public static void setEmbUri(String uri) { if (!TextUtils.isEmpty(uri)) EMB_URI = uri; }
    public static void setInstrumentUri(String uri) { if (!TextUtils.isEmpty(uri)) INSTRUMENT_URI = uri; }
    public static void setIndexUri(String uri) { if (!TextUtils.isEmpty(uri)) INDEX_URI = uri; }
    public static void setSpecialUri(String uri) { if (!TextUtils.isEmpty(uri)) SPECIAL_URL = uri; }

    /**
     * Rewrites an address whose start matches a configured from-prefix to the to-prefix (for
     * example an intranet host that is reached under another name); other addresses are returned
     * unchanged.
     */
    public static String checkReplaceUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        for (HashMap<String, String> item : REPLACE_URLS) {
            String from = item.get("from");
            String to = item.get("to");
            if (!TextUtils.isEmpty(from) && to != null && url.startsWith(from))
                return to + url.substring(from.length());
        }
        return url;
    }

    /**
     * Addresses in message content and web pages may still name the old hosts; they get the same
     * rewriting as the request addresses.
     */
    public static String tryCompatUrlForSZGA(String url) {
        return checkReplaceUrl(url);
    }

    /**
     * Texts in the config name a string resource or are plain text; a name that has no string
     * resource is shown as it is.
     */
    public static String getString(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        Resources res = BaseApplication.getInstanceResources();
        int id = res.getIdentifier(text, "string", BaseApplication.Instance.getPackageName());
        return id != 0 ? res.getString(id) : text;
    }

    public static int getDrawableId(String name, int defaultId) {
        if (TextUtils.isEmpty(name))
            return defaultId;
        int id = BaseApplication.getInstanceResources().getIdentifier(name, "drawable", BaseApplication.Instance.getPackageName());
        return id != 0 ? id : defaultId;
    }

    /**
     * The system language, kept apart from the language that the app may have chosen for itself.
     */
    public static Locale getSysDefaultLocale() {
        return sysDefaultLocale;
    }

    /** The texts of the nodes at xpath. */
    public static List<String> getItemArrays(String xpath, Document document) {
        List<String> result = new ArrayList<>();
        if (document == null)
            return result;
        for (Node node : document.selectNodes(xpath)) {
            result.add(node.getText().trim());
        }
        return result;
    }

    /** The attributes of each element at xpath, one map an element. */
    public static List<HashMap<String, String>> getMapList(String xpath, Document document) {
        List<HashMap<String, String>> result = new ArrayList<>();
        if (document == null)
            return result;
        for (Node node : document.selectNodes(xpath)) {
            result.add(toMap((Element) node));
        }
        return result;
    }

    protected static Element getConfig(Document document) {
        if (document == null)
            return null;
        return (Element) document.selectSingleNode("//Config");
    }

    protected static HashMap<String, String> toMap(Element element) {
        HashMap<String, String> map = new HashMap<>();
        for (Attribute attribute : element.attributes()) {
            map.put(attribute.getName(), attribute.getValue());
        }
        return map;
    }

    protected static List<HashMap<String, String>> getMapList(Element config, String path, List<HashMap<String, String>> def) {
        List<Node> nodes = config.selectNodes(path);
        // A list the document doesn't hold keeps its current entries.
        if (nodes.isEmpty() && config.selectSingleNode(path.substring(0, path.lastIndexOf('/'))) == null)
            return def;
        List<HashMap<String, String>> result = new ArrayList<>();
        for (Node node : nodes) {
            result.add(toMap((Element) node));
        }
        return result;
    }

    protected static Map<String, String> getMap(Element config, String path, String keyName, String valueName, Map<String, String> def) {
        List<HashMap<String, String>> list = getMapList(config, path, null);
        if (list == null)
            return def;
        Map<String, String> result = new HashMap<>();
        for (HashMap<String, String> item : list) {
            result.put(item.get(keyName), item.get(valueName));
        }
        return result;
    }

    protected static String getString(Element config, String path, String def) {
        Node node = config.selectSingleNode(path);
        return node == null ? def : node.getText().trim();
    }

    protected static boolean getBoolean(Element config, String path, boolean def) {
        String value = getString(config, path, null);
        if (TextUtils.isEmpty(value))
            return def;
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    protected static int getInt(Element config, String path, int def) {
        String value = getString(config, path, null);
        try {
            return TextUtils.isEmpty(value) ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    protected static int getColor(Element config, String path, int def) {
        String value = getString(config, path, null);
        try {
            return TextUtils.isEmpty(value) ? def : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    protected static <T extends Enum<T>> T getEnum(Element config, String path, T def) {
        String value = getString(config, path, null);
        if (TextUtils.isEmpty(value))
            return def;
        for (T constant : def.getDeclaringClass().getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value))
                return constant;
        }
        return def;
    }
}
