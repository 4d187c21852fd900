/*
 * Reads key/value configuration rows from the SystemConfig table and turns them into typed
 * settings for the app. Every typed getter goes through getValue, which goes through getByCode;
 * getByCode loads the whole table once into the static cacheList and then scans that list by code,
 * so later lookups do not touch the database until reset clears the cache. A missing row and an
 * empty value are treated alike and replaced by the caller's default. Flags compare the value with
 * "1", while numeric settings parse the string and fall back when parsing fails or the number is
 * out of range.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "SystemConfig")
public class SystemConfigModel extends Model implements Serializable {

    /**
     * Results of getUserDataSyncMode; the first is also what it returns when no row exists.
     */
    public static int AS_NEEDED_USER_DATA_SYNC_MODE = 1;
    public static int AS_FULL_USER_DATA_SYNC_MODE = 2;

    /**
     * Lookup key that getByCode matches with String.equals, so matching is case-sensitive, and if
     * two rows share a code the first one in query order wins.
     */
    @Column(name = "code")
    @Key
    protected String code;

    @Column(name = "value")
    protected String value;

    @Column(name = "name")
    protected String name;

    /**
     * Whole-table snapshot filled lazily by getByCode and shared by all callers; rows saved after
     * it is filled are not seen until reset() sets it back to null.
     */
    protected static List<SystemConfigModel> cacheList;

    public static final String CLIENT_SYNC_FREQUENCY = "CLIENT_SYNC_FREQUENCY";
    public static final String ADDRESS_BOOK_IS_SHOW_DISABLEDUSER = "ADDRESS_BOOK_IS_SHOW_DISABLEDUSER";
    public static final String IS_SETTING_CHATWINDOW_WATERMARK = "IS_SETTING_CHATWINDOW_WATERMARK";
    public static final String IS_SETTING_CONTRACTWINDOW_WATERMARK = "IS_SETTING_CONTRACTWINDOW_WATERMARK";
    public static final String IS_SETTING_BLOGWINDOW_WATERMARK = "IS_SETTING_BLOGWINDOW_WATERMARK";
    public static final String IS_SETTING_LIGHT_APP_WATERMARK = "IS_SETTING_LIGHT_APP_WATERMARK";
    public static final String IS_SETTING_GROUPBULLETIN_WATERMARK = "IS_SETTING_GROUPBULLETIN_WATERMARK";
    public static final String BLOG_TOPIC_UNCONTROL = "BLOG_TOPIC_UNCONTROL";
    public static final String USER_PASSWORD_COMPLEXITY_LEVEL = "USER_PASSWORD_COMPLEXITY_LEVEL";
    public static final String IS_ENALBE_GROUP_ORG_REVOKE_MESSAGE = "IS_ENALBE_GROUP_ORG_REVOKE_MESSAGE";
    public static final String CODE_CANCEL_MESSAGE_TIME_OUT = "CANCEL_MESSAGE_TIME_OUT";

    public static final String TERMINAL_IS_SHOW_APP_RECOMMEND_MODULE = "TERMINAL_IS_SHOW_APP_RECOMMEND_MODULE";
    public static final String ENTERPRISE_INSIDE_CHAT_IS_RESTRICTED_SECRETLEVEL = "ENTERPRISE_INSIDE_CHAT_IS_RESTRICTED_SECRETLEVEL";
    public static final String IS_ENABLE_WORK = "IS_ENABLE_WORK";
    public static final String IS_ENABLE_GROUP_SILENT = "IS_ENABLE_GROUP_SILENT";
    public static final String DOMAIN_REQUIRE_AUTH_CONFIGURATION = "DOMAIN_REQUIRE_AUTH_CONFIGURATION";
    public static final String EMAIL_ADDRESS_PREFIX_SETTING = "EMAIL_ADDRESS_PREFIX_SETTING";
    public static final String VIDEO_SERVER_MODE = "VIDEO_SERVER_MODE";
    public static final String RECORD_LOCATION_DURATION = "RECORD_LOCATION_DURATION";
    public static final String ANYCHAT_IS_ENABLED = "ANYCHAT_IS_ENABLED";
    public static final String VIDEO_SERVER_AGORA_KEY = "VIDEO_SERVER_AGORA_KEY";
    public static final String ORG_CHAT_USER_COUNT_LIMIT = "ORG_CHAT_USER_COUNT_LIMIT";
    public static final String SAFETY_WARNING_ACTION_PARAMS = "SAFETY_WARNING_ACTION_PARAMS";
    public static final String SAFETY_WARNING_FREQUENCY = "SAFETY_WARNING_FREQUENCY";
    public static final String CLEARED_MESSAGE_CAN_BE_OBTAIN = "CLEARED_MESSAGE_CAN_BE_OBTAIN";



    /**
     * The two order rules below are the expected values of this row, as parsed by
     * getContactOrderRule.
     */
    public static final String ADDRESS_BOOK_ORDER_RULE = "ADDRESS_BOOK_ORDER_RULE";
    public static final int ADDRESS_BOOK_ORDER_RULE_USER_FIRST = 1;
    public static final int ADDRESS_BOOK_ORDER_RULE_ORGANIZATION_FIRST = 2;

    /**
     * Expected values of USER_PASSWORD_COMPLEXITY_LEVEL; getUserPasswordComplexityLevel falls back
     * to the low level.
     */
    public static final int USER_PASSWORD_COMPLEXITY_LEVEL_LOW = 1;
    public static final int USER_PASSWORD_COMPLEXITY_LEVEL_MIDDLE = 2;
    public static final int USER_PASSWORD_COMPLEXITY_LEVEL_HEIGHT = 3;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 0 隐藏
     * 1 显示
     * @return
     */
    public static boolean isShowDisableUser() {
        return "1".equals(getValue(ADDRESS_BOOK_IS_SHOW_DISABLEDUSER, "0"));
    }

    /**
     * Each watermark flag is on only when the stored value is exactly "1"; a missing or empty row
     * yields the default "0", and any other text such as "true" also counts as off.
     */
    public static boolean isShowChatWatermark(){
        return "1".equals(getValue(IS_SETTING_CHATWINDOW_WATERMARK, "0"));
    }

    public static boolean isShowContactWatermark(){
        return "1".equals(getValue(IS_SETTING_CONTRACTWINDOW_WATERMARK, "0"));
    }

    public static boolean isShowBlogWatermark(){
        return "1".equals(getValue(IS_SETTING_BLOGWINDOW_WATERMARK, "0"));
    }

    public static boolean isShowLightAppWatermark(){
        return "1".equals(getValue(IS_SETTING_LIGHT_APP_WATERMARK, "0"));
    }

    public static boolean isShowGroupBulletinWatermark(){
        return "1".equals(getValue(IS_SETTING_GROUPBULLETIN_WATERMARK, "0"));
    }

    /**
     * 客户端主动获取用户数据的频率
     * 默认为24，下载到数据为0时也改为24
     * @return
     */
    public static int getClientSyncPrequency(){
        // A parse failure leaves this 24, and negative numbers are forced to 24 as well; e.g. "12"
        // gives 12, "-3" gives 24, "abc" gives 24.
        int val = 24;
        try{
            val = Integer.parseInt(getValue(CLIENT_SYNC_FREQUENCY, "24"));
            if(val <= 0){
                val = 24;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return val;
    }

    /**
     *允许用户发布未被管理者分类的私有微博
     * @return
     */
    public static boolean isBlogTopicUnControl(){
        // Unlike most flags here, a missing or empty row defaults to "1", so only an explicit
        // value other than "1" turns this off.
        return "1".equals(getValue(BLOG_TOPIC_UNCONTROL, "1"));
    }


    /**
     * 首次登录密码设置
     * @return
     */
    public static int getUserPasswordComplexityLevel(){
        try {
            // No range check is applied: any parsed integer, e.g. 7, is returned as is, and only a
            // parse failure yields the low level 1.
            return Integer.parseInt(getValue(USER_PASSWORD_COMPLEXITY_LEVEL, "1"));
        }catch (Exception e){
            e.printStackTrace();
            return 1;
        }
    }


    /**
     * 是否进行同步
     * @return
     */
    public static boolean isSyncUserPasswordComplexityLevel(){
       // The default is a sentinel that getValue substitutes when the row is missing or empty, so
       // this returns false in those cases and true for any other stored value.
       String levelStr = getValue(USER_PASSWORD_COMPLEXITY_LEVEL, "10086");
        return !"10086".equals(levelStr);
    }

    public static boolean isEnalbeGroupOrgRevokeMessage(){
        return "1".equals(getValue(IS_ENALBE_GROUP_ORG_REVOKE_MESSAGE, "1"));
    }

    public static String getValue(String code) {
        return getValue(code, null);
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so a row with an empty value returns
     * defaultValue, and the result is still null when defaultValue is null.
     */
    public static String getValue(String code, String defaultValue) {
        SystemConfigModel systemConfigModel = getByCode(code);
        String returnValue = null;
        if (systemConfigModel != null) {
            returnValue = systemConfigModel.getValue();
        }
        if (TextUtils.isEmpty(returnValue)) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public static SystemConfigModel getByCode(String code) {
        // Loads every row on first use and keeps the list; code must be non-null, because
        // code.equals is called on it.
        if (cacheList == null) {
            cacheList = new Select().from(SystemConfigModel.class).execute();
        }
        for (SystemConfigModel systemConfigModel : cacheList) {
            if (code.equals(systemConfigModel.getCode())) {
                return systemConfigModel;
            }
        }
        return null;
    }

    public static int getUserDataSyncMode(){
        final String TERMINAL_USER_DATA_SYNC_MODE = "TERMINAL_USER_DATA_SYNC_MODE";
        SystemConfigModel systemConfigModel = getByCode(TERMINAL_USER_DATA_SYNC_MODE);
        // Unlike the flag getters, this and getContactOrderRule parse the raw value directly, so a
        // row that exists with an empty or non-numeric value throws NumberFormatException instead
        // of falling back.
        if(systemConfigModel == null)
            return SystemConfigModel.AS_NEEDED_USER_DATA_SYNC_MODE;
        return Integer.parseInt(systemConfigModel.getValue());
    }

    public static int getContactOrderRule(){
        SystemConfigModel systemConfigModel = getByCode(ADDRESS_BOOK_ORDER_RULE);
        if(systemConfigModel == null)
            return ADDRESS_BOOK_ORDER_RULE_USER_FIRST;
        return Integer.parseInt(systemConfigModel.getValue());
    }

    public static boolean isShowAppRecommend(){
        return "1".equals(getValue(SystemConfigModel.TERMINAL_IS_SHOW_APP_RECOMMEND_MODULE, "1"));
    }

    /**
     * 是否按安全等级聊天控制限制
     * @return
     */
    public static boolean isChatByRestrictedSecretlevel(){
        return "1".equals(getValue(SystemConfigModel.ENTERPRISE_INSIDE_CHAT_IS_RESTRICTED_SECRETLEVEL, "0"));
    }

    /**
     * 是否开启底部tab“工作”
     * @return
     */
    public static boolean isEnableTabWork(){
        return "1".equals(getValue(SystemConfigModel.IS_ENABLE_WORK, "0"));
    }


    /**
     * 获取需要认证的域名Url配置，以";"或"；"分隔
     * @return
     */
    public static String[] getDomainRequireAuthUrls() {
        String domainRequireAuthUrlString = getValue(SystemConfigModel.DOMAIN_REQUIRE_AUTH_CONFIGURATION, null);
        if (TextUtils.isEmpty(domainRequireAuthUrlString)){
            return  null;
        }else {
            // The regex alternation matches either the ASCII or the full-width semicolon; e.g.
            // "a.com;b.com；c.com" gives three entries. String.split drops trailing empty strings
            // but keeps leading or inner ones, and entries are not trimmed.
            return  domainRequireAuthUrlString.split(";|\uff1b");
        }
    }

    /**
     * 获取域邮前缀配置信息
     * @return
     */
    public static String getEmailAddressPrefixSetting() {
        return getValue(SystemConfigModel.EMAIL_ADDRESS_PREFIX_SETTING, null);
    }

    public static boolean isVideoServerEnabled(){
        int videoServerMode = getVideoServerMode();
        // Only modes 1 and 2 count as enabled; the default 0 and any other value such as 3 do not.
        return videoServerMode == 1
                || videoServerMode == 2;
    }

    /**
     * 视频服务器模式
     * @return
     */
    public static int getVideoServerMode(){
        // Negative values are clamped to 0 and unparsable text leaves 0, so the result is never
        // negative.
        int val = 0;
        try{
            val = Integer.parseInt(getValue(VIDEO_SERVER_MODE, "0"));
            if(val < 0){
                val = 0;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return val;
    }


    /**
     * 记录位置的时段
     * @return
     */
    public static long getRecordLocationDuration(){
        // Same clamping as getVideoServerMode but with Long.parseLong, so values beyond int range
        // are accepted; e.g. "-5" gives 0.
        long val = 0;
        try{
            val = Long.parseLong(getValue(RECORD_LOCATION_DURATION, "0"));
            if(val < 0){
                val = 0;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return val;
    }

    public static boolean isRecordLocationDurationEnable(){
        // Enabled only for a strictly positive duration, so the default 0, negatives and
        // unparsable text all mean disabled.
        return getRecordLocationDuration() > 0;
    }


    /**
     * 是否开启AnyChat
     * @return
     */
    public static boolean isAnyChatEnable(){
        return "1".equals(getValue(SystemConfigModel.ANYCHAT_IS_ENABLED, "1"));
    }


    public static String getVideoServerAgoraKey(){
        // No default is passed, so this returns null when the row is missing or its value is
        // empty.
        return getValue(VIDEO_SERVER_AGORA_KEY);
    }

    /**
     * 是否开启全员禁言
     * @return
     */
    public static boolean isEnableGroupSilent(){
        return "1".equals(getValue(SystemConfigModel.IS_ENABLE_GROUP_SILENT, "1"));
    }


    /**
     * 开启架构群成员个数上限
     * @return
     */
    public static int getOrgChatUserCountLimit(){
        int val = 0;
        try{
            val = Integer.parseInt(getValue(ORG_CHAT_USER_COUNT_LIMIT, "500"));
        }catch(Throwable e){
            e.printStackTrace();
        }
        // This check sits outside the try, so a parse failure (which leaves 0) and a stored 0 or
        // negative both end up at 500.
        if(val <= 0){
            val = 500;
        }
        return val;
    }


    /**
     *
     *安全警告参数
     * @return
     */
    public static String getSafetyWarningActionParams(){
        // Returns null when the row is missing or empty, since no default is given.
        return getValue(SAFETY_WARNING_ACTION_PARAMS);
    }

    /**
     *安全警告频率
     * @return
     */
    public static int getSafetyWarningFrequency(){
        int val = 0;
        try{
            // Negative values become 0, and parse failures keep 0.
            val = Integer.parseInt(getValue(SAFETY_WARNING_FREQUENCY, "0"));
            if( val < 0){
                val = 0;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 是否发送删除会话命令
     * @return
     */
    public static boolean isSendCmdDeleteConversation(){
        // Inverted flag: true only when the stored value is exactly "0"; a missing or empty row
        // defaults to "1" and gives false.
        return "0".equals(getValue(CLEARED_MESSAGE_CAN_BE_OBTAIN,"1"));
    }





    /**
     * Drops the cached snapshot so the next getByCode reloads the table; the next lookup only sees
     * rows written since the cache was filled after this runs.
     */
    public static void reset(){
        cacheList = null;
    }
}
