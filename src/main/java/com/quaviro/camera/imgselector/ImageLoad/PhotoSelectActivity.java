package com.quaviro.camera.imgselector.ImageLoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.quaviro.plugins.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to "MaxNum" pictures from one folder of the phone's pictures (the folder of the newest one first; the
 * folder button switches folders). OK returns the picked files' addresses as the "data" string list.
 */
public class PhotoSelectActivity extends Activity {

    protected final Map<String, List<String>> folders = new LinkedHashMap<>();
    protected GridView gridView;
    protected Button folderView, okView;
    protected int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_select_activity);
        maxNum = getIntent().getIntExtra("MaxNum", 1);
        gridView = (GridView) findViewById(R.id.photo_select_grid);
        folderView = (Button) findViewById(R.id.photo_select_folder);
        okView = (Button) findViewById(R.id.photo_select_ok);
        MyAdapter.clearList();
        loadFolders();
        if (!folders.isEmpty())
            showFolder(folders.keySet().iterator().next());
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] names = folders.keySet().toArray(new String[0]);
                new AlertDialog.Builder(PhotoSelectActivity.this).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFolder(names[which]);
                    }
                }).show();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> data = new ArrayList<>();
                for (String path : MyAdapter.mSelectedImage)
                    data.add(Uri.fromFile(new File(path)).toString());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", data));
                finish();
            }
        });
    }

    /** The pictures of the phone by folder, newest first. */
    protected void loadFolders() {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc")) {
            while (cursor != null && cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                String dir = file.getParent();
                if (!folders.containsKey(dir))
                    folders.put(dir, new ArrayList<String>());
                folders.get(dir).add(file.getName());
            }
        }
    }

    protected void showFolder(String dir) {
        folderView.setText(new File(dir).getName());
        MyAdapter adapter = new MyAdapter(this, folders.get(dir), R.layout.photo_select_item, dir, maxNum);
        adapter.setBeSelectListener(new MyAdapter.BeSelectListener() {
            @Override
            public void beSelect(View view, int position, int selectedNum, int maxNum) {
                okView.setText(getString(R.string.ok) + " (" + selectedNum + "/" + maxNum + ")");
            }
        });
        gridView.setAdapter(adapter);
    }
}
