/*
 * Starts VideoRecordStartActivity from the current context with a plain explicit intent, carrying
 * no extras and ignoring all params.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.VideoRecordStartActivity;

public class VideoRecordStartActionInvoker extends BaseActionInvoker {

    public VideoRecordStartActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        Intent intent = new Intent(context, VideoRecordStartActivity.class);
        context.startActivity(intent);
    }
}
