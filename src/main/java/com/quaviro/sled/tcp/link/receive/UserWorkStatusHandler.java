/*
 * Applies a pushed work-status change for one user. The JSON gives the user id and the status
 * name. The stored user model is updated, saved and notified only when its status differs. Every
 * pending QueryUserWorkStatusSendPackage for that user is then completed.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.QueryUserWorkStatusSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserWorkStatusHandler extends BaseHandler {

    public UserWorkStatusHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        String json = new String(pkg.getDataContents()[0].getData());

        JSONObject jsonObject = new JSONObject(json);
        final String userId = JsonUtil.getString(jsonObject, "userId");
        String workStatus = JsonUtil.getString(jsonObject, "workStatusName");
        DUserModel user = DUserModel.getUserById(userId);
        // Save and change notification are skipped when StringUtil reports the stored and incoming
        // status as equal.
        if(!StringUtil.isEqualsNoCaseEmptyOrNull(user.getWorkStatus(), workStatus)) {
            user.setWorkStatus(workStatus);
            user.save();
            user.notifyChange();
        }
        // Matches are gathered first and completed after the loop, so sendSuccess is not called
        // while the client's package list is being walked. The callback always returns false, so
        // every queued package is visited and several queries for the same user are all answered.
        final List<QueryUserWorkStatusSendPackage> pkgList = new ArrayList<>();
        client.foreachPkgList(new Method.Func1E<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage pkg) throws Exception {
                if (pkg instanceof QueryUserWorkStatusSendPackage) {
                    QueryUserWorkStatusSendPackage queryPkg = (QueryUserWorkStatusSendPackage) pkg;
                    if (userId.equals(queryPkg.getUserId()))
                        pkgList.add(queryPkg);
                }
                return false;
            }
        });
        for(QueryUserWorkStatusSendPackage queryPkg : pkgList)
                client.sendSuccess(queryPkg);
    }
}
