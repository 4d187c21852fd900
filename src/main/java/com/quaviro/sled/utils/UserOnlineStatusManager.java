/*
 * Keeps an in-memory map from user id to online status and updates it by sending a status query
 * over the message link for one user at a time. A status reads as unknow until a query for that
 * user succeeds; each success records online or offline and then runs the caller's callback.
 */
package com.quaviro.sled.utils;

import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.send.QueryUserOnlineStatusSendPackage;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Map;

public class UserOnlineStatusManager extends HashMap<String, Boolean>
{
    public static enum OnlineStatus
    {
        unknow,
        online,
        offline
    }

    private static UserOnlineStatusManager instance;

    /**
     * The shared instance is created lazily on first call, so every caller reading statuses sees
     * the same onlineMap.
     */
    public static UserOnlineStatusManager getInstance()
    {
        if(instance == null)
        {
            instance = new UserOnlineStatusManager();
        }
        return instance;
    }

    private Map<String, OnlineStatus> onlineMap;

    public UserOnlineStatusManager()
    {
        onlineMap = new HashMap<String, OnlineStatus>();
    }

    /**
     * Users never queried, or whose queries have not succeeded, return unknow rather than null.
     */
    public OnlineStatus getOnlineStatus(String userId)
    {
        OnlineStatus ret = onlineMap.get(userId);
        if(ret == null)
        {
            ret = OnlineStatus.unknow;
        }
        return ret;
    }

    /**
     * The callback is invoked only from success(); until then the cached status, if any, is left
     * as it was.
     */
    public void requestOnlineStatus(String userId, final Method.ActionE callback)
    {
        MessageService.getClient().sendPackage(new QueryUserOnlineStatusSendPackage(userId){
            @Override
            protected void success() {
                super.success();
                try
                {
                    // The user counts as online only when the query result contains the id;
                    // otherwise offline is stored. An exception here or in the callback is printed
                    // and swallowed.
                    boolean isOnline = getResult().contains(userId);
                    if(isOnline)
                    {
                        onlineMap.put(userId, OnlineStatus.online);
                    }
                    else
                    {
                        onlineMap.put(userId, OnlineStatus.offline);
                    }
                    if(callback != null)
                    {
                        callback.invoke();
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

}
