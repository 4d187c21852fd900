/*
 * Declares sign-in entry points: start calls that open sign-in, list, attendance and detail
 * screens, and make calls that return Intents instead.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.DUserModel;

import java.util.ArrayList;

public interface ISignInApi {
    void startSignIn(Context context);
    void startSignInList(Context context);
    void startAttendence(Context context);
    void startSignInList(Context context, String sendFromId);
    void startSignInDetail(Context context, String linkId);
    Intent makeSignInIntent(Context context);
    Intent makeSignInListIntent(Context context);
    /**
     * Recipients arrive both as user models and as selected id strings.
     */
    void startSignIn(Context context, String chatTitle, boolean isGroup, ArrayList<DUserModel> recipientUserList, ArrayList<String> selectedIdList);
    /**
     * Adds an int signType to the overload above; makeSignInStartIntent takes the same parameters
     * and returns an Intent.
     */
    void startSignIn(Context context, String chatTitle, boolean isGroup, ArrayList<DUserModel> recipientUserList, ArrayList<String> selectedIdList, int signType);
    Intent makeSignInStartIntent(Context context, String chatTitle, boolean isGroup, ArrayList<DUserModel> recipientUserList, ArrayList<String> selectedIdList, int signType);
    Intent makeSelectLocationIntent(Context context);
}
