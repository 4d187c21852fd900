/*
 * Static helpers that open pickers on a BaseActivity: camera, image selector, local file chooser,
 * cloud-disk chooser and multi-file chooser. Each turns what was chosen into BlogResourceModel
 * entries and reports them through an Action3 callback as (success, JSON array, message).
 * uploadResourceFiles later takes such models on an IO thread and either uploads local files to
 * FileStorageClient or creates disk share links, rewriting each model's URL. The static
 * imageDefinition written by selectImage decides how type 0 images are compressed during upload,
 * so it only takes effect when selection happens before upload.
 */
package bingo.link.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.file.NewDiskUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.fragment.PhotographFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkResourceSelect
{
	/**
	 * Passed as the callback message when a picker returns a non-OK result, and by
	 * selectMultipleFile when the activity is null or destroyed, so callers can compare against it
	 * to tell cancellation from failure.
	 */
	public static final String USER_CANCELLED = "User cancelled";

	// 1: high definition, 2: standard definition
	public static int imageDefinition = 1;

	/**
	 * Delegates the camera screen to tryCapturePhoto and wraps the returned path as a single type
	 * 0 resource.
	 */
	public static void capturePhoto(final BaseActivity activity, final Method.Action3<Boolean, JSONArray, String> callback)
	{
		tryCapturePhoto(activity, new Method.Action1<String>() {
			@Override
			public void invoke(String data) {
				// tryCapturePhoto passes null on any non-OK result, so an empty or null path is
				// reported as a cancellation.
				if(TextUtils.isEmpty(data) && callback != null){
					callback.invoke(false, null, USER_CANCELLED);
					return;
				}
				try
				{
					File saveFile = new File(data);
					FileModel cmFile = FileModel.loadFromFile(saveFile);
					BlogResourceModel resource =
							new BlogResourceModel();
					// Type 0 is the type that uploadResourceFiles compresses according to
					// imageDefinition before uploading.
					resource.setResourceType(0);
					resource.setResourceLocal(data);
					// Until upload the URL is just the local path; uploadResourceFiles later
					// replaces it with the stored file id wrapped in the STORE scheme.
					resource.setResourceUrl(data);
					resource.setResourceDescription(cmFile.getFilename());
					// The resource size is a formatted display string, while full size keeps the
					// raw byte count.
					resource.setResourceSize(FileUtil.getFileSize(saveFile.length()));
					resource.setFullSize(saveFile.length());
					resource.setExtraInfo("{\"source\": \"storage\"}");

					if(callback != null){
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(resource.parseToJsonObject());
						callback.invoke(true, jsonArray, "");
					}
				} catch (Exception e){
					e.printStackTrace();
					if(callback != null)
						callback.invoke(false, null, e.getMessage());
				} finally {
					// Sits in finally, so the broadcast for the captured file is sent whether
					// building the resource succeeded or threw.
					CMBaseApplication.Instance.sendLocalBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + data)));
				}
			}
		});
	}

	/**
	 * Returns without opening the picker when the callback is null. The picker opens in
	 * multi-select mode with collecting disabled.
	 */
	public static void selectImage(final BaseActivity activity,
									ArrayList<FileModel> paths,
								   final Method.Action3<Boolean, JSONArray, String> callback)
	{
		if(callback == null){
			return;
		}
		Intent intent = ModuleApiManager.getDiskApi().getPicSelectorIntent(activity);
		intent.putExtra("isMulit", true);
		intent.putExtra("isCollectEnable", false);
		// Earlier selections are sent under the same fileData key that the picker's result is read
		// from, and only when the list is non-empty.
		if(paths != null && !paths.isEmpty()){
			intent.putExtra("fileData" , paths);
		}
		activity.startActivityForResult(intent, activity.new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data)
			{
				if(resultCode == Activity.RESULT_OK){
					// The result comes back as a serializable FileModel list. Each entry becomes
					// one type 0 JSON object, kept in the picker's order.
					ArrayList<FileModel> datalist = (ArrayList<FileModel>) data.getSerializableExtra("fileData");
					// The picker's definition choice is kept in imageDefinition for later
					// uploads.
					imageDefinition = data.getIntExtra("imageDefinition", 1);
					JSONArray jsonArray = new JSONArray();
					for( FileModel model : datalist){
						String path = model.getFilePath();
						File saveFile = new File(path);
						FileModel cmFile = FileModel.loadFromFile(saveFile);

						BlogResourceModel resource = new BlogResourceModel();
						resource.setResourceType(0);
						resource.setResourceLocal(path);
						resource.setResourceUrl(path);
						resource.setResourceDescription(cmFile.getFilename());
						resource.setResourceSize(FileUtil.getFileSize(saveFile.length()));
						resource.setFullSize(saveFile.length());
						resource.setExtraInfo("{\"source\": \"storage\"}");
						jsonArray.put(resource.parseToJsonObject());
					}
					callback.invoke(true, jsonArray, "");
				} else
					callback.invoke(false, null, USER_CANCELLED);
			}
		});
	}

	/**
	 * 尝试拍照
	 * @param activity
	 */
	protected static void tryCapturePhoto(final BaseActivity activity, final Method.Action1<String> captureListener)
	{
		// Hosts PhotographFragment in NormalFragmentActivity with isOriginEnable set. The listener
		// receives the path extra on RESULT_OK and null otherwise.
		Intent intent = NormalFragmentActivity.makeIntent(activity, PhotographFragment.class);
		intent.putExtra("isOriginEnable", true);
		activity.startActivityForResult(intent, activity.new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data)
			{
				if(resultCode == Activity.RESULT_OK){
					// The path itself can still be null if the extra is absent, which capturePhoto
					// then treats as a cancellation.
					String path = data.getStringExtra("path");
					if (captureListener != null)
						captureListener.invoke(path);
				} else {
					if (captureListener != null)
						captureListener.invoke(null);
				}
			}
		});
	}

	/**
	 * 选择本地文件
	 * @param activity
	 */
	public static void selectLocalFile(final BaseActivity activity, final Method.Action3<Boolean, JSONArray, String> callback) {
        // Any non-OK result is reported as USER_CANCELLED. A picked file becomes a single
        // resource.
        if (callback == null) {
            return;
        }
		Intent intent =ModuleApiManager.getDiskApi().getLocalChoiceIntent(activity);
		activity.startActivityForResult(intent, activity.new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				if(resultCode == Activity.RESULT_OK){
					String path = data.getStringExtra("path");
					File saveFile = new File(path);
					FileModel cmFile = FileModel.loadFromFile(saveFile);

					BlogResourceModel resource =
							new BlogResourceModel();
					// Type 3 marks a general file; uploadResourceFiles neither compresses it (that
					// happens only for type 0) nor makes a thumbnail for it (type 1 only).
					resource.setResourceType(3);
					resource.setResourceLocal(path);
					resource.setResourceUrl(path);
					resource.setResourceDescription(cmFile.getFilename());
					resource.setResourceSize(FileUtil.getFileSize(saveFile.length()));
					resource.setFullSize(saveFile.length());
					resource.setExtraInfo("{\"source\": \"storage\"}");
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(resource.parseToJsonObject());
					callback.invoke(true, jsonArray, "");
				} else {
                    callback.invoke(false, null, USER_CANCELLED);
                }
			}
		});
	}

	/**
	 * 选择网盘文件
     * @param activity
	 */
	public static void selectDiskFile(final BaseActivity activity, final Method.Action3<Boolean, JSONArray, String> callback) {
	    // The callback is required; without it nothing is launched.
	    if (callback == null) {
	        return;
        }
        // This build-time flag gates the disk chooser. When it is off, failure is reported at once
        // without starting any activity.
        if (!ATCompileUtil.DISK_ENABLED) {
            callback.invoke(false, null, "disk not enable");
            return;
        }

        Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(activity);

		activity.startActivityForResult(intent, activity.new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
			    // The whole handler is wrapped, so a missing model or a failure while building the
			    // resource reaches the callback as a failure instead of being thrown.
			    try {
					if(resultCode == Activity.RESULT_OK){
						DiskModel diskModel = (DiskModel)data.getSerializableExtra("model");
						// No local path is stored. The URL is the disk id wrapped in the NEW_DISK
						// scheme, which uploadResourceFiles recognises: it crops the id back out
						// and creates a share link instead of uploading bytes.
						String diskUrl = ImageDownloader.Scheme.NEW_DISK.wrap(diskModel.getId());
						String fileSize = FileUtil.getFileSize(diskModel.getSize());

						BlogResourceModel resource =
								new BlogResourceModel();
						resource.setResourceType(3);
						resource.setResourceDescription(diskModel.getName());
						resource.setResourceSize(fileSize);
						resource.setResourceUrl(diskUrl);
						resource.setExtraInfo("{\"source\": \"netDisk\"}");
						resource.setFullSize(diskModel.getSize());

						JSONArray jsonArray = new JSONArray();
						jsonArray.put(resource.parseToJsonObject());
						callback.invoke(true, jsonArray, "");
					} else {
						callback.invoke(false, null, USER_CANCELLED);
					}
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.invoke(false, null, e.getMessage());
                }
			}
		});
	}

	/**
	 * Returns null without invoking any callback for a null or empty list. Otherwise it returns
	 * the subscription's Disposable, and each model in the list is changed in place.
	 */
	public static Disposable uploadResourceFiles(final List<BlogResourceModel> selectFile,
												 final Method.Action2<Integer, Integer> progressAction,
												 final Method.Action3<Boolean, JSONArray, String> callback){
		if (selectFile == null || selectFile.isEmpty())
			return null;
		Observable observable = Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
				try {
					// The index serves both as each model's stored order and as the progress
					// value. For example, the third item gets order 2 and reports progress 2.
					int i=0;
					while (i < selectFile.size()){
						BlogResourceModel res = selectFile.get(i);
						res.setResourceOrder(i);
						ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(res.getResourceUrl());
						// Disk items are shared, not uploaded. createShare is called synchronously
						// here, which is acceptable only because this loop runs on the IO
						// scheduler.
						if(scheme == ImageDownloader.Scheme.NEW_DISK){
							String diskID = scheme.crop(res.getResourceUrl());
							DiskModel diskModel = new DiskModel();
							diskModel.setId(diskID);
							diskModel.setType(res.getType());
							diskModel.setShareAble(res.isShareable());
							String link = DiskSdkClient.getInstance().createShare(diskModel, null);
							res.setResourceUrl(NewDiskUnityUtil.wrap(diskModel.getId(), link));
							res.setIsUploaded(true);
						} else if((scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTP)){
						} else {
							// Progress is emitted only from this branch, after the file is handled
							// or skipped. NEW_DISK and HTTP items advance i without a progress
							// tick.
							String path = res.getResourceLocal();
							// A blank path or a missing file leaves the model unchanged and not
							// marked uploaded, but still emits progress.
							if(!StringUtil.isNullOrWhiteSpace(path)){
								File saveFile = new File(path);
								if (saveFile.exists()) {
									String expirationPolicy = null;
									String fileName = saveFile.getName();
									PutFileResponseContext response = null;
									// For type 1, a thumbnail file from
									// VideoPlayActivity.getThumbFile2 is filled by
									// MediaJNI.generateThumb2 and uploaded before the main file.
									// Its STORE-wrapped full file id becomes the resource thumb.
									if(res.getResourceType() == 1){
										File thumbFile = VideoPlayActivity.getThumbFile2(saveFile.getAbsolutePath());
										MediaJNI.generateThumb2(saveFile
														.getAbsolutePath(),
												thumbFile.getAbsolutePath());
										// The thumbnail is stored under the main file's name, not
										// the thumbnail file's own name.
										String thumbFileName = fileName;
										PutFileResponseContext responseThumb = FileStorageClient
												.getInstance().putFile(thumbFileName, thumbFile,
														expirationPolicy, null, null);

										res.setResourceThumb(ImageDownloader.Scheme.STORE.wrap(responseThumb
												.getFullFileId()));
									}
									// saveFile is replaced by the compressed result, but fileName
									// was taken earlier, so the upload keeps the original name.
									// imageDefinition values other than 1 or 2 upload the file
									// uncompressed.
									if(res.getResourceType() == 0){
										if (imageDefinition == 2){
											//标清
											saveFile = BitmapUtils.compressStandardDefinition(saveFile);
										}else if (imageDefinition  == 1){
											//高清
											saveFile = BitmapUtils.compressHighDefinition(saveFile);
										}
									}

									response = FileStorageClient
											.getInstance().putFile(fileName, saveFile,
													expirationPolicy, null, null);
									// The main file's URL wraps getFileId, whereas the thumbnail
									// above uses getFullFileId.
									String id = response.getFileId();
									res.setResourceUrl(ImageDownloader.Scheme.STORE.wrap(id));
									res.setIsUploaded(true);
								}
							}
							emitter.onNext(i);
						}
						i++;
					}
					// This runs once after the loop. It emits the whole list as one JSONArray,
					// including entries left unchanged because they were skipped or were HTTP.
					if (selectFile != null && selectFile.size() > 0) {
						JSONArray jsonResourceArray = new JSONArray();
						for (BlogResourceModel blogResourceModel : selectFile) {
							JSONObject jsonObject = blogResourceModel.parseToJsonObject();
							jsonResourceArray.put(jsonObject);
						}
						emitter.onNext(jsonResourceArray);
					}
				}catch (Exception e){
					// The first exception from sharing, thumbnailing, compressing or uploading
					// stops the loop. Models already processed keep their rewritten fields, and
					// the error consumer receives the failure.
					emitter.onError(e);
				}
			}
		});
		// subscribeOn moves the loop and its network calls to the IO scheduler, and observeOn
		// delivers results on the main thread. An Integer is progress (index, total) and a
		// JSONArray is the final result. For example, three local files give (0,3), (1,3), (2,3)
		// and then the callback with the array.
		return observable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object obj) throws Exception {
						if(obj instanceof Integer){
							if(progressAction != null)
								progressAction.invoke((Integer)obj, selectFile.size());
						}else if (obj instanceof JSONArray){
							if(callback != null){
								callback.invoke(true, (JSONArray)obj, "");
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Only the throwable's message is forwarded, and it may be null.
						if(callback != null){
							callback.invoke(false, null, throwable.getMessage());
						}
					}
				});
	}

	/**
	 * 选择多媒体文件
	 * @param type
	 * @param callback
	 */
	public static void selectMultipleFile(BaseActivity activity, int type, Method.Action3<Boolean, JSONArray, String> callback) {
        // A null or destroyed activity is reported as a cancellation instead of starting the
        // chooser.
        if (activity == null || activity.isDestroyed()) {
            if (callback != null) {
                callback.invoke(false, null, USER_CANCELLED);
            }
            return;
        }
		// The type argument is forwarded unchanged to the disk API's intent builder, and
		// multi-selection is requested.
		Intent intent = ModuleApiManager.getDiskApi().generateNewLocalFileIntent(activity, type);
        intent.putExtra("isMulti", true);

		activity.startActivityForResult(intent, activity.new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					String[] paths = data.getStringArrayExtra("paths");
					JSONArray jsonArray = new JSONArray();
					// The paths array is read without a null check.
					for (String path : paths) {
						File file = new File(path);
						// inJustDecodeBounds reads only the header without allocating pixels and
						// fills outMimeType, outWidth and outHeight. A path with a MIME type and
						// positive dimensions becomes type 0; any other path, such as a text file,
						// becomes type 3.
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, opts);

						BlogResourceModel resource = new BlogResourceModel();
						resource.setResourceLocal(path);
						resource.setResourceUrl(path);
						resource.setResourceDescription(FileUtil.fileName(path));
						// Size fields are set only when the file exists; a missing path still
						// produces an entry with just its path and name.
						if (file.exists()) {
							resource.setResourceSize(FileUtil.getFileSize(file.length()));
							resource.setFullSize(file.length());
						}

						if (!TextUtils.isEmpty(opts.outMimeType) && opts.outWidth > 0 && opts.outHeight > 0) {
							resource.setResourceType(0);
							resource.setExtraInfo("{\"source\": \"storage\"}");
							jsonArray.put(resource.parseToJsonObject());
							continue;
						}

						resource.setResourceType(3);
						resource.setExtraInfo("{\"source\": \"storage\"}");
						jsonArray.put(resource.parseToJsonObject());
					}

					callback.invoke(true, jsonArray, "");
				} else
					callback.invoke(false, null, USER_CANCELLED);
			}
		});
	}




}
