/*
 * Builds and sends microblog posts. tweetMicroblog runs an AsyncTask: on the worker thread it
 * stores the topics and @-mentions found in the content on the TweetInfo, uploads or shares
 * pending attachments through generateResource, turns the result into a Gson request body with
 * generateTweetJsonV1, adds target-specific fields and subscribes to the matching BlogServiceV1
 * call. The outcome reaches the listener on the main thread. Static helpers measure post length
 * against the configured limits, build an older org.json payload, map bracketed file names and
 * render a view to a bitmap. The length limits stay 0 until reloadBlogConfig runs.
 */
package com.quaviro.link.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.quaviro.link.model.TweetInfo;
import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.NewDiskUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroblogTweetManager {

	/**
	 * Page sizes for loading praises, forwards and comments. They are mutable statics, so any
	 * caller can change them for every later request.
	 */
	public static int BLOG_PRAISE_PAGING_SIZE = 10;
	public static int BLOG_FORWARD_PAGING_SIZE = 10;
	public static int BLOG_COMMENT_PAGING_SIZE = 3;
	
	/**
	 * Result codes passed to onTweetFailed. The send path in this class only ever produces
	 * NO_ERROR or TWEET_ERROR; the other codes are shared constants for callers that validate
	 * input.
	 */
	public static final int NO_ERROR = 0;
	public static final int PARAM_ERROR = 1;
	public static final int MAX_CONTENT_LENGTH_ERROR = 2;
	public static final int PARAM_PRIVATE_DEPARTMENT_NULL_ERROR = 3;
	public static final int PARAM_PRIVATE_GROUP_NULL_ERROR = 4;
	public static final int PARAM_PRIVATE_PROJECT_NULL_ERROR = 5;
	public static final int PROJECT_EXIST_ERROR = 6;
	public static final int TWEET_ERROR = 7;
	public static final int MIN_CONTENT_LENGTH_ERROR = 22;
	
	/**
	 * Content limits start at 0 and hold real values only after reloadBlogConfig copies them from
	 * the compile-time blog configuration, so read them after that call.
	 */
	public static int MAX_CONTENT_LENGTH = 0;
	public static int MIN_CONTENT_LENGTH = 0;
	public static int MAX_COMMENT_CONTENT_LENGTH = 0;
	public static int MIN_COMMENT_CONTENT_LENGTH = 0;
	
	/**
	 * Process-wide single instance, created lazily by getInstance.
	 */
	private static MicroblogTweetManager mbMgr = null;
	private Context context = null;
	
	private MicroblogTweetManager(Context context) {
		this.context = context;
	}
	
	/**
	 * The first Context passed here is kept for the life of the process; contexts passed on later
	 * calls are ignored once the instance exists.
	 */
	public static MicroblogTweetManager getInstance(Context context) {
		if(mbMgr == null) {
			mbMgr = new MicroblogTweetManager(context);
		}	
		return mbMgr;
	}
	
	public static void reloadBlogConfig() {
		MAX_CONTENT_LENGTH = ATCompileUtil.ATMicroBlog.BLOG_TEXT_MAX_LENGTH;
		MIN_CONTENT_LENGTH = ATCompileUtil.ATMicroBlog.BLOG_TEXT_MIN_LENGTH;
		MAX_COMMENT_CONTENT_LENGTH = ATCompileUtil.ATMicroBlog.BLOG_TEXT_COMMENT_MAX_LENGTH;
		MIN_COMMENT_CONTENT_LENGTH = ATCompileUtil.ATMicroBlog.BLOG_TEXT_COMMENT_MIN_LENGTH;
	}
	
	
	/**
	 * Callbacks for tweetMicroblog, delivered from onPostExecute on the main thread.
	 */
	public interface MicroblogTweetListener {
		void onTweetSuccess(String blogId, String blogInfo, List<BlogResourceModel> resList);
        void onTweetFailed(int errorCode, String errorString);
	}
	
	/**
	 * Sends one post asynchronously. uuidBlogId is the client-chosen id stored as "blogId" in the
	 * request. imageDefinition is forwarded to generateResource and selects image compression (2
	 * standard, 1 high, anything else uploads the original). A null listener is allowed; the
	 * result is then dropped.
	 */
	public void tweetMicroblog(final TweetInfo info, final String uuidBlogId, final int imageDefinition, final MicroblogTweetListener tweetListener) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			// Filled from the server reply inside onNext and read later in onPostExecute;
			// errorMessage is set only when the call fails with a CustomException.
			String blogId,blogJson;
			List<BlogResourceModel> resList;
			String errorMessage;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Void... v) {
				
				// Starts at TWEET_ERROR and is read right after subscribe returns, so only a value
				// set by onNext before that point reaches onPostExecute. An AtomicInteger is used
				// because the observer callbacks must write to it from an inner class.
				AtomicInteger result = new AtomicInteger(TWEET_ERROR);
				try { 
					// Topics, then mentions, then resources must be filled in before
					// generateTweetJsonV1, which reads them from info to build the "topics",
					// "atAccountIds" and "resources" arrays.
					List<String> topics = BlogHelper.getTopics(info.getContent());
					info.setPublicTopic(topics);
					
					getAtInfo(info);
						
					// Uploads can throw; any exception lands in the catch below and the task
					// reports TWEET_ERROR.
					resList = generateResource(info,imageDefinition);
					//生成post json串
					JsonObject paramJson = generateTweetJsonV1(info,imageDefinition);
					paramJson.addProperty("blogId", uuidBlogId);
					if(paramJson != null) {
						Observable<DataResult2<BlogModelV1>>  observable = null;
						// Group post: without a group id the task fails before any network call.
						if(info.getPrivateType() == 0) { //群组
							if(TextUtils.isEmpty(info.getPrivateGroup())) {
								return TWEET_ERROR;
							}
							paramJson.addProperty("groupId", info.getPrivateGroup());
							observable = BlogServiceV1.Instance.sendGroupBlog(paramJson);
						} else if (info.getPrivateType() == 3) { //项目
							if(info.getAccountModel() == null)
								return TWEET_ERROR;
							// The posting account is sent only when it differs from the logged-in
							// user, so posting as oneself leaves accountId and accountType out.
							if(!TextUtils.isEmpty(info.getAccountInstanceId()) && !info.getAccountInstanceId()
									.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
								paramJson.addProperty("accountId", info.getAccountInstanceId());
								paramJson.addProperty("accountType", info.getAccountType());
							}

							// These keys replace the blogScopeType and scopes that
							// generateTweetJsonV1 already wrote, because Gson's addProperty and
							// add overwrite an existing key. Security params win only when the
							// visible-range option is shown for a project post; otherwise the
							// info's own scope fields are used.
							if(info.isShowVisibleRange() && info.isProjectType() && info.getBlogSecurity() != null && info.getBlogSecurity().getParams() != null){
								paramJson.addProperty("blogScopeType", info.getBlogSecurity().getPrivateType());
								paramJson.add("scopes", info.getBlogSecurity().getParams());
							} else {
								paramJson.addProperty("blogScopeType", info.getBlogScopeType());
								paramJson.add("scopes", info.getScopes());
							}

							BlogProjectTopicModel projectTopicModel = info.getProjectModel();
							// An explicit source name or id takes priority; the project model's
							// title and topic id are the fallback, and having neither fails the
							// task.
							if(!TextUtils.isEmpty(info.getSourceName())) {
								paramJson.addProperty("sourceName", info.getSourceName());
							} else {
								if(projectTopicModel != null)
									paramJson.addProperty("sourceName", info.getProjectModel().getTitle());
								else
									return TWEET_ERROR;
							}
							if(!TextUtils.isEmpty(info.getSourceId())) {
								paramJson.addProperty("sourceId", info.getSourceId());
							} else {
								if(projectTopicModel != null)
									paramJson.addProperty("sourceId", projectTopicModel.getTopicId());
								else
									return TWEET_ERROR;
							}
							if(info.getSourceLink() != null)
								paramJson.add("sourceLink", info.getSourceLink());

							if(!TextUtils.isEmpty(info.getSourceModule()))
								paramJson.addProperty("sourceModule", info.getSourceModule());

							observable = BlogServiceV1.Instance.sendProjectBlog(paramJson);
						} else if (info.getPrivateType() == 7) {
							if(TextUtils.isEmpty(info.getPrivateService()))
								return TWEET_ERROR;
							paramJson.addProperty("accountId", info.getPrivateService());
							observable = BlogServiceV1.Instance.sendServiceBlog(paramJson);
						} else {
							observable = BlogServiceV1.Instance.sendUserBlog(paramJson);
						}
						observable.subscribe(new Observer<DataResult2<BlogModelV1>>() {
							@Override
							public void onSubscribe(Disposable disposable) {

							}
							@Override
							public void onComplete() {
								LogPrint.debug("");
							}

							@Override
							public void onError(Throwable throwable) {
								LogPrint.debug("");
								// Only CustomException errors yield a message for the listener;
								// other errors leave errorMessage null while result stays
								// TWEET_ERROR.
								if (throwable instanceof CustomException) {
									errorMessage = CustomException.formatMessage(throwable, null);
								}
							}

							@Override
							public void onNext(DataResult2<BlogModelV1> dataResult2) {
								LogPrint.debug("");
								// A missing or unsuccessful reply marks failure. A successful
								// reply with null data still counts as NO_ERROR, with blogId and
								// blogJson left null.
								if(dataResult2 == null || !dataResult2.isSuccess()) {
									result.set(TWEET_ERROR);
									return;
								} else {
									result.set(NO_ERROR);
									BlogModelV1 blogModelV1 = dataResult2.getData();
									if(dataResult2.getData() != null) {
										blogId = blogModelV1.getBlogId();
										blogJson = blogModelV1.getBlogInfo().toString();
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result.get();
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(result == NO_ERROR) {
					if(tweetListener != null){
						tweetListener.onTweetSuccess(blogId,blogJson,resList);
					}
				} else {
					if(tweetListener != null) {
						tweetListener.onTweetFailed(result, errorMessage);
					}
				}
			}
		};
		
		task.execute();
	}
	
	/**
	 * Returns a "WxH" resize hint for the image at savePath, reading only its bounds. Inside both
	 * limits it keeps the real size; over one limit it fixes that side and sends 0 for the other;
	 * over both it fixes the side with the larger ratio. Example: with max width W and max height
	 * H, an image 2W wide and 1.5H high gives ratios 2 and 1.5, so the result is "Wx0". A side
	 * exactly equal to its limit matches none of the strict comparisons and falls to the last
	 * branch, which keeps the real size.
	 */
	private String calculateImgSize(String savePath) {
		if (savePath == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes bounds only, so no pixels are loaded; the returned bitmap is null and only
		// outWidth and outHeight are used.
		opts.inJustDecodeBounds = true;
		Bitmap sourceImg = BitmapFactory.decodeFile(savePath, opts);
		String resizeValue = null;
		if (opts.outHeight < MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT
				&& opts.outWidth < MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH) {
			resizeValue = opts.outWidth + "x" + opts.outHeight;
		} else if (opts.outWidth > MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH
				&& opts.outHeight < MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT) {
			resizeValue = MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH + "x0";
		} else if (opts.outWidth < MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH
				&& opts.outHeight > MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT) {
			resizeValue = "0x" + MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT;
		} else if (opts.outWidth > MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH
				&& opts.outHeight > MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT) {
			float widthRatio = (float) opts.outWidth / MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH;
			float heightRatio = (float) opts.outHeight / MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT;
			if (widthRatio >= heightRatio) {
				resizeValue = MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_WIDTH + "x0";
			} else {
				resizeValue = "0x" + MicroblogBusiness.BLOG_IMAGE_MAX_IMAGE_HEIGHT;
			}
		} else {
			resizeValue = opts.outWidth + "x" + opts.outHeight;
		}
		return resizeValue;
	}
	
	/**
	 * True only when extraInfo parses as JSON whose "source" value is "storage"; blank or
	 * malformed input gives false.
	 */
	private boolean checkInStorage(String extraInfo) {
		if(StringUtil.isNullOrWhiteSpace(extraInfo)) {
			return false;
		}
		try {
			JSONObject jsonextra = new JSONObject(extraInfo);
			return "storage".equals(JsonUtil.get(jsonextra, "source"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Prepares every attachment of info for posting and returns info's own resource list, modified
	 * in place. Each resource gets its list index as its order, including already-uploaded ones
	 * that are then skipped. Disk resources are shared and replaced by a wrapped disk id plus
	 * share link; HTTP resources are left as they are. Local files are uploaded only when
	 * checkInStorage accepts their extraInfo.
	 */
	public List<BlogResourceModel> generateResource(final TweetInfo info, int imageDefinition) throws Exception {
		List<BlogResourceModel> removeList = new ArrayList<BlogResourceModel>();
		// The null check is re-evaluated each pass, so a null resource list simply ends the loop
		// and the method returns null.
		for(int i=0;info.getResource() != null && i<info.getResource().size();i++) {
			BlogResourceModel resourceModel = info.getResource().get(i);
			resourceModel.setResourceOrder(i);
			if(resourceModel.isUploaded()) continue;
			
			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(resourceModel.getResourceUrl());
			if(scheme == ImageDownloader.Scheme.NEW_DISK) {
				String diskId = scheme.crop(resourceModel.getResourceUrl());
				DiskModel diskModel = new DiskModel();
				diskModel.setId(diskId);
				diskModel.setType(resourceModel.getType());
				diskModel.setShareAble(resourceModel.isShareable());
				String shareLink = DiskSdkClient.getInstance().createShare(diskModel, null);
				resourceModel.setResourceUrl(NewDiskUnityUtil.wrap(diskModel.getId(), shareLink));
				resourceModel.setIsUploaded(true);
			} else if(scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTP) {

			} else {
				String path = resourceModel.getResourceLocal();
				// Resources not tagged as storage, or without a local path, are neither uploaded
				// nor removed and keep their current URL.
				if(checkInStorage(resourceModel.getExtraInfo()) && !StringUtil.isNullOrWhiteSpace(path)){
					File saveFile = new File(path);
					if(saveFile.exists()){
						String nameInFileStorage = saveFile.getName();
						// Videos (type 1) get a generated thumbnail uploaded under the same name
						// as the video; the thumb uses the full file id, while the main file below
						// uses the plain file id.
						if(resourceModel.getResourceType() == 1) {
							//视频预览
							File thumbFile = VideoPlayActivity.getThumbFile2(saveFile.getAbsolutePath());
							MediaJNI.generateThumb2(saveFile.getAbsolutePath(), thumbFile.getAbsolutePath());
							PutFileResponseContext thumbResponseContext = FileStorageClient.getInstance().putFile(nameInFileStorage, thumbFile, null, null, null);
							resourceModel.setResourceThumb(ImageDownloader.Scheme.STORE.wrap(thumbResponseContext.getFullFileId()));
						}
						// Only images (type 0) are recompressed before upload; other types are
						// uploaded as they are.
						if(resourceModel.getResourceType() == 0) {
							if (imageDefinition == 2) {
								//标清
								saveFile = BitmapUtils.compressStandardDefinition(saveFile);
							} else if (imageDefinition == 1) {
								//高清
								saveFile = BitmapUtils.compressHighDefinition(saveFile);
							}
						}
						PutFileResponseContext responseContext = FileStorageClient.getInstance().putFile(nameInFileStorage, saveFile, null, null, null);
						String fileId = responseContext.getFileId();
						resourceModel.setResourceUrl(ImageDownloader.Scheme.STORE.wrap(fileId));
						resourceModel.setIsUploaded(true);
					} else {
						// A storage resource whose local file is gone is dropped from the post
						// rather than failing it.
						removeList.add(resourceModel);
					}
				}
			}
		}
		// Removal is done after the indexed loop so that deleting entries does not shift the
		// indexes still being visited.
		for(BlogResourceModel resource : removeList) {
			info.getResource().remove(resource);
		}
		return info.getResource();
	}
	
	/**
	 * Static map from replaced name to original name; it is shared by all callers and grows with
	 * every distinct bracketed name.
	 */
	protected static Map<String, String> fileRealMap = new HashMap<String, String>();
	/**
	 * 将文件名中的方括号替换为全角字符，并记录替换前的原名；传入替换后的名称时返回原名
	 */
	public static String fileNameInvalidate(String fileName) {
		String str = fileName;
		if(fileRealMap.containsKey(fileName)) {
			return fileRealMap.get(fileName);
		}
		// Replacement happens only when the name contains ']'; a name with '[' alone comes back
		// unchanged. Example: "a[1].png" becomes "a［1］.png", and passing "a［1］.png" later returns
		// "a[1].png".
		if(fileName.contains("]")) {
			str = str.replace('[', '［').replace(']', '］');
			fileRealMap.put(str, fileName);
		}
		return str;
	}
	
	/**
	 * Replaces info's mention lists with the ids and names found in its content. Group 1 of each
	 * LINK_AT_PATTERN match must be JSON with "id" and "name"; a match missing either, or not
	 * valid JSON, is skipped, and since both values are read before either add, the two lists stay
	 * aligned by index. A null content makes matcher throw a NullPointerException.
	 */
	public static void getAtInfo(TweetInfo info) {
		Matcher m = PatternUtil.LINK_AT_PATTERN.matcher(info.getContent());
		List<String> atIds = new ArrayList<String>();
		List<String> atNames = new ArrayList<String>();
		while (m.find()) {
			try {
				String jsonString = m.toMatchResult().group(1);
				JSONObject jsonObject = new JSONObject(jsonString);
				String id = jsonObject.getString("id");
				String name = jsonObject.getString("name");
				atIds.add(id);
				atNames.add(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		info.setAtAccountIds(atIds);
		info.setAtAccountName(atNames);
	}
	private static File tryGetFile(String path){
		File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(path);
		if(file != null && file.exists())
			return file;
		file = new File(path);
		if(file.exists())
			return file;
		return null;
	}
	/**
	 * Builds the Gson body for the V1 send calls, returning null for a null info. Fields are added
	 * only when present, except blogScopeType, which is always written. tweetMicroblog adds
	 * target-specific keys on top of this object.
	 */
	public static JsonObject generateTweetJsonV1(final TweetInfo info, int imageDefinition) throws Exception {
		if(info == null) return null;
		JsonObject jsonObject = new JsonObject();
		if(!TextUtils.isEmpty(info.getContent())) {
			String content = info.getContent();
			// For project posts (type 3) the @all marker sets the atAll flag and is shown in
			// content as "@" plus the localized all-members text.
			if(info.getPrivateType() == 3 && content.contains(BlogHelper.createAtAllString())) {
				jsonObject.addProperty("atAll", true);
				content = content.replace(BlogHelper.createAtAllString(), "@"+ UITools.getLocaleTextResource(R.string.all_member));
			}
			jsonObject.addProperty("content", content);
		}
		// forwardFrom is added only for a forward that has a source blog id.
		if(info.isForward() == 1) {
			if(!TextUtils.isEmpty(info.getSrcBlogId()))
				jsonObject.addProperty("forwardFrom", info.getSrcBlogId());
		}
		JsonObject locationObject =info.getLocation();
		if(locationObject != null ){
			jsonObject.add("location", locationObject);
		}
		if(info.getBlogSecurity()!=null){
			if(info.getBlogSecurity().getParams()!=null){
				jsonObject.add("scopes",info.getBlogSecurity().getParams());
			}
			jsonObject.addProperty("blogScopeType",info.getBlogSecurity().getPrivateType());
		}else{
			jsonObject.addProperty("blogScopeType",1);//没传默认全员
		}

		List<BlogResourceModel> resources = info.getResource();
		if(resources != null && resources.size() > 0) {
			JsonArray jsonResourceArray = new JsonArray();
			for(BlogResourceModel model : resources) {
				// Each resource serialises itself, so the URLs written here are the ones
				// generateResource set after uploading.
				JsonObject jo = model.asPostJsonObject();
				jsonResourceArray.add(jo);
			}
			jsonObject.add("resources", jsonResourceArray);
		}
		List<String> publicTopic = info.getPublicTopic();
		if(publicTopic != null && publicTopic.size() > 0) {
			JsonArray jsonPublicTopicArray = new JsonArray();
			for(int i=0; i<publicTopic.size(); ++i) {
				jsonPublicTopicArray.add(publicTopic.get(i));
			}
			jsonObject.add("topics", jsonPublicTopicArray);
		}
		List<String> atAccountIds = info.getAtAccountIds();
		if(atAccountIds != null && atAccountIds.size() > 0) {
			JsonArray jsonAtAccountIdArray = new JsonArray();
			for(int i=0; i<atAccountIds.size(); ++i) {
				jsonAtAccountIdArray.add(atAccountIds.get(i));
			}
			jsonObject.add("atAccountIds", jsonAtAccountIdArray);
		}
		List<String> labelIds = info.getLabelIds();
		if(labelIds != null && labelIds.size() > 0) {
			JsonArray jsonLabelArray = new JsonArray();
			for(int i=0; i<labelIds.size(); ++i) {
				jsonLabelArray.add(labelIds.get(i));
			}
			jsonObject.add("labels", jsonLabelArray);
		}
		return jsonObject;
	}

	/**
	 * Builds the older string payload: the top-level object holds "info", "projectTopic",
	 * "resource", "publicTopic", "atAccountIds" and "labelIds", each as a JSON string rather than
	 * a nested object. On a JSONException the stack trace is printed and whatever was built so far
	 * is returned.
	 */
	public static String generateTweetJson(final TweetInfo info) {
		JSONObject jsonTweet = new JSONObject();
		try {
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("accountType", info.getAccountType());
			jsonInfo.put("accountInstanceId", info.getAccountInstanceId());
	
			String content = info.getContent();
			jsonInfo.put("content", content);

			int isComment = info.isComment();
			jsonInfo.put("isComment", isComment);
			int isForward = info.isForward();
			jsonInfo.put("isForward", isForward);
			// Forwards and comments carry the source blog id; baseBlogId falls back to that same
			// id when the info has none.
			if (isForward == 1 || isComment == 1) {
				jsonInfo.put("srcBlogId", info.getSrcBlogId());
				if (info.getBaseBlogId() != null) {
					jsonInfo.put("baseBlogId", info.getBaseBlogId());
				} else {
					jsonInfo.put("baseBlogId", info.getSrcBlogId());
				}

			}
			int blogFromType = info.getBlogFromType();
			jsonInfo.put("blogFromType", blogFromType);
			// Source display fields are sent only when blogFromType is not 0.
			if(blogFromType != 0) {
				jsonInfo.put("blogFromDisplay", info.getBlogFromDisplay());
				jsonInfo.put("blogFrom", info.getBlogFrom());
			}
			int isPrivate = info.isPrivate();
			jsonInfo.put("isPrivate", isPrivate);
			if(!TextUtils.isEmpty(info.getSourceId())) {
				jsonInfo.put("sourceId", info.getSourceId());
			}

			if(!TextUtils.isEmpty(info.getSourceName())) {
				jsonInfo.put("sourceName", info.getSourceName());
			}
			if(!TextUtils.isEmpty(info.getActionParams())) {
				jsonInfo.put("actionParams", info.getActionParams());
			}
			String replyCommentBlogId = info.getReplyCommentBlogId();
			if(replyCommentBlogId != null) {
				jsonInfo.put("replyCommentBlogId", replyCommentBlogId);
				jsonInfo.put("content", info.getContent());
			}
            // Private posts carry their target: a department id for type 1, a group id for type 0
            // and a project topic for type 3.
            if (isPrivate == 1) {
				int privateType = info.getPrivateType();
				jsonInfo.put("privateType", privateType);
				if(privateType == 1) { //可见部门的id
					String dprtId = info.getPrivateDepartment();
					jsonInfo.put("privateDepartment", dprtId);
				} else if(privateType == 0) {
					String groupId = info.getPrivateGroup();
					jsonInfo.put("privateGroup", groupId);
				} else if(privateType == 3) {
					BlogProjectTopicModel projectModel = info.getProjectModel();
					// A project topic is sent only when the model and its title exist. An existing
					// topic is named by id alone; a new one sends its title and participants, each
					// with accountType 0.
					if(projectModel != null) {
						String projectTitle = projectModel.getTitle();
						if(projectTitle != null) {
							JSONObject jsonProjectTopic =new JSONObject();
							String topicId = projectModel.getTopicId();
							if(topicId != null) {
								jsonProjectTopic.put("topicId", topicId);
							} else {
								jsonProjectTopic.put("topicTitle", projectTitle);
								List<String> accounts = projectModel.getBlogAccount();
								if(accounts != null) {
									JSONArray jsonParticipantsArray = new JSONArray();
									for(int i=0; i<accounts.size(); ++i) {
										JSONObject jsonParticipant =new JSONObject();
										jsonParticipant.put("accountInstanceId", accounts.get(i));
										jsonParticipant.put("accountType", 0);
										jsonParticipantsArray.put(jsonParticipant);
									}
									jsonProjectTopic.put("participants", jsonParticipantsArray);
								}
							}
							jsonTweet.put("projectTopic", jsonProjectTopic.toString());
						}
					}
				}
			}
			info.getBlogSecurity();
			jsonTweet.put("info", jsonInfo.toString());

			List<BlogResourceModel> resources = info.getResource();
			if(resources != null && resources.size() > 0) {
				JSONArray jsonResourceArray = new JSONArray();
				for(BlogResourceModel model : resources) {
					jsonResourceArray.put(model.toJsonObject());
				}
				jsonTweet.put("resource", jsonResourceArray.toString());
			}
			List<String> publicTopic = info.getPublicTopic();
			if(publicTopic != null && publicTopic.size() > 0) {
				JSONArray jsonPublicTopicArray = new JSONArray();
				for(int i=0; i<publicTopic.size(); ++i) {
					jsonPublicTopicArray.put(publicTopic.get(i));
				}
				jsonTweet.put("publicTopic", jsonPublicTopicArray.toString());
			}
			List<String> atAccountIds = info.getAtAccountIds();
			if(atAccountIds != null && atAccountIds.size() > 0) {
				JSONArray jsonAtAccountIdArray = new JSONArray();
				for(int i=0; i<atAccountIds.size(); ++i) {
					jsonAtAccountIdArray.put(atAccountIds.get(i));
				}
				jsonTweet.put("atAccountIds", jsonAtAccountIdArray.toString());
			}
			List<String> labelIds = info.getLabelIds();
			if(labelIds != null && labelIds.size() > 0) {
				JSONArray jsonLabelArray = new JSONArray();
				for(int i=0; i<labelIds.size(); ++i) {
					jsonLabelArray.put(labelIds.get(i));
				}
				jsonTweet.put("labelIds", jsonLabelArray.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonTweet.toString();
	}
	
	/**
	 * Returns a weighted length for limit checks. After trimming, every file link and every other
	 * link counts 10, and the remaining text counts half its getLength value, rounded down.
	 * Example: remaining text "你好ab" plus one link gives 6 / 2 = 3, plus 10, so 13. Blank or null
	 * content gives 0.
	 */
	public static int calculateContentLength(String content) {
		if (content == null || content.trim().equals("")) {
			return 0;
		}
		String retContent = content.trim();
		int length = retContent.length();
		LogPrint.debug("content length: " + length);
		Pattern pattern = PatternUtil.LINK_FILE_PATTERN;
		Matcher matcher = pattern.matcher(retContent);
		List<String> fileLinks = new ArrayList<String>();
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			fileLinks.add(retContent.substring(start, end));
			// region resets the matcher and limits it to the rest of the text, so the next find
			// starts after this match.
			matcher.region(end, retContent.length());
		}
		List<String> links = new ArrayList<String>();
		matcher = PatternUtil.LINK_PATTERN.matcher(retContent);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String link = retContent.substring(start, end);
			boolean hasCalculate = false;
			for(int i=0; i<fileLinks.size(); ++i) {
				// A plain link lying inside an already-found file link is skipped so that it is
				// not counted twice.
				if(fileLinks.get(i).contains(link)) {
					hasCalculate = true;
					break;
				}
			}
			if(!hasCalculate) {
				links.add(link);
			}
			matcher.region(end, retContent.length());
		}
		int linkLength = 0;
		for(int i=0; i<fileLinks.size(); ++i) {
			linkLength += fileLinks.get(i).length();
			LogPrint.debug("file link: " + fileLinks.get(i));
			// replace removes every occurrence, so repeated links vanish from the text, though
			// each match still adds 10 to the count.
			retContent = retContent.replace(fileLinks.get(i), "");
		}
		for(int i=0; i<links.size(); ++i) {
			linkLength += links.get(i).length();
			LogPrint.debug("link: " + links.get(i));
			retContent = retContent.replace(links.get(i), "");
		}
		int retLength = getLength(retContent);
		LogPrint.debug("retContent: " + retContent + "; length: " + retLength);
		return (retLength / 2 + (fileLinks.size() + links.size()) * 10);
	}
	
	/**
	 * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at the
	 * origin and returns its drawing cache, so the view does not need to be attached to a window.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * 计算字符串长度，中文算两个字节
	 */
	public static int getLength(String value) {  
		int valueLength = 0;  
		String chinese = "[\u0391-\uFFE5]";   
		/* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */  
		for (int i = 0; i < value.length(); i++) {   
			/* 获取一个字符 */  
			String character = value.substring(i, i + 1);   
			/* 判断是否为中文字符 */  
			if (character.matches(chinese)) {   
				/* 中文字符长度为2 */  
				valueLength += 2;  
			} else {   
				/* 其他字符长度为1 */  
				valueLength += 1;  
			}  
		}  
		return valueLength;  
	} 
}
