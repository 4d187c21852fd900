/*
 * Initializes the map SDK with the application context, guarded by a flag that is checked before
 * and inside a class lock and is set after the first call.
 */
package com.quaviro.sled.baidu;

import com.baidu.mapapi.SDKInitializer;
import com.quaviro.sled.BaseApplication;

public class BaiduInit {
    protected static boolean IS_BD_SDK_INIT = false;
    public static void checkBdSdkInit(){
        if(!IS_BD_SDK_INIT){
            synchronized (BaiduInit.class){
                if(!IS_BD_SDK_INIT){
                    // Prints the caller's stack trace, showing which path triggered
                    // initialization.
                    new Throwable().printStackTrace();
                    SDKInitializer.initialize(BaseApplication.Instance);
                }
            }
            IS_BD_SDK_INIT = true;
        }
    }
}
