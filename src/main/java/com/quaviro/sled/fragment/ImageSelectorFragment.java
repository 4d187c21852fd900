/*
 * Lets the user pick photos, and videos when enabled, from the device media store in a grid. In
 * single mode a tap returns that one item at once; in multi mode taps build a selection with a
 * running count and an optional limit. Launch extras set the preselected items, the limit, the
 * mode and whether the quality toggle appears. syncData reads the media cursors on a worker thread
 * and hands the results to the UI thread, where bindImageGridView merges them with the current
 * selection. The album list swaps the cursors to one bucket and rebinds the grid. The selection
 * order in selectedFile gives each item's selected index and is returned in the activity result.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.adapter.ImageMapAdapter;
import com.quaviro.sled.adapter.QBaseAdapter;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.uitl.AnimUtil;
import com.quaviro.sled.uitl.MediaHelper;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AlbumView;
import com.quaviro.sled.view.BucketModel;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ImageCheckedView;
import com.quaviro.sled.view.ViewUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorFragment extends CMBaseFragment implements AbsListView.OnScrollListener {

	/**
	 * Launch extra key. When true, maxCount is not enforced, the select-all row is shown and the
	 * OK label shows only the count.
	 */
	public static final String IGNORE_MAX_COUNT_FLAG = "ignore_max_count_flag";
	private static final String TAG = "ImageSelectorFragment";

	protected TextView headView;
	protected View backView;
	protected TextView albumView, browserView;
	protected TextView okView;
	protected TextView originSizeView; // 原图大小
	protected View originalLayout; // 原图按钮
	protected CheckedImageView originChooseView; // 原图选择
	protected CheckedImageView allSelectCheckView;
	protected TextView allSelectTextView;
	protected View allSelectLayout;
	protected GridView imageGridView;
	protected QBaseAdapter<BucketModel> albumAdapter;
	protected View albumRLayout;
	private ListView albumListView;
	protected ArrayList<FileModel> selectedFile;
	/**
	 * Set to 0 while the original toggle is checked and 1 otherwise. Starts from the launch extra,
	 * defaulting to 1, and is returned with the result.
	 */
	protected int imageDefinition;
	protected ImageMapAdapter imageMapAdapter;
	/**
	 * Overwritten in initData from the "max" extra, which also defaults to 9.
	 */
	protected int maxCount = 9;
	protected boolean ignoreMaxCount = false;
	protected final String[] menuItems = { UITools.getLocaleTextResource(R.string.standard_definition),
			UITools.getLocaleTextResource(R.string.high_definition), UITools.getLocaleTextResource(R.string.original) };
	/**
	 * Set true when a bucket other than the first row of the album list is shown, so the back
	 * button knows to reload the full list.
	 */
	protected boolean isExplore; // somebody is look in album
	protected boolean isMulit = false;
	protected boolean hasCompressMenu = false;
	/**
	 * The image and video cursors stay open across syncData calls and are only moved to their
	 * first row when newly opened. They are closed when a bucket is picked, when the back button
	 * reloads everything, and in onDestroy.
	 */
	private Cursor imageCursor;
	private Cursor videoCursor;
	private boolean isSelectVideoEnable = false;
	private ArrayList<FileModel> imageList = new ArrayList<FileModel>();
	/**
	 * Set on the worker thread and cleared on the UI thread after binding. While true, it stops a
	 * second load from starting and ignores album taps and back-button reloads.
	 */
	private boolean isSyncingData = false;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Launch extras are read here, before the layout is returned, so the mode flags are
		// already set when the views are set up.
		initData();
		return inflater.inflate(R.layout.activity_image_selector, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load passes isFirst true, so the grid list is replaced rather than appended
		// to.
		syncData(true);
	}

	private void initData() {
		if (getIntent().hasExtra("fileData")) {
			selectedFile = (ArrayList<FileModel>) getIntent().getSerializableExtra("fileData");
		}

		if (selectedFile == null) {
			selectedFile = new ArrayList<FileModel>();
		}

		// Preselected items are numbered in list order, so three passed-in files get indices 0, 1
		// and 2.
		if (!selectedFile.isEmpty()) {
			int i = 0;
			for (FileModel model : selectedFile) {
				model.setSelectedIndex(i);
				i++;
			}
		}

		maxCount = getIntent().getIntExtra("max", 9);
		ignoreMaxCount = getIntent().getBooleanExtra(IGNORE_MAX_COUNT_FLAG, false);
		// The quality toggle is offered whenever the caller supplies imageDefinition at all,
		// whatever its value.
		hasCompressMenu = getIntent().hasExtra("imageDefinition");
		imageDefinition = getIntent().getIntExtra("imageDefinition", 1);
		isMulit = getIntent().getBooleanExtra("isMulit", false);
		isSelectVideoEnable = getIntent().getBooleanExtra("isSelectVideoEnable", false);
		isExplore = false;
	}

	@Override
	protected void initViews() {
		super.initViews();

		headView = (TextView) findViewById(R.id.head_bar_title_view);
		backView = findViewById(R.id.back_view);
		albumView = (TextView) findViewById(R.id.album_view);
		browserView = (TextView) findViewById(R.id.pic_browser);
		okView = (TextView) findViewById(R.id.btn_ok);
		originalLayout = findViewById(R.id.original_layout);
		originChooseView = (CheckedImageView) findViewById(R.id.origin_choose_view);
		originSizeView = (TextView) findViewById(R.id.origin_size_view);
		allSelectLayout = findViewById(R.id.all_select_layout);
		allSelectCheckView = (CheckedImageView) findViewById(R.id.all_select_check_view);
		allSelectTextView = (TextView) findViewById(R.id.all_select_text_view);
		imageGridView = (GridView) findViewById(R.id.grid_image);
		imageGridView.setEmptyView(rootView.findViewById(R.id.result_llyt));
		albumRLayout = findViewById(R.id.layout_arrow);
		albumListView = (ListView) findViewById(R.id.ablum_arrow);

		ViewUtil.initListViewStyle(albumListView);
		// The bottom bar with browse, quality and OK controls is shown only in multi mode.
		if (isMulit) {
			findViewById(R.id.pic_browser_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.pic_browser_bottom).setVisibility(View.GONE);
		}

		// Select-all is offered only when no limit applies.
		allSelectLayout.setVisibility(ignoreMaxCount ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the album list is open, back closes it instead of leaving. If a bucket was
				// being shown and no load is running, the cursors are closed and nulled so
				// syncData reopens them for all media. isFirstEnter is reset so the first scroll
				// loads thumbnails again. If a load is running, only the list is hidden and
				// isExplore stays true.
				if (albumRLayout.getVisibility() == View.VISIBLE) {
					hideAlbum();
					if (isExplore && !isSyncingData) {
						if (imageCursor != null && !imageCursor.isClosed()) {
							imageCursor.close();
						}
						if (videoCursor != null && !videoCursor.isClosed()) {
							videoCursor.close();
						}
						imageCursor = null;
						videoCursor = null;
						isFirstEnter = true;
						syncData(true);
						headView.setText(UITools.getLocaleTextResource(R.string.recent_photo));
						isExplore = false;
					}
				} else {
					onBackPressed();
				}
			}
		});

		albumView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeAlbum();
			}
		});

		browserView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), selectedFile);
				intent.putExtra("readOnly", true);
				startActivity(intent);
			}
		});

		originalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping the check here fires the listener below, which does the actual state
				// change.
				originChooseView.setChecked(!originChooseView.isChecked());
			}
		});

		originChooseView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CheckedImageView checkedImgeView, boolean isChecked) {
				// Checked means original quality (0) and shows the total selected size. Unchecked
				// means 1 and hides that size.
				if (isChecked) {
					imageDefinition = 0;
					originSizeView.setVisibility(View.VISIBLE);
				} else {
					imageDefinition = 1;
					originSizeView.setVisibility(View.GONE);
				}
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result holds the comma-joined paths, the selected list and the chosen
				// quality, then closes the screen.
				final Method.Action action = new Method.Action() {
					@Override
					public void invoke() {
						Intent intent = new Intent();
						intent.putExtra("pathData", getPathString(selectedFile));
						intent.putExtra("fileData", selectedFile);
						intent.putExtra("imageDefinition", imageDefinition);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				};

				// On mobile data, the on-disk lengths of the selection are summed. Over 100 MiB
				// (104,857,600 bytes) the user must confirm first; for example, two 60 MiB files
				// give 120 MiB and show the dialog. A path with no file adds 0.
				if (NetworkUtil.getNetworkState(getActivity2()) == NetworkUtil.NetworkState.MOBILE) {
					long checkSize = 100 * 1024 * 1024; // 100M
					long totalSize = 0;
					for (FileModel fileModel : selectedFile) {
						File file = new File(fileModel.getFilePath());
						totalSize += file.length();
					}

					if (totalSize > checkSize) {
						CommonDialog2.Builder builder = new CommonDialog2.Builder(getActivity2());
						builder.setTitle(UITools.getString(R.string.reminder));
						builder.setMessage(UITools.getString(R.string.currently_non_wifi_environment_continued_uploading));
						builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, View view, int which) {
								// Any button other than positive just dismisses the dialog.
								// Positive returns the result.
								if (which != DialogInterface.BUTTON_POSITIVE) {
									dialog.dismiss();
									return;
								}
								action.invoke();
							}
						});
						builder.setPositiveButton(R.string.ok);
						builder.setNegativeButton(R.string.cancel);
						builder.create().show();
						// Returning here means the result is only sent from the dialog's positive
						// button.
						return;
					}
				}
				
				action.invoke();
			}
		});

		allSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAllSelectChangeClick();
			}
		});
	}

	/**
	 * Single-mode result: the one path, a one-item list, and no imageDefinition extra.
	 */
	protected void singleClick(FileModel fileModel) {
		ArrayList<FileModel> list = new ArrayList<FileModel>();
		list.add(fileModel);

		Intent intent = new Intent();
		intent.putExtra("pathData", fileModel.getFilePath());
		intent.putExtra("fileData", list);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Loads media off the UI thread. A null cursor is opened and moved to its first row. An
	 * existing cursor is passed back in as it is, and the returned items are appended when isFirst
	 * is false.
	 */
	protected void syncData(final boolean isFirst) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSyncingData)
					return;
				isSyncingData = true;
				LogPrint.debug(TAG, "");
				if (imageCursor == null) {
					imageCursor = MediaHelper.getImagesCursor(getActivity2(), "");
					imageCursor.moveToFirst();
				}

				if (videoCursor == null) {
					videoCursor = MediaHelper.getVideoCursor(getActivity2(), "");
					videoCursor.moveToFirst();
				}
				final ArrayList<FileModel> tmpData = MediaHelper.getImageAndVideoList(getActivity(), imageCursor, videoCursor, "", isSelectVideoEnable);
				final ArrayList<BucketModel> bucketList = MediaHelper.getBucketList(getActivity());
				// Views are only touched on the UI thread. The flag is cleared last, so the guard
				// holds until both the grid and the album list are bound.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						bindImageGridView(tmpData, isFirst);
						bindBucketListView(bucketList);
						if (isMulit) {
							refreshUi();
						}
						isSyncingData = false;
					}

				});
			}

		}).start();

	}

	/**
	 * Toggles one item in the selection. It returns false only when adding would pass maxCount;
	 * for example, with 9 of 9 selected it shows a toast and the caller skips the view's click.
	 * After any change, indices are renumbered in list order, so removing b from [a,b,c] leaves a
	 * at 0 and c at 1.
	 */
	protected boolean onImageitemChecked(FileModel model) {
		if (selectedFile.contains(model)) {
			// 移除选中的图片
			model.setSelectedIndex(-1);
			selectedFile.remove(model);
		} else {
			// 添加图片到选中的图片数组
			if (ignoreMaxCount) { // 忽略最大数量限制
				model.setSelectedIndex(selectedFile.size());
				selectedFile.add(model);
			} else {
				if (selectedFile.size() >= maxCount) {
					Toast.makeText(getActivity(), R.string.you_beyond_image_num_litmit, Toast.LENGTH_SHORT).show();
					return false;
				}
				model.setSelectedIndex(selectedFile.size());
				selectedFile.add(model);
			}
		}

		refreshUi();
		int i = 0;
		for (FileModel fileModel : selectedFile) {
			fileModel.setSelectedIndex(i);
			i++;
		}
		imageMapAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Only INVISIBLE counts as closed, because hideAlbum sets INVISIBLE rather than GONE.
	 */
	protected void changeAlbum() {
		if (albumRLayout.getVisibility() == View.INVISIBLE) {
			popAlbum();
		} else {
			hideAlbum();
		}
	}

	/**
	 * The OK label reads "(n)" with no limit or "(n/max)" otherwise; for example, 3 chosen of 9
	 * gives "(3/9)". Browse is enabled only when something is selected. The size text is the sum
	 * of getFileSize over the selection.
	 */
	protected void refreshUi() {
		if (ignoreMaxCount) {
			okView.setText(getString2(R.string.ok) + "(" + selectedFile.size() + ")");
		} else {
			okView.setText(getString2(R.string.ok) + "(" + selectedFile.size() + "/" + maxCount + ")");
		}
		if (selectedFile.size() > 0) {
			browserView.setEnabled(true);
		} else {
			browserView.setEnabled(false);
		}
		if (selectedFile.isEmpty()) {
			originSizeView.setText(null);
		} else {
			long countSize = 0;
			for (FileModel fileModel : selectedFile) {
				countSize = countSize + fileModel.getFileSize();
			}
			originSizeView.setText("(" + FileUtil.getFileSize(countSize) + ")");
		}
		originalLayout.setVisibility(hasCompressMenu ? View.VISIBLE : View.GONE);
		setAllSelectStatus();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Thumbnails load only when scrolling stops, using the range last reported by onScroll.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImages(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * No idle event comes before the first scroll, so the first onScroll with visible items
	 * triggers the initial thumbnail load.
	 */
	private boolean isFirstEnter = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			loadImages(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}

	/**
	 * Walks from the last visible position back to the first. For example, start 12 and count 6
	 * visits 17 down to 12. Each item's view is found by its path tag, so only attached views
	 * load.
	 */
	public void loadImages(int start, int count) {
		for (int i = start + count - 1; i >= start; i--) {
			FileModel fileModel = (FileModel) imageMapAdapter.getItem(i);
			if (fileModel != null) {
				String path = fileModel.getFilePath();
				if (!StringUtil.isNullOrWhiteSpace(path)) {
					View view = imageGridView.findViewWithTag(path);
					if (view != null) {
						((ImageCheckedView) view).loadImage();
					}
				}
			}
		}
	}

	private void bindImageGridView(ArrayList<FileModel> list, boolean isFirst) {
		// Null or empty input returns early and leaves the current list and adapter as they are.
		if (list == null || list.isEmpty())
			return;

		if (isFirst) {
			imageList.clear();
		}
		imageList.addAll(list);

		// Each loaded item whose path matches a selected entry replaces that entry at the same
		// index. This makes the grid and the selection share one object, so contains and remove
		// work on grid taps. If paths repeat, the last match wins.
		if (!selectedFile.isEmpty()) {
			for (FileModel tmpModel : imageList) {
				int existIndex = -1;
				for (int i = 0, len = selectedFile.size(); i < len; i++) {
					FileModel selectedOne = selectedFile.get(i);
					if (tmpModel.getFilePath().equals(selectedOne.getFilePath())) {
						existIndex = i;
					}
				}
				if (existIndex != -1) {
					selectedFile.remove(existIndex);
					selectedFile.add(existIndex, tmpModel);
					tmpModel.setSelectedIndex(existIndex);
				}
			}
		}
		// The adapter and scroll listener are created once; later loads only push the grown list.
		if (imageMapAdapter != null) {
			imageMapAdapter.updateData(imageList);
		} else {
			imageMapAdapter = new ImageMapAdapter(getActivity(), imageList, selectedFile) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final View itemView = super.getView(position, convertView, parent);
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FileModel fileModel = ((ImageCheckedView) itemView).getModel();
							//视频文件限制大小为500M
							if(fileModel.getFileType() == FileModel.FILE_TYPE_VIDEO){
								long maxSize = 500 * 1024 * 1024;
								File file = new File(fileModel.getFilePath());
								if(file.length() > maxSize){
									BaseApplication.Instance.postToast(R.string.video_file_is_too_lager, Toast.LENGTH_SHORT);
									return;
								}
							}
							if (!isMulit) {
								singleClick(fileModel);
							} else {
								if (onImageitemChecked(fileModel)) {
									((ImageCheckedView) itemView).click();
								}
							}
						}
					});

					// When the last position is rendered and the list holds more than 100 items,
					// more data is appended. The isSyncingData guard stops repeated renders from
					// stacking loads.
					if (position == getCount() - 1) {
						if (getCount() > 100)
							syncData(false); // 显示到最后一项且超过100项时，继续同步后续数据
					}
					return itemView;
				}
			};
			imageGridView.setAdapter(imageMapAdapter);
			imageGridView.setOnScrollListener(this);
		}

	}

	private void bindBucketListView(final ArrayList<BucketModel> bucketList) {
		if (bucketList == null) {
			return;
		}
		// The adapter is built only from the first non-null bucket list; later calls leave it as
		// it is.
		if (albumAdapter == null) {
			albumAdapter = new QBaseAdapter<BucketModel>(getActivity(), bucketList) {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					final AlbumView albumItem = AlbumView.getView(convertView, ImageSelectorFragment.this.getActivity());
					final BucketModel bucketModel = (BucketModel) getItem(position);
					albumItem.setModel(bucketModel);

					albumItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ignored during a load so the worker's cursors are not closed under
							// it.
							if (isSyncingData) {
								return;
							}
							hideAlbum();
							isFirstEnter = true;
							if (imageCursor != null && !imageCursor.isClosed()) {
								imageCursor.close();
							}
							if (videoCursor != null && !videoCursor.isClosed()) {
								videoCursor.close();
							}
							// Unlike syncData, the bucket load runs on the UI thread. The bucket
							// id is passed as a string to filter both cursors.
							imageCursor = MediaHelper.getImagesCursor(ImageSelectorFragment.this.getContext(), "" + bucketModel.bucketId);
							videoCursor = MediaHelper.getVideoCursor(ImageSelectorFragment.this.getContext(), "" + bucketModel.bucketId);
							imageCursor.moveToFirst();
							videoCursor.moveToFirst();
							// Row 0 is treated as the full view, so picking it leaves isExplore
							// false and back will not reload.
							isExplore = position != 0;

							headView.setText(bucketModel.bucketName);
							if (imageList != null) {
								imageList.clear();
							}
							// Notifying after the clear empties the grid before the bucket's items
							// are bound with isFirst true.
							imageMapAdapter.notifyDataSetChanged();
							bindImageGridView(MediaHelper.getImageAndVideoList(ImageSelectorFragment.this.getActivity(), imageCursor, videoCursor,
									"" + bucketModel.bucketId, isSelectVideoEnable), true);
						}
					});

					return albumItem;
				}
			};
			albumListView.setAdapter(albumAdapter);
		}
	}

	private void popAlbum() {
		albumRLayout.setVisibility(View.VISIBLE);
		new AnimUtil(getActivity(), R.anim.translate_up_current).setLinearInterpolator().startAnimation(albumRLayout);
	}

	private void hideAlbum() {
		new AnimUtil(getActivity(), R.anim.translate_down).setLinearInterpolator().startAnimation(albumRLayout);
		// The slide-down animation is started before the layout becomes INVISIBLE.
		albumRLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Joins paths with commas; for example, [a,b,c] gives "a,b,c", and an empty list gives an
	 * empty string.
	 */
	private String getPathString(ArrayList<FileModel> list) {
		if (list.size() > 0) {
			String pathStr = list.get(0).getFilePath();
			for (int i = 1; i < list.size(); i++) {
				pathStr += "," + list.get(i).getFilePath();
			}
			return pathStr;
		}
		return "";
	}

	/**
	 * Asks the media scanner to scan the external storage root and logs the scanned path and uri
	 * when it finishes.
	 */
	private void updateMediaImage() {
		MediaScannerConnection.scanFile(getActivity(), new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}

	/**
	 * The check is flipped first, and its new state decides whether to select or clear. refreshUi
	 * then syncs the label and count.
	 */
	protected void onAllSelectChangeClick() {
		allSelectCheckView.setChecked(!allSelectCheckView.isChecked());
		if (allSelectCheckView.isChecked()) {
			selectAll();
		} else {
			unselectAll();
		}
		refreshUi();
	}

	/**
	 * Appends unselected loaded items in grid order, numbering them after the current selection.
	 */
	protected void selectAll() {
		for (FileModel fileModel : imageList) {
			if (!selectedFile.contains(fileModel)) {
				fileModel.setSelectedIndex(selectedFile.size());
				selectedFile.add(fileModel);
			}
		}
		imageMapAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the whole selection, including items not loaded in the grid, but resets indices only
	 * on loaded items.
	 */
	protected void unselectAll() {
		selectedFile.clear();
		for (FileModel fileModel : imageList) {
			fileModel.setSelectedIndex(-1);
		}

		imageMapAdapter.notifyDataSetChanged();
	}

	protected void setAllSelectStatus() {
		// Compares counts only; for example, 20 loaded and 20 selected shows the check and the
		// deselect-all label.
		if (imageList.size() == selectedFile.size()) {
			allSelectCheckView.setChecked(true);
			allSelectTextView.setText(R.string.deselect_all);
		} else {
			allSelectCheckView.setChecked(false);
			allSelectTextView.setText(R.string.check_all);
		}
	}
	
	@Override
	public void onDestroy() {
		// The cursors are held across loads, so they are closed here when the fragment ends.
		if (imageCursor != null && !imageCursor.isClosed()) {
			imageCursor.close();
		}
		if (videoCursor != null && !videoCursor.isClosed()) {
			videoCursor.close();
		}
		super.onDestroy();
	}
}
