/*
 * Implements IBShare with every method empty, so shares of any kind, lifecycle forwarding and
 * callback registration all have no effect and no result is ever reported.
 */
package com.quaviro.sdk.share.impl;

import android.content.Intent;

import com.quaviro.sdk.share.IBShare;
import com.quaviro.sdk.share.Share;

/**
 * Usable wherever an IBShare is expected; every call returns at once without reading its
 * arguments.
 */
public class SMSShare implements IBShare {

    @Override
    public void shareText(String title, String desc) {

    }

    @Override
    public void shareImage(String title, String desc, String imageUri) {

    }

    @Override
    public void shareVoice(String title, String desc, String imageUri, String voiceUri, String targetUri) {

    }

    @Override
    public void shareMusic(String title, String desc, String imageUri, String musicUri, String targetUri) {

    }

    @Override
    public void shareVideo(String title, String desc, String imageUri, String videoUri, String targetUri) {

    }

    @Override
    public void shareWebPage(String title, String desc, String imageUri, String webUri) {

    }

    @Override
    public void shareApp(String title, String desc, String imageUri, String appId, String targetUri) {

    }

    @Override
    public void shareFile(String title, String desc, String imageUri, String fileUri) {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The callback is not kept, so callers never get onSuccess, onFail or onCancel from this
     * implementation.
     */
    @Override
    public void setCallback(Share.Callback callbac) {

    }

}
