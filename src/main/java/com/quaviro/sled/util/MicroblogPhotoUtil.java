package com.quaviro.sled.util;

import android.widget.ImageView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;

/** Avatars of microblog accounts and users, drawn by the contact module. */
public class MicroblogPhotoUtil {
    public static void setMicroblogPhoto(BlogAccountModel account, ImageView imageView) {
        ModuleApiManager.getContactApi().setAvatar(imageView, CommonStatic.accountTypeToTalkWithType(account.getAccountType()),
                account.getAccountId(), account.getAccountName());
    }

    public static void setMicroblogUserPhoto(DUserModel user, ImageView imageView) {
        ModuleApiManager.getContactApi().setAvatar(imageView, IContactApi.TYPE_USER, user.getUserId(), user.getName());
    }
}
