/*
 * Answers an online-status query. The reply JSON carries the packetId the query was sent with and
 * an array of online user ids. The ids are copied into a list, which is attached to the pending
 * QueryUserOnlineStatusSendPackage in the client's package list with the same id. That package is
 * then completed through sendSuccess.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.QueryUserOnlineStatusSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOnlineStatusHandler extends BaseHandler {

    public UserOnlineStatusHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        String json = new String(pkg.getDataContents()[0].getData());

        JSONObject jsonObject = new JSONObject(json);
        String packageId = JsonUtil.getString(jsonObject, "packetId");
        JSONArray jsonUserIdArray = JsonUtil.getJSONArray(jsonObject, "userId");
        // Filled before the package list is walked, so the matched query receives the complete
        // list.
        final List<String> onlineUserIds = new ArrayList<String>();

        int len = jsonUserIdArray.length();
        for (int i = 0; i < len; i++) {
            String userId = jsonUserIdArray.getString(i);
            onlineUserIds.add(userId);
        }

        // Only the query whose packageId equals the reply's packetId returns true. Every other
        // queued package returns false and is left untouched.
        client.foreachPkgList(new Method.Func1E<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage pkg) throws Exception {
                if (pkg instanceof QueryUserOnlineStatusSendPackage) {
                    QueryUserOnlineStatusSendPackage queryPkg = (QueryUserOnlineStatusSendPackage) pkg;
                    if (packageId.equals(queryPkg.getPackageId())) {
                        queryPkg.setResult(onlineUserIds);
                        client.sendSuccess(queryPkg);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
