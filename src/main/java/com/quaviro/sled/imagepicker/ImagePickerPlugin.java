/*
 * Builds one shared ImagePickerDelegate when the class loads, and forwards gallery and camera
 * requests to it through two static calls. Its activity provider works on
 * BaseActivity.currentActivity, so a current activity must exist when a picker call starts. Images
 * are resized by an ImageResizer that copies EXIF data with an ExifDataCopier.
 */
package com.quaviro.sled.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;

import java.io.File;

public class ImagePickerPlugin {

  private static final ImagePickerDelegate delegate;
  static {

    // Image temp directory which is where compressed images temporarily resides.
    final File externalFilesDirectory =
        BaseApplication.Instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

    final ExifDataCopier exifDataCopier = new ExifDataCopier();
    final ImageResizer imageResizer = new ImageResizer(externalFilesDirectory, exifDataCopier);

    delegate =
        new ImagePickerDelegate(
            BaseApplication.Instance,
            new ImagePickerDelegate.IActivityProvider() {
              @Override
              public Activity getActivity() {
              	return BaseActivity.currentActivity;
              }

              @Override
              public void startActivityForResult(Intent intent, int realRequestCode) {
                // The result callback hands the delegate realRequestCode, the code the delegate
                // chose here, and ignores the requestCode it is given.
                BaseActivity.currentActivity.startActivityForResult(intent,
                        new BaseActivity.ActivityResultActionStatic(BaseActivity.currentActivity) {
                          @Override
                          public void run(Integer requestCode, Integer resultCode, Intent data) {
                            ImagePickerPlugin.delegate.onActivityResult(realRequestCode, resultCode, data);
                          }
                        });
              }
            },
            externalFilesDirectory,
            imageResizer);
  }

  public static void chooseImageFromGallery(MethodChannel.Result result) {
    // Every argument lookup on this MethodCall returns null, so the delegate sees no options.
    delegate.chooseImageFromGallery(new MethodCall(), result);
  }

  public static void takeImageWithCamera(MethodChannel.Result result) {
    delegate.takeImageWithCamera(new MethodCall(), result);
  }
}
