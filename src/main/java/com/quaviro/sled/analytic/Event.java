/*
 * Holds one user-behaviour analytics event as plain strings, with the device id and phone model
 * shared by all events. EventIntentService fills the fields directly from package code. Outside
 * the package they can only be read through the getters. ModuleCategory pairs each module with the
 * display label that EventLogHelper records as the category string.
 */
package com.quaviro.sled.analytic;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.util.DeviceUniqueIdFactory;

public class Event
{
    public static enum ModuleCategory
    {
        Service("企业服务"),
        ServiceAccount("服务号"),
        Login("登录"),
        SignIn("签到"),
        Device("设备管理"),
        Organization("用户组织"),
        Group("群组"),
        MicroBlog("动态"),
        APP("应用"),
        AppPackage("程序包");

        ModuleCategory(String value)
        {
            this.value = value;
        }

        /**
         * This label, not the constant's name, is what gets logged as moduleCategory.
         */
        protected String value;
    }

    /**
     * Computed once, when the class loads, from the application instance, so it must already exist
     * by then.
     */
    protected static String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);

    protected static String deviceType = DeviceUniqueIdFactory.getPhoneModel();

    protected String moduleCategory;

    protected String moduleName;

    protected String eventType;

    /**
     * Milliseconds since the epoch, as a decimal string, taken when the event was raised.
     */
    protected String eventTime;

    protected String eventEntry;

    protected String eventParams;

    protected String targetId;

    protected String targetName;

    public String getModuleCategory()
    {
        return moduleCategory;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public String getEventType()
    {
        return eventType;
    }

    public String getEventTime()
    {
        return eventTime;
    }

    public String getEventEntry()
    {
        return eventEntry;
    }

    public String getEventParams()
    {
        return eventParams;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public static String getDeviceId()
    {
        return deviceId;
    }

    public static String getDeviceType()
    {
        return deviceType;
    }
}
