/*
 * Asks whether the given applying user may access the contact list; the callback declares only
 * onSuccess, the single outcome it can signal.
 */
package com.quaviro.sled.module;

import android.content.Context;

import com.quaviro.sled.model.ApplyFriendUserModel;

public interface IContactPermissionControlApi {

        /**
         * @description 检查能否查看通讯录
         * @param applyUser
         */
         void accessFriend(Context context, ApplyFriendUserModel applyUser, AccessFriendCallback accessFriendCallback);

         /**
          * 检查通讯录权限
          */
         interface AccessFriendCallback{
                 void onSuccess();
         }

}
