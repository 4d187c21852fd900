/*
 * Satisfies IContactPermissionControlApi with an empty accessFriend, which does not call the
 * AccessFriendCallback it receives.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;

import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.module.IContactPermissionControlApi;

public class EmptyContactPermissionControlApi implements IContactPermissionControlApi {
    @Override
    public void accessFriend(Context context, ApplyFriendUserModel applyFriendUserModel, final AccessFriendCallback callback) {

    }
}
