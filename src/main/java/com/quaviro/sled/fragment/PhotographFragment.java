package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaviro.camera.ImageFactory;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Takes a photo with the camera and returns its file as the "path" extra (RESULT_OK). The photo
 * is shown to be kept or taken again; unless "isOriginEnable" lets the user keep the original
 * (imageDefinition 0), it is shrunk and recompressed first. The imageDefinition chosen goes back
 * with the result.
 */
public class PhotographFragment extends CMBaseFragment {

    protected static final int REQUEST_CAMERA = 1001;
    protected static final int MAX_SIDE = 1280;
    protected static final int QUALITY = 80;

    protected ImageView previewView;
    protected CheckBox originView;
    protected View retakeView, okView;
    protected File photoFile;
    protected boolean isOriginEnable;
    protected int imageDefinition;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isOriginEnable = getIntent().getBooleanExtra("isOriginEnable", false);
        imageDefinition = getIntent().getIntExtra("imageDefinition", 1);
        if (savedInstanceState != null && savedInstanceState.getString("photo") != null)
            photoFile = new File(savedInstanceState.getString("photo"));
        return inflater.inflate(R.layout.photograph_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewView = findViewById(R.id.photo_preview);
        originView = findViewById(R.id.photo_origin);
        retakeView = findViewById(R.id.photo_retake);
        okView = findViewById(R.id.photo_ok);
        originView.setVisibility(isOriginEnable ? View.VISIBLE : View.GONE);
        originView.setChecked(isOriginEnable && imageDefinition == 0);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        retakeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usePhoto();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null)
            takePhoto();
        else
            showPhoto();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null)
            outState.putString("photo", photoFile.getAbsolutePath());
    }

    protected void takePhoto() {
        photoFile = new File(DirectoryUtil.getUserImageDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.fromFile(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_camera_app, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA)
            return;
        if (resultCode == Activity.RESULT_OK && photoFile != null && photoFile.length() > 0) {
            showPhoto();
        } else {
            // Cancelled, or the camera left no picture.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    protected void showPhoto() {
        if (photoFile == null)
            return;
        Bitmap bitmap = ImageFactory.ratioCompressed(photoFile.getAbsolutePath(), MAX_SIDE, MAX_SIDE);
        if (bitmap != null)
            previewView.setImageBitmap(bitmap);
    }

    protected void usePhoto() {
        String path = photoFile.getAbsolutePath();
        if (isOriginEnable && originView.isChecked()) {
            imageDefinition = 0;
        } else {
            if (imageDefinition == 0)
                imageDefinition = 1;
            Bitmap bitmap = ImageFactory.qualityCompressed(ImageFactory.ratioCompressed(path, MAX_SIDE, MAX_SIDE), QUALITY);
            if (bitmap != null) {
                String compressed = path.replace(".jpg", "_c.jpg");
                try {
                    ImageFactory.storeImage(bitmap, compressed);
                    photoFile.delete();
                    path = compressed;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("imageDefinition", imageDefinition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
