/*
 * Shows upload progress from a view inflated from file_upload_view. change sets the percentage
 * label, resizes the bar to that share of the track view's width and sets the status text. For
 * example, 40 on a 500-pixel track gives a 200-pixel bar.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;

public class FileUploadView extends FrameLayout{
	
	protected TextView doingTextView;
	protected View progressBarMaxView;
	protected View progressBarView;
	protected TextView progressTextView;
	public View cancelView;

	public FileUploadView(Context context) {
		super(context);
		initialize();
	}
	
	public FileUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public FileUploadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.file_upload_view, this);
		doingTextView = (TextView) findViewById(R.id.doing_text_view);
		progressBarMaxView = findViewById(R.id.progress_bar_max_view);
		progressBarView = findViewById(R.id.progress_bar_view);
		progressTextView = (TextView) findViewById(R.id.progress_text_view);
		cancelView = findViewById(R.id.cancel_view);
	}
	
	private void setDoingText(String value) {
		doingTextView.setText(value);
	}
	
	private void setProgress(int value){
		progressTextView.setText(value + "%");
		ViewGroup.LayoutParams vlp = progressBarView.getLayoutParams();
		// The track's width is 0 until it has been laid out, so calls made before that give the
		// bar a width of 0.
		vlp.width = (int) (progressBarMaxView.getWidth() * (value / 100.0));
		progressBarView.setLayoutParams(vlp);
	}
	
	public void change(int progress, String text) {
		setProgress(progress);
		setDoingText(text);
	}

}
