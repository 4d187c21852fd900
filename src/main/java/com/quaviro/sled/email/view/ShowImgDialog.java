/*
 * Shows a single image, loaded from the URL given at construction, in a dialog that fills the
 * screen width and most of its height. The constructor builds the views, sizes the window and
 * starts the load. The image is read on a worker thread and then handed back to the UI thread,
 * which shows it and titles the dialog with the file name. Tapping the back view closes the
 * dialog.
 */
package com.quaviro.sled.email.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quaviro.sled.email.R;

import java.io.InputStream;
import java.net.URL;

public class ShowImgDialog extends Dialog {

	private ZoomableImageView imgView;
	private View backView;
	private Button titleView;
	private String imgPath = "";

	public ShowImgDialog(Context context, String imgPath) {
		super(context, R.style.ContactDialog);
		this.imgPath = imgPath;
		setContentView(R.layout.email_showimgdialogctrl);
		imgView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		backView = findViewById(R.id.back_view);
		titleView = (Button) findViewById(R.id.dialogtitle);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImgDialog.this.dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		// Height is 90% of the display, using integer math, so a 1920-pixel-high screen gives
		// 1728.
		lp.height = d.getHeight() * 90 / 100;
		lp.width = d.getWidth();
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogWindow.setAttributes(lp);
		// Reads the image on a background thread; the image and title are set on the UI thread.
		DataToUI();
	}

	private void DataToUI() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getContent on a URL returns a stream when the content handler yields one,
					// and the cast assumes that it does.
					URL aryURI = new URL(imgPath);
					InputStream is = (InputStream) aryURI.getContent();
					// The cast to BitmapDrawable relies on the stream decoding as a bitmap image.
					BitmapDrawable d = (BitmapDrawable) Drawable.createFromStream(is, "src");
					final Bitmap bitmap = d.getBitmap();
					// Views may only be changed on the UI thread, so the result is posted back
					// through the image view.
					imgView.post(new Runnable() {
						@Override
						public void run() {
							imgView.setImageBitmap(bitmap);
							// The title is the text after the last slash, so "dir/sub/cat.png"
							// gives "cat.png"; with no slash, lastIndexOf returns -1 and the whole
							// path is used.
							titleView.setText(imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length()));
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}

}
