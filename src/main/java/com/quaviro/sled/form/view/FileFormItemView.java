/*
 * Form item holding a list of attached files, shown as row views with an add button. setViews
 * rebuilds rows from the model's JSONArray, skipping entries without a diskId or with one already
 * present. The add button offers a local file or a disk file; each choice adds a row, records the
 * file through addFile and calls changed. Deleting a row removes its file and hides the list once
 * it is empty. submit writes toJson() into the model after the base submit.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.module.IDiskApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileFormItemView extends AbstractFileItemView {
    public FileFormItemView(Context context) {
        super(context);
    }

    protected ViewGroup listView;
    protected View addView;
    @Override
    public View createContentView() {
        View contentView = layoutInflater.inflate(R.layout.form_item_file_view, null);
        listView = (ViewGroup) contentView.findViewById(R.id.list_view);
        addView = contentView.findViewById(R.id.add_view);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });
        return contentView;
    }

    @Override
    protected boolean validate(OObject<String> errorMsg) {
        // Example: a required item with zero files fails with the model's required-field message;
        // an optional item always passes.
        if(model.isRequired() && data.size() == 0) {
            errorMsg.set(model.makeRequiredErrorMsg());
            return false;
        }
        return true;
    }

    @Override
    public void setViews() {
        // With no stored value, no rows are built and the list keeps its current visibility.
        JSONArray value = fileFormItemModel.getValue();
        if(value == null) {
            return;
        }
        try {
            int len = value.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = value.getJSONObject(i);
                // Entries are deduplicated by diskId, so calling setViews again does not add the
                // same stored file twice. An entry without diskId is skipped and the loop goes on
                // with the entries after it.
                String diskId = jsonObject.optString("diskId", null);
                if (diskId == null) {
                    continue;
                }

                if (!isExists(diskId)) {
                    // addFile turns the JSON entry into a DiskFileModel, and that same object
                    // becomes the row's model.
                    DiskFileModel newObject = addFile(jsonObject);
                    addFileItemView(newObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readOnly() {
        super.readOnly();
        // Read-only mode hides the add button, but existing rows stay.
        addView.setVisibility(GONE);
    }

    /**
     * fileItem is a File, a DiskFileModel or an UploadNewDiskFileModel, depending on where the
     * file came from. Deleting a row passes this same object to removeFile.
     */
    protected void addFileItemView(final Object fileItem) {
        FileFormItemViewItemView formItemViewItemView = new FileFormItemViewItemView(getContext()) {
            @Override
            protected void delete(View child) {
                super.delete(child);
                // Order on delete: drop the file from data, remove the row, hide the list if
                // nothing is left, then report the change.
                FileFormItemView.this.removeFile(fileItem);
                FileFormItemView.this.listView.removeView(child);
                if (FileFormItemView.this.data.size() == 0) {
                    FileFormItemView.this.listView.setVisibility(GONE);
                }
                FileFormItemView.this.changed();
            }
        };
        formItemViewItemView.setModel(fileItem);
        listView.addView(formItemViewItemView);
        // Any added row makes the list visible again after a delete may have hidden it.
        listView.setVisibility(VISIBLE);
    }

    protected void chooseFile() {
        final String[] menuItems = {
                UITools.getLocaleTextResource(R.string.select_local_file),
                UITools.getLocaleTextResource(R.string.select_disk_file),
        };
        // Overriding hide removes the item's focus whenever the sheet closes, including after a
        // choice is made.
        final ActionSheet actionSheet = new ActionSheet(getContext()) {
            @Override
            public void hide() {
                super.hide();
                FileFormItemView.this.tUnFocus();
            }
        };
        actionSheet.show(menuItems, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                actionSheet.hide();
                // Indexes follow the menu order: 0 is a local file and 1 is a disk file.
                if (index == 0) {
                    chooseLocalFile();
                } else if (index == 1) {
                    chooseDiskFile();
                }
            }
        }, true);
    }

    protected void chooseLocalFile() {
        IDiskApi diskApi = ModuleApiManager.getDiskApi();
        Intent intent = diskApi.generateGoLocalIntent(getContext(), 4, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), 1);
        // The result arrives in the callback on the current activity; results other than RESULT_OK
        // are ignored.
        CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("path");
                    // The returned "path" extra becomes a File, which serves as both the row model
                    // and the recorded file.
                    File file = new File(path);
                    addFileItemView(file);
                    addFile(file);
                    changed();
                }
            }
        });
    }

    protected void chooseDiskFile() {
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(getContext());
        CMBaseActivity.currentActivity.startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    DiskModel model = (DiskModel) data.getSerializableExtra("model");
                    // The chosen disk entry is repackaged: its id becomes the hash, its name the
                    // path and its size the byte count.
                    UploadNewDiskFileModel uploadDiskFileModel = new UploadNewDiskFileModel();
                    uploadDiskFileModel.setHash(model.getId());
                    uploadDiskFileModel.setPath(model.getName());
                    uploadDiskFileModel.setBytes(model.getSize());
                    addFileItemView(uploadDiskFileModel);
                    addFile(uploadDiskFileModel);
                    changed();
                }
            }
        });
    }

    @Override
    public boolean submit() throws Exception {
        // The base submit result is returned unchanged, but the model value is always replaced
        // with toJson().
        boolean returnValue = super.submit();
        model.setValue(toJson());
        return returnValue;
    }
}
