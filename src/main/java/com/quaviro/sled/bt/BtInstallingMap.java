/*
 * Holds one lazily created map from String keys to Integer values, which every caller of
 * getInstance shares.
 */
package com.quaviro.sled.bt;

import java.util.HashMap;

//正在安装的管理
public class BtInstallingMap extends HashMap<String, Integer> {
    protected static BtInstallingMap instance;
    public static BtInstallingMap getInstance(){
        if(instance == null){
            instance = new BtInstallingMap();
        }
        return instance;
    }
}
