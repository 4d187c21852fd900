/*
 * Declares the second disk contract: saving a file to the server, refreshing disk configuration
 * and category order, creating shares from selected objects, and building Intents for the main,
 * select, directory, detail and share screens.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;

import java.io.File;
import java.util.List;

public interface IDisk2Api {
    /**
     * Extra key telling which share list to show, with 0 for items shared by the user and 1 for
     * items shared to them.
     */
    String KEY_DISK_SHARE_VIEW_TYPE_SPECIFY = "KEY_DISK_SHARE_SPECIFY_VIEW_TYPE";
    int DISK_SHARE_VIEW_TYPE_SHARE_BY_ME = 0;
    int DISK_SHARE_VIEW_TYPE_SHARE_TO_ME = 1;

    void saveFileToServer(String fileName, File file);
    void updateConfig();
    void updateCategorySort();
    /**
     * Declared to throw Throwable, as is makeShareMainIntent, so both need a broad catch.
     */
    boolean checkIsSameDiskConfig(List<String> diskCategoryCodeList) throws Throwable;

    DiskShareModel createShare(DiskModel parentDiskModel, List<String> selectedObjectList, String message);

    Intent makeMainIntent(Context context);
    Intent makeSelectIntent(Context context);
    Intent makeSelectDirectoryIntent(Context context);
    Intent makeSelectDirectoryOnlySelfIntent(Context context);
    Intent makeSelectIntent(Context context, boolean isDirectory, List<DiskModel> inDiskModelList, int excludeId);
    Intent makeDirDetailIntent(Context context, DiskModel parentDiskModel, boolean isShowOperate);

    Intent makeDetailIntent(Context context, String seDiskId);
    Intent makeDetailIntent(Context context, DiskModel parentDiskModel, String seObjectId);
    Intent makeDetailIntent(Context context, DiskModel selectDiskModel, DiskShareModel selectDiskShareModel);
    Intent makeShareMainIntent(Context context) throws Throwable;
    Intent makeSharedFileListIntent(Context context, DiskShareModel diskShareModel);
    /**
     * The isFromMain flag marks opening from the main screen; the two-argument form omits it.
     */
    Intent makeSharedFileListIntent(Context context, DiskShareModel diskShareModel, boolean isFromMain);
}
