/*
 * Implements the local-file and image part of the disk API by building Intents for
 * NormalFragmentActivity, each naming the fragment to host: the local file screen, the image
 * browser, the image selector or the new-file screen. Each method then either returns the Intent
 * or starts it, with the mode carried in the operate_type extra; choosing and new-file use the
 * fixed value 4 and uploading uses 5. It extends EmptyApi for the members it does not override.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.fragment.ImageBrowserFragment;
import com.quaviro.sled.fragment.ImageSelectorFragment;
import com.quaviro.sled.fragment.MyLocalMainFragment;
import com.quaviro.sled.fragment.NewLocalFileFragment;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class DiskApi extends EmptyApi implements IDiskApi{
    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.disk_text);
    }

    @Override
    public Intent generateGoLocalIntent(Context context, int operate_type, String targetId, int targetType) {
        Intent intent = NormalFragmentActivity.makeIntent(context,
                MyLocalMainFragment.class);
        intent.putExtra("targetId",targetId);
        intent.putExtra("operate_type", operate_type);
        // targetType 1 becomes the string user and 2 becomes group; any other value adds no
        // targetType extra, so 0 leaves only targetId and operate_type.
        if(targetType==1)
            intent.putExtra("targetType", "user");
        else if(targetType == 2)
            intent.putExtra("targetType", "group");
        return intent;
    }

    @Override
    public void goLocalSendMsg(Context context, Activity activity, int operate_type, String targetId, int targetType) {
        Intent intent = generateGoLocalIntent(context, operate_type, targetId, targetType);
        // Request code 9 is fixed, so the calling activity must check for 9 in onActivityResult to
        // receive the result.
        activity.startActivityForResult(intent, 9);
    }

    @Override
    public void goLocalSave(Context context, int operate_type, String path) {
        Intent intent = NormalFragmentActivity.makeIntent(context,
                MyLocalMainFragment.class);
        intent.putExtra("operate_type",operate_type);
        intent.putExtra("save_path",path);
        context.startActivity(intent);
    }

    @Override
    public void goLocalBrowse(Context context, int operate_type) {
        Intent intent = NormalFragmentActivity.makeIntent(context,
                MyLocalMainFragment.class);
        intent.putExtra("operate_type",operate_type);
        context.startActivity(intent);
    }

    @Override
    public Intent getPicBrowserIntent(Context context, List<FileModel> fileData) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ImageBrowserFragment.class);
        intent.putExtra("FLAG_FULLSCREEN",true);
        // The list is not an extra; it is pushed onto the static
        // ImageBrowserFragment.fileDataStack, so each call adds one entry and the returned Intent
        // should be started once per call.
        ImageBrowserFragment.fileDataStack.add(fileData);
        return intent;
    }

    @Override
    public Intent getPicSelectorIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ImageSelectorFragment.class);
    }

    @Override
    public Intent getPicSelectorIntent(Context context, boolean ignoreMaxCount) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ImageSelectorFragment.class);
        // Stored under ignore_max_count_flag, the key the image selector is given for this
        // boolean.
        intent.putExtra("ignore_max_count_flag", ignoreMaxCount);
        return intent;
    }

    @Override
    public void goLocalChoice(Context context, Activity activity, int operate_type, int requestCode) {
       Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        // operate_type is set to 4, the same value getLocalChoiceIntent uses, and the result comes
        // back under the caller's requestCode.
        intent.putExtra("operate_type", 4);
       activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Intent getLocalChoiceIntent(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        intent.putExtra("operate_type",4);
        return intent;
    }

    @Override
    public void goLocalUpLoad(Context context, Activity activity, int operate_type, int requestCode) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MyLocalMainFragment.class);
        // Upload mode is operate_type 5, with the result returned under the caller's requestCode.
        intent.putExtra("operate_type",5);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public Intent generateNewLocalFileIntent(Context context, int type) {
        Intent intent = NormalFragmentActivity.makeIntent(context,
                NewLocalFileFragment.class);
        intent.putExtra("operate_type", 4);
        // Only type 1 gives onlyLocalFile true; any other type, including 0, gives false.
        intent.putExtra("onlyLocalFile",type==1);
        return intent;
    }
}
