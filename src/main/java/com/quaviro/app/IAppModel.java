/*
 * Describes an app: its identity, version range, entry point, size, startup data and dependent
 * plugins; getType holds the int value of an AppType.
 */
package com.quaviro.app;

import com.quaviro.db.PluginModel;

import java.util.Map;

public interface IAppModel {
    String getCode();

    String getName();

    enum AppType{
        cordova260(1),
        cordova(2),
        weex(3),
        apk(4);

        public final int value;
        AppType(int value) {
            this.value = value;
        }

        /**
         * Matches the numeric value, e.g. 3 gives weex; an unknown number gives null.
         */
        public static AppType fromType(int type){
            for (AppType e:values()){
                if(e.value == type){
                    return e;
                }
            }
            return null;
        }

        /**
         * Matches the exact constant name, so "weex" works but "Weex" gives null.
         */
        public static AppType fromType(String type){
            for (AppType e:values()){
                if(e.name().equals(type)){
                    return e;
                }
            }
            return null;
        }
    }

    int getType();

    int getVersionNumber();

    int getMinVersionNumber();

    String getEntryPoint();

    long getSize();

    String getNativeCode();

    boolean isSilentInstallation();

    Map<String, Object> getStartupParamsMap();

    PluginModel[] getDependentPluginsArray();
}
