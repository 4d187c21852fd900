/*
 * Places a FileUploadView on a MaskDialog: initialize runs the base setup, then adds the view at
 * full width with wrap-content height. Its margins are 55 dp on top and 15 dp on each side,
 * converted to pixels.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaviro.sled.util.UnitConverter;

public class FileUploadDialog extends MaskDialog{
	
	protected FileUploadView fileUploadView;

	
	public FileUploadDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		fileUploadView = new FileUploadView(getContext());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int mt = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 55);
        int mlr = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 15);
        rlp.setMargins(mlr, mt, mlr, 0);
		addView(fileUploadView, rlp);
	}
	
	public FileUploadView getFileUploadView() {
		return fileUploadView;
	}

	
	public View getCancelView(){
		// Reads the upload view's public cancel view, so initialize must already have created
		// fileUploadView.
		return fileUploadView.cancelView;
	}

}
