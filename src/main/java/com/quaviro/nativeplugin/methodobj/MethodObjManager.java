package com.quaviro.nativeplugin.methodobj;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the method objects handed to pages, by id.
 */
public class MethodObjManager {
    private static final MethodObjManager instance = new MethodObjManager();

    protected Map<String, IMethodObj> methodObjMap = new ConcurrentHashMap<>();

    public static MethodObjManager getInstance() {
        return instance;
    }

    public String put(IMethodObj methodObj) {
        String methodId = UUID.randomUUID().toString();
        methodObjMap.put(methodId, methodObj);
        return methodId;
    }

    public IMethodObj get(String methodId) {
        return methodId == null ? null : methodObjMap.get(methodId);
    }

    public void remove(String methodId) {
        methodObjMap.remove(methodId);
    }
}
