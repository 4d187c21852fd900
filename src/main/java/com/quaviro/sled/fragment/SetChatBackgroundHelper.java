package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.view.ProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class SetChatBackgroundHelper {

    public final static String BACKGROUND_FILE_PATH = "background_file_path";

    /**
     * Intent extra keys that tell the setting and built-in fragments which conversation they act
     * on.
     */
    public final static String TALK_WITH_TYPE = "talkWithType";

    public final static String TALK_WITH_ID = "talkWithId";

    /**
     * Hosts every result callback and is finished with RESULT_OK after any successful change, so
     * its own caller can react.
     */
    private CMBaseActivity activity;

    /**
     * Used only as the string talkWithType + talkWithId; for example type 1 and id "abc" give the
     * key "1abc".
     */
    private int talkWithType;

    private String talkWithId;


    public SetChatBackgroundHelper(CMBaseActivity activity, int talkWithType, String talkWithId) {
        this.activity = activity;
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
    }

    /**
     * When the settings fragment returns RESULT_OK, this activity also finishes with RESULT_OK and
     * an empty intent, passing the success one level further up.
     */
    public void openSettingActvity() {
        Intent intent = NormalFragmentActivity.makeIntent(activity, ContactChatBackgroundSettingFragment.class);
        intent.putExtra(SetChatBackgroundHelper.TALK_WITH_ID, talkWithId);
        intent.putExtra(SetChatBackgroundHelper.TALK_WITH_TYPE, talkWithType);
        activity.startActivityForResult(intent, new BaseActivity.ActivityResultActionStatic(activity) {
            @Override
            public void run(Integer integer, Integer resultCode, Intent intent) {
                if (resultCode.intValue() == Activity.RESULT_OK) {
                    Intent data = new Intent();
                    SetChatBackgroundHelper.this.activity.setResult(Activity.RESULT_OK, data);
                    SetChatBackgroundHelper.this.activity.finish();
                }
            }
        });
    }

    /**
     * On RESULT_OK the file path from the "path" extra goes to saveChatBackground; a cancelled
     * capture changes nothing.
     */
    public void tryCapturePhoto() {
        Intent intent = NormalFragmentActivity.makeIntent(activity, PhotographFragment.class);
        intent.putExtra("isOriginEnable", true);
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("path");
                    saveChatBackground(path);
                }
            }
        });
    }

    /**
     * Opens the picker for a single picture with video and collection choices turned off.
     */
    public void tryPickeImage() {
        Intent localPictureSelectorIntent = ModuleApiManager.getDiskApi().getPicSelectorIntent(activity);
        localPictureSelectorIntent.putExtra("isMulit", false);
        localPictureSelectorIntent.putExtra("isCollectEnable", false);
        localPictureSelectorIntent.putExtra("isSelectVideoEnable", false);
        activity.startActivityForResult(localPictureSelectorIntent, Objects.requireNonNull(activity).new ActivityResultAction() {
            @Override
            public void run(Integer integer, Integer resultCode, Intent data) {
                if (resultCode.intValue() == Activity.RESULT_OK) {
                    ArrayList<FileModel> datalist = (ArrayList<FileModel>) data.getSerializableExtra("fileData");
                    // An absent or empty result list ends the callback with no change; otherwise
                    // only the first entry is used.
                    if (datalist == null || datalist.isEmpty())
                        return;
                    FileModel file = datalist.get(0);
                    String path = file.getFilePath();
                    saveChatBackground(path);
                }
            }
        });
    }

    /**
     * Nothing is saved here; on RESULT_OK this activity only finishes with RESULT_OK.
     */
    public void selectBuildInImage() {
        Intent intent = NormalFragmentActivity.makeIntent(activity, ContactChatBackgroudBuiltInFragment.class);
        intent.putExtra(SetChatBackgroundHelper.TALK_WITH_ID, talkWithId);
        intent.putExtra(SetChatBackgroundHelper.TALK_WITH_TYPE, talkWithType);
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    Intent data1 = new Intent();
                    activity.setResult(Activity.RESULT_OK, data1);
                    activity.finish();
                }
            }
        });
    }

    public void saveChatBackground(String path) {
        File file = new File(path);
        if (!TextUtils.isEmpty(path) && path.startsWith("local://") || !TextUtils.isEmpty(path) && file.exists()) {
            // Not cancelable, so the user stays on the screen until the save finishes.
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
            dialog.setCancelable(false);
            dialog.show();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    if (!TextUtils.isEmpty(path) && path.startsWith("local://")) {
                        UserSettingUtil.setChatBackgroudImage(talkWithType + talkWithId, path);
                        e.onNext(path);
                        return;
                    }
                    try {
                        String fileName = FileUtil.getFileName(path);
                        PutFileResponseContext putFileResponse = FileStorageClient.getInstance().putFile(fileName, file, null, null, null);
                        String fileId = putFileResponse.getFileId();
                        if (!TextUtils.isEmpty(fileId)) {
                            // Wrapping the id in the STORE scheme lets setBackground send it down
                            // its ImageLoader branch.
                            fileId = ImageDownloader.Scheme.STORE.wrap(fileId);
                            UserSettingUtil.setChatBackgroudImage(talkWithType + talkWithId, fileId);
                            e.onNext(fileId);
                        } else {
                            // The string "false" is the failure signal read in onNext, since
                            // onError does nothing here; an empty file id or any upload exception
                            // both end up as this value.
                            e.onNext(Boolean.FALSE.toString());
                        }
                    } catch (Exception e1) {
                        e.onNext(Boolean.FALSE.toString());
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String fileId) {
                            // On failure the dialog shows the upload error and the activity stays
                            // open.
                            if (Boolean.FALSE.toString().equals(fileId)) {
                                dialog.error(UITools.getLocaleTextResource(R.string.upload_fail), null);
                            } else {
                                dialog.dismiss();
                                // Two entries are written: conversation key to path, and stored
                                // value to path. setBackground compares them to tell whether the
                                // server setting still matches the path chosen on this device.
                                SharedPrefManager.getInstance(activity).saveChatBackground(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), talkWithType + talkWithId, path);
                                SharedPrefManager.getInstance(activity).saveChatBackground(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), fileId, path);
                                // The event carries the original path, not the stored value, to
                                // any other screen listening for the change.
                                CommonEventBus.getInstance().getEventBus().post(new CommonEventBus.ChatBackgroundModel(path, talkWithType, talkWithId));
                                Intent data = new Intent();
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Turns the stored background for one conversation into an image on customChatBgView, or
     * clears it when nothing usable is stored.
     */
    public static void setBackground(final ImageView customChatBgView, final Context context, int talkWithType, String talkWithId) {
        Method.Action1<String> commonMethod = new Method.Action1<String>() {
            @Override
            public void invoke(String filePath) {
                if (TextUtils.isEmpty(filePath) || "local://".equals(filePath)) {
                    customChatBgView.setImageBitmap(null);
                } else if (filePath.startsWith(ImageDownloader.Scheme.LOCAL.name().toLowerCase())) {
                    int resourceId = context.getResources().getIdentifier(filePath.replace("local://", ""),
                            "drawable", context.getPackageName());
                    customChatBgView.setImageResource(resourceId);
                } else if (filePath.startsWith(ImageDownloader.Scheme.STORE.name().toLowerCase())) {
                    ImageLoader.getInstance().displayImage(filePath, customChatBgView);
                } else {
                    // Any other value is treated as a plain file path and wrapped with the file
                    // scheme for ImageLoader.
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(filePath), customChatBgView);
                }
            }
        };

        String filePath = SharedPrefManager.getInstance(context).getChatBackground(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), talkWithType + talkWithId);
        String fileServerPath = UserSettingUtil.getChatBackgroudImage(talkWithType + talkWithId);
        String fileServerLocalPath = SharedPrefManager.getInstance(context).getChatBackground(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), fileServerPath);
        if (!TextUtils.isEmpty(fileServerLocalPath) && !TextUtils.isEmpty(filePath) && fileServerLocalPath.equals(filePath)) {
            commonMethod.invoke(filePath);
        } else if (!TextUtils.isEmpty(fileServerPath)) {
            commonMethod.invoke(fileServerPath);
        } else if (!TextUtils.isEmpty(filePath)) {
            commonMethod.invoke(filePath);
        } else {
            customChatBgView.setImageBitmap(null);
        }
    }

    /**
     * Refreshes the "ChatBackgroudImage" user setting on an io thread, then redraws on the main
     * thread whatever the sync returned.
     */
    public static void updateBackground(final ImageView customChatBgView, final Context context, int talkWithType, String talkWithId) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(UserSettingUtil.syncUserSetting("ChatBackgroudImage"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean value) {
                // The sync can finish after the screen has gone, so the redraw is skipped for a
                // null context or a destroyed or finishing activity.
                if (context == null) return;
                if (context instanceof Activity) {
                    if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) return;
                }
                setBackground(customChatBgView, context, talkWithType, talkWithId);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
