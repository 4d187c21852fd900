package com.quaviro.sled.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * Picks one picture, from the gallery or from the camera, for one waiting result at a time: starts
 * the picking screen through the activity provider and, when its result comes back, hands the
 * result the picture's path (a copy in the picker's folder, resized as the call asks), null when
 * the user cancelled, or an error.
 */
public class ImagePickerDelegate {
    public static final int REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY = 2342;
    public static final int REQUEST_CODE_TAKE_IMAGE_WITH_CAMERA = 2343;

    /** Starts screens for a result; the picker has no activity of its own. */
    public interface IActivityProvider {
        Activity getActivity();

        void startActivityForResult(Intent intent, int requestCode);
    }

    protected final Context context;
    protected final IActivityProvider activityProvider;
    protected final File externalFilesDirectory;
    protected final ImageResizer imageResizer;
    protected MethodCall pendingCall;
    protected MethodChannel.Result pendingResult;
    protected File pendingCameraFile;

    public ImagePickerDelegate(Context context, IActivityProvider activityProvider, File externalFilesDirectory, ImageResizer imageResizer) {
        this.context = context;
        this.activityProvider = activityProvider;
        this.externalFilesDirectory = externalFilesDirectory;
        this.imageResizer = imageResizer;
    }

    public void chooseImageFromGallery(MethodCall call, MethodChannel.Result result) {
        if (!setPending(call, result))
            return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY);
    }

    public void takeImageWithCamera(MethodCall call, MethodChannel.Result result) {
        if (!setPending(call, result))
            return;
        try {
            externalFilesDirectory.mkdirs();
            pendingCameraFile = new File(externalFilesDirectory, "image_picker_" + UUID.randomUUID() + ".jpg");
            Uri uri = ImagePickerFileProvider.getUriForFile(context, context.getPackageName() + ".imagepicker.provider", pendingCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(intent, REQUEST_CODE_TAKE_IMAGE_WITH_CAMERA);
        } catch (Exception e) {
            finishWithError("no_camera", e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, Integer resultCode, Intent data) {
        if (pendingResult == null)
            return;
        if (resultCode == null || resultCode != Activity.RESULT_OK) {
            finishWithSuccess(null);
            return;
        }
        try {
            File picked;
            if (requestCode == REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY) {
                if (data == null || data.getData() == null) {
                    finishWithError("no_image", "no picture was picked");
                    return;
                }
                picked = new File(externalFilesDirectory, "image_picker_" + UUID.randomUUID() + ".jpg");
                externalFilesDirectory.mkdirs();
                try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                     FileOutputStream out = new FileOutputStream(picked)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                }
            } else if (requestCode == REQUEST_CODE_TAKE_IMAGE_WITH_CAMERA) {
                picked = pendingCameraFile;
            } else {
                return;
            }
            Double maxWidth = pendingCall.argument("maxWidth");
            Double maxHeight = pendingCall.argument("maxHeight");
            Integer quality = pendingCall.argument("imageQuality");
            finishWithSuccess(imageResizer.resizeImageIfNeeded(picked.getPath(), maxWidth, maxHeight, quality));
        } catch (Exception e) {
            finishWithError("pick_failed", e.getMessage());
        }
    }

    /** False (and an error to the new result) while another pick is waiting. */
    protected boolean setPending(MethodCall call, MethodChannel.Result result) {
        if (pendingResult != null) {
            result.error("already_active", "an image is already being picked", null);
            return false;
        }
        pendingCall = call;
        pendingResult = result;
        return true;
    }

    protected void start(Intent intent, int requestCode) {
        if (activityProvider.getActivity() == null) {
            finishWithError("no_activity", "no screen to pick from");
            return;
        }
        try {
            activityProvider.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            finishWithError("no_picker", e.getMessage());
        }
    }

    protected void finishWithSuccess(String path) {
        MethodChannel.Result result = pendingResult;
        clear();
        result.success(path);
    }

    protected void finishWithError(String code, String message) {
        MethodChannel.Result result = pendingResult;
        clear();
        result.error(code, message, null);
    }

    protected void clear() {
        pendingCall = null;
        pendingResult = null;
        pendingCameraFile = null;
    }
}
