/*
 * Satisfies IDiskApi with no local-file logic. Each Intent-returning method, whatever its type,
 * count or file-list arguments, yields a NormalFragmentActivity intent hosting TestFragment. The
 * void goLocal methods only call the inherited doNothing() and start nothing. Nothing is stored,
 * so call order does not matter.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.IDiskApi;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class EmptyDiskApi extends EmptyApi implements IDiskApi {
    @Override
    public String getModuleName() {
        // Same localized disk label as EmptyDisk2Api.
        return UITools.getLocaleTextResource(R.string.disk_text);
    }


    @Override
    public Intent generateGoLocalIntent(Context context, int type, String categoryId, int catalog) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void goLocalSendMsg(Context context, Activity activity, int target_type, String targetId, int targetType) {
        doNothing();
    }

    @Override
    public void goLocalChoice(Context context, Activity activity, int maxCount, int requestCode) {
        // No activity is started, so nothing ever answers the given requestCode or honours
        // maxCount.
        doNothing();
    }

    @Override
    public Intent getLocalChoiceIntent(Context context) {
        // Returns the TestFragment intent directly, without the doNothing() call most siblings
        // make.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void goLocalUpLoad(Context context, Activity activity, int requestCode, int json) {
        doNothing();
    }

    @Override
    public void goLocalSave(Context context, int type, String attachmentUUID) {
        doNothing();
    }

    @Override
    public void goLocalBrowse(Context context, int type) {
        doNothing();
    }

    @Override
    public Intent getPicBrowserIntent(Context context, List<FileModel> fileData) {
        doNothing();
        // The fileData list is not read, so an empty or null list gives the same intent.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent getPicSelectorIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent getPicSelectorIntent(Context context, boolean exclude) {
        // The exclude flag has no effect, and doNothing() is not called here.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent generateNewLocalFileIntent(Context context, int maxCount) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
}
