/*
 * Shows one attached file as a row with an icon, a name and a size, taken from either a
 * DiskFileModel or a local File. The option button is set by the file's state: delete for new
 * files, a more-actions menu when a local copy exists, otherwise download, which becomes stop
 * while a transfer runs. Downloads run on a background thread through fileUnityUtil, and every
 * progress or result callback posts its UI change back with post(). setModel must run before any
 * option click, because the listeners read model and fileUnityUtil.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.util.DiskFileDownloader;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;

import java.io.File;

public class FileFormItemViewItemView extends FrameLayout {
	protected Object model;
	protected ImageView iconView;
	protected TextView nameView;
	protected TextView sizeView;
	protected View progressBarLayout;
	protected ImageView optionView;
	protected View itemView;
    protected View progressBarMaxView;
    protected View progressBarView;
	/**
	 * Assigned only in setModel's non-new branch, then shared by downloadCore, stopListener and
	 * onDetachedFromWindow; it stays null for new files.
	 */
	protected FileUnityUtil fileUnityUtil;
	protected boolean isCancel;
	public FileFormItemViewItemView(Context context) {
		super(context);
	    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View itemView = layoutInflater.inflate(R.layout.form_item_file_view_item_view, this);
	    iconView = (ImageView) itemView.findViewById(R.id.icon_view);
	    nameView = (TextView) itemView.findViewById(R.id.name_view);
	    sizeView = (TextView) itemView.findViewById(R.id.size_view);
	    optionView = (ImageView) itemView.findViewById(R.id.option_view);
	    progressBarLayout = itemView.findViewById(R.id.progress_bar_layout);
	    progressBarMaxView = itemView.findViewById(R.id.progress_bar_max_view);
	    progressBarView = itemView.findViewById(R.id.progress_bar_view);
	    
	    // INVISIBLE rather than GONE keeps the bar's space reserved, so the row does not change
	    // height when a download starts.
	    progressBarLayout.setVisibility(View.INVISIBLE);
	    
	    setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
	}
	
	/**
	 * Only DiskFileModel and File fill the labels, and any other type leaves them as they were.
	 * When isNewFile is false the model is cast to DiskFileModel, so that branch requires a disk
	 * model.
	 */
	public void setModel(Object model) {
		this.model = model;
		if(model instanceof DiskFileModel) {
			DiskFileModel diskFileModel = (DiskFileModel)model;
			iconView.setImageResource(FileUtil.getFileIconByName(diskFileModel.getName()));
			nameView.setText(diskFileModel.getName());
			sizeView.setText(FileUtil.getFileSize(diskFileModel.getBytes()));
		}
		else if(model instanceof File) {
			File file = (File)model;
			iconView.setImageResource(FileUtil.getFileIconByName(file.getName()));
			nameView.setText(file.getName());
			sizeView.setText(FileUtil.getFileSize(file.length()));
		}
		if(AbstractFileItemView.isNewFile(model)) {
			optionView.setImageResource(R.drawable.ic_form_item_file_del);
			optionView.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        // delete does nothing here, so removing a new file only happens in subclasses
			        // that override it.
			        delete(FileFormItemViewItemView.this);
			    }
			});
		}
		else {
			final DiskFileModel diskFileModel = (DiskFileModel)model;
			final DiskFileDownloader diskFileDownloader = new DiskFileDownloader(diskFileModel.getHash(), diskFileModel.getName());
			fileUnityUtil = FileUnityUtil.create(getContext(), diskFileModel.getHash(), diskFileModel.getName(), diskFileModel.getSize());
			// The icon depends on whether the local copy already exists at the downloader's path:
			// the more-actions menu if it does, the download button if it does not.
			if(diskFileDownloader.getFile().exists()) {
				optionView.setImageResource(R.drawable.ic_form_item_file_more);
				optionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final ActionSheet actionSheet = new ActionSheet(getContext());
						actionSheet.show(new String[] {UITools.getLocaleTextResource(R.string.open),
								UITools.getLocaleTextResource(R.string.detail)},
								new Method.Action1<Integer>() {
							@Override
							public void invoke(Integer index) {
								actionSheet.hide();
								// The indexes follow the order of the string array above: 0 is
								// open and 1 is detail.
								switch (index) {
									case 0: {
										openFile();
										break;
									}
									case 1: {
									    FileUnityUtil fileUnityUtil = FileUnityUtil.create(getContext(), diskFileModel.getHash(), diskFileModel.getName(), diskFileModel.getSize());
										fileUnityUtil.openDetail();
										break;
									}
								}
							}
						});
					}
				});
			}
			else {
				optionView.setImageResource(R.drawable.ic_form_item_file_download);
				optionView.setOnClickListener(downloadListener);
			}

		}
	}
	
	protected void delete(View content) {
		
	}
	
	/**
	 * A DiskFileModel opens only if its downloaded copy exists, and otherwise the click does
	 * nothing.
	 */
	protected void openFile() {
		if(model instanceof File) {
			File file = (File)model;
			FileUtil.openFile(getContext(), file.getAbsolutePath());
		}
		else if(model instanceof DiskFileModel) {
			DiskFileModel diskFileModel = (DiskFileModel)model;
			final DiskFileDownloader diskFileDownloader = new DiskFileDownloader(diskFileModel.getHash(), diskFileModel.getName());
			File file = diskFileDownloader.getFile();
			if(file.exists()) {
				FileUtil.openFile(getContext(), file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * The bar is shown on the calling thread before the worker starts, so it is already visible
	 * when the first progress callback arrives.
	 */
	protected void download(DiskFileModel diskFileModel, final DiskFileDownloader diskFileDownloader) {
		progressBarLayout.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				downloadCore(diskFileModel, diskFileDownloader);
			}
		}.start();
	}
	
	protected void downloadCore(DiskFileModel diskFileModel, final DiskFileDownloader diskFileDownloader) {
		try {
		    // The file is written to the same path that DiskFileDownloader.getFile() reports, so
		    // after success setModel finds it and switches to the more-actions menu.
		    fileUnityUtil.downloadFile(diskFileDownloader.getFile().getAbsolutePath(), new PercentProgressListener(){
                @Override
                public void onPercentProgress(int percent) {
                    setProgress(percent);
                }
                @Override
                public void onCancel() {
                    super.onCancel();
                    // Cancel and fail both restore the download button, so a later tap starts a
                    // new attempt.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            optionView.setImageResource(R.drawable.ic_form_item_file_download);
                            optionView.setOnClickListener(downloadListener);
                        }
                    });
                }
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    downloadComplete();
                }
                @Override
                public void onFail() {
                    super.onFail();
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.download_fail) + "！", Toast.LENGTH_LONG);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            optionView.setImageResource(R.drawable.ic_form_item_file_download);
                            optionView.setOnClickListener(downloadListener);
                        }
                    });
                }
		    });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The null check covers rows holding new files, for which setModel never creates
		// fileUnityUtil.
		if(fileUnityUtil != null) {
			fileUnityUtil.cancel();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * Swapping in stopListener right away means a second tap cancels the running download instead
	 * of starting a parallel one.
	 */
	protected OnClickListener downloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DiskFileModel diskFileModel = (DiskFileModel)model;
			DiskFileDownloader diskFileDownloader = new DiskFileDownloader(diskFileModel.getHash(), diskFileModel.getName());
			download(diskFileModel, diskFileDownloader);
			optionView.setImageResource(R.drawable.ic_form_item_file_stop);
			optionView.setOnClickListener(stopListener);
		}
	};
	
	protected OnClickListener stopListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			fileUnityUtil.cancel();
			optionView.setImageResource(R.drawable.ic_form_item_file_download);
			optionView.setOnClickListener(downloadListener);
		}
	};
	
    /**
     * Example: with a max bar 200 px wide and percent 37, the width is 200 × 0.37 = 74 px.
     * Dividing by 100.0 avoids integer division, which would give 0 for every value below 100.
     */
    protected void setProgress(int percent) {//0-100
        post(new Runnable() {
            @Override
            public void run() { 
                ViewGroup.LayoutParams vlp = progressBarView.getLayoutParams();
                vlp.width = (int)(progressBarMaxView.getWidth() * (percent / 100.0));
                progressBarView.setLayoutParams(vlp);
            }
        });
    }
	
	/**
	 * Re-running setModel with the same model recomputes the option icon from whether the file
	 * exists, and then the progress bar is hidden.
	 */
	protected void downloadComplete() {
		post(new Runnable() {
			@Override
			public void run() {
				setModel(model);
				progressBarLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
}
