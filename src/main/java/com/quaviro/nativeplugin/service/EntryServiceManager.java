/*
 * Keeps the list of running plugin entry services in ACache under one key, and starts or stops
 * each one through a service object created by its engine. Instances hold no fields, so every
 * instance works on the same persisted list. Each add or remove loads the list, changes it and
 * writes it back. Two entries are treated as the same service when both engine and entry point are
 * equal.
 */
package com.quaviro.nativeplugin.service;

import com.quaviro.AppContainer;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.sled.util.ACache;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.UtilsSdk;

import java.util.ArrayList;
import java.util.Iterator;

public class EntryServiceManager {
    protected static EntryServiceManager _instance;

    protected static final String RUNNING_SERVICES_KEY = "NativePluginRunningServices";

    public static EntryServiceManager getInstance(){
        if(_instance == null){
            synchronized (EntryServiceManager.class){
                if(_instance == null){
                    _instance = new EntryServiceManager();
                }
            }
        }
        return _instance;
    }

    public EntryServiceManager(){

    }

    public ArrayList<EntryInfo> getRunningServices(){
        // When nothing is cached yet, a new empty list is returned, so callers never get null.
        ArrayList<EntryInfo> result = (ArrayList<EntryInfo>)ACache.get(UtilsSdk.application).getAsObject(RUNNING_SERVICES_KEY);
        if(result == null){
            result = new ArrayList<EntryInfo>();
        }
        return result;
    }

    protected void saveRunningServices(ArrayList<EntryInfo> services){
        ACache.get(UtilsSdk.application).put(RUNNING_SERVICES_KEY,services);
    }

    public void addService(EntryInfo entryInfo){
        ArrayList<EntryInfo> services = this.getRunningServices();
        for(EntryInfo item : services){
            if(isSameService(item,entryInfo)){
                // A duplicate is only logged: it is neither started again nor stored a second
                // time.
                LogPrint.warning(String.format("service is running! entryInfo:%s",entryInfo));
                return;
            }
        }
        //加载服务
        this.startService(entryInfo);
        services.add(entryInfo);
        //保存服务
        this.saveRunningServices(services);
    }

    public void startService(EntryInfo entryInfo){
        // Each start or stop builds a fresh service object, and init runs before startService or
        // stopService.
        IService service = AppContainer.instance.getEngineImpl(entryInfo.getEngine()).createEngineService();
        service.init(AppContainer.application,entryInfo);
        service.startService();
    }

    public void removeService(EntryInfo entryInfo){
        ArrayList<EntryInfo> services = this.getRunningServices();
        Iterator<EntryInfo> iterator = services.iterator();
        while (iterator.hasNext()){
            EntryInfo item = iterator.next();
            // The loop continues past a match, so every stored duplicate is stopped and removed,
            // with a save after each removal.
            if(this.isSameService(item,entryInfo)){
                //卸载服务
                this.stopService(entryInfo);
                iterator.remove();
                //保存服务
                this.saveRunningServices(services);
            }
        }
    }

    public void stopService(EntryInfo entryInfo){
        IService service = AppContainer.instance.getEngineImpl(entryInfo.getEngine()).createEngineService();
        service.init(AppContainer.application,entryInfo);
        service.stopService();

    }

    protected boolean isSameService(EntryInfo serviceA, EntryInfo serviceB){
        return serviceA.getEngine().equals(serviceB.getEngine()) && serviceA.getEntryPoint().equals(serviceB.getEntryPoint());
    }
}
