/*
 * Declares the local-file and image contract that DiskApi implements, plus extra keys for the
 * image selector and a callback for a selected path.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.FileModel;

import java.util.List;

public interface IDiskApi {
    /**
     * Extra keys shared by the image selector and its callers.
     */
    String IMAGE_SELECTOR_EXTRA_FILEDATA = "fileData";
    String IMAGE_SELECTOR_EXTRA_PATHDATA = "pathData";

    String IMAGE_SELECTOR_EXTRA_IS_SELECT__VIDEO_ENABLE = "isSelectVideoEnable";

    Intent generateGoLocalIntent(Context context, int operate_type, String targetId, int targetType);
    void goLocalSendMsg(Context context, Activity activity, int operate_type, String targetId, int targetType);
    void goLocalSave(Context context, int operate_type, String path);
    void goLocalBrowse(Context context, int operate_type);

    /**
     * @see com.quaviro.sled.fragment.ImageBrowserFragment 在启动打开intent页面，需要将imageData存入ImageBrowserFragment.fileDataStack，
     * */
    Intent getPicBrowserIntent(Context context, List<FileModel> imageData);

    Intent getPicSelectorIntent(Context context);
    /**
     * DiskApi stores this boolean under the ignore_max_count_flag extra.
     */
    Intent getPicSelectorIntent(Context context, boolean isSelectVideo);

    void goLocalChoice(Context context, Activity activity, int operate_type, int requestCode);
    Intent getLocalChoiceIntent(Context context);

    void goLocalUpLoad(Context context, Activity activity, int operate_type, int requestCode);

    Intent generateNewLocalFileIntent(Context context, int type);


    /**
     * onSelected receives the activity that made the choice and the chosen path, and returns a
     * boolean.
     */
    interface OnSelectedListener {
        boolean onSelected(Activity activity, String selectPath);
    }
}
