/*
 * Satisfies the IDisk2Api contract without any disk logic of its own. Its Intent factories ignore
 * their filter, model and share arguments and most of them build the same NormalFragmentActivity
 * intent hosting TestFragment, so callers land on that one fragment; two return null instead. The
 * action methods for saving, sorting and config refresh only call the inherited doNothing(), and
 * the query methods give fixed null or false results. No state is kept, so calls may come in any
 * order.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.IDisk2Api;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.util.List;

public class EmptyDisk2Api extends EmptyApi implements IDisk2Api {
    @Override
    public String getModuleName() {
        // The label is the localized disk text, the same resource EmptyDiskApi uses, so both disk
        // modules show one name.
        return UITools.getLocaleTextResource(R.string.disk_text);
    }

    @Override
    public Intent makeMainIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSelectIntent(Context context){
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSelectIntent(Context context, boolean multipleChoose, List<DiskModel> filterDisks, int limitCount) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSelectDirectoryIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSelectDirectoryOnlySelfIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeDetailIntent(Context context, String entityId) {
        doNothing();

        // Unlike the other detail overloads this one returns null, so a caller has no intent to
        // start.
        return null;
    }

    @Override
    public Intent makeDetailIntent(Context context, DiskModel diskModel, String shareToken) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeDetailIntent(Context context, DiskModel diskModel, DiskShareModel shareModel) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSharedFileListIntent(Context context, DiskShareModel shareModel) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSharedFileListIntent(Context context, DiskShareModel shareModel, boolean showBacktoSelfDisk){
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeDirDetailIntent(Context context, DiskModel diskModel, boolean isSendDir) {
        // Builds the shared TestFragment intent without the doNothing() call its siblings make;
        // isSendDir has no effect.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void saveFileToServer(String attachmentUUID, File file) {
        doNothing();
    }

    @Override
    public void updateCategorySort() {
        doNothing();
    }

    @Override
    public void updateConfig() {
        doNothing();
    }

    @Override
    public DiskShareModel createShare(DiskModel disk, List<String> receiverCodes, String message) {
        doNothing();
        // No share is built and null is returned, so the receiver codes and message are dropped.
        return null;
    }

    @Override
    public boolean checkIsSameDiskConfig(List<String> user_eCodes) throws Throwable {
        doNothing();
        // Reports false for any list, null or empty included, and throws nothing despite the
        // declared Throwable.
        return false;
    }

    @Override
    public Intent makeShareMainIntent(Context context) throws Throwable {
        doNothing();
        // Returns null, so there is no share screen intent to start.
        return null;
    }
}
