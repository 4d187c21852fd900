/*
 * Queries the device media store for images and videos on external storage and turns the results
 * into file lists and album buckets. getImagesCursor and getVideoCursor return cursors filtered by
 * bucket and sorted newest first by date taken. getImageAndVideoList merges the two cursors into
 * one date-ordered list of FileModel entries. getBucketList groups image rows by bucket and puts a
 * "recent" album holding every counted image first.
 */
package com.quaviro.sled.uitl;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BucketModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多媒体文件获取助手类
 */
public class MediaHelper {

	
	/**
	 * Column indexes into PROJECTION_BUCKET: bucket id, display name and file path.
	 */
	public static final int	BUCKET_ID	= 0;
	public static final int	BUCKET_NAME	= 1;
	public static final int	BUCKET_URL	= 2;
	
	/**
	 * Column indexes into the columns array built by getImagesCursor and getVideoCursor: id, path,
	 * size and date taken.
	 */
	public static final int	MEDIA_ID	= 0;
	public static final int	MEDIA_PATH	= 1;
	public static final int	MEDIA_SIZE	= 2;
	public static final int	MEDIA_DATE	= 3;
	
	/**
	 * Bucket id for the "recent" album; getImagesCursor and getVideoCursor treat the string
	 * "999999" the same as an empty id and apply no filter.
	 */
	public static final int ALL = 999999;
	
	/**
	 * Order matches BUCKET_ID, BUCKET_NAME and BUCKET_URL; the size column is read by name
	 * instead.
	 */
	private static final String[] PROJECTION_BUCKET = {
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.SIZE
    };
	
	/**
	 * 获取指定所属图于夹的文件列表的Cursor
	 * 所属图于夹为null，或者""，或者999999时，表示全部
	 * @param context
	 * @param bucketId	图片所属图于夹的索引
	 * @return
	 */
	public static Cursor getImagesCursor(Context context, String bucketId) {
		// Returns null if the query throws; a returned cursor is owned and must be closed by the
		// caller.
		Cursor mCursor = null;
		try {
			String where = null;
			String[] whereArgs = null;
			// A null, blank or "999999" bucket id leaves where null, so images from every bucket
			// are returned.
			if (!StringUtil.isNullOrWhiteSpace(bucketId) && !bucketId.equals("999999")) {
				where = ImageColumns.BUCKET_ID + " = ?";
				whereArgs = new String[] { bucketId };
			}
			String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
			
			String[] columns = { 
					ImageColumns._ID, 
					ImageColumns.DATA,
					ImageColumns.SIZE, 
					ImageColumns.DATE_TAKEN 
			};
			
			mCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					where, whereArgs, sortOrder);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}
	
	/**
	 * Same filter and newest-first order as getImagesCursor, with a fifth duration column added
	 * for videos.
	 */
	public static Cursor getVideoCursor(Context context, String bucketId) {
		Cursor mCursor = null;
		try {
			String where = null;
			String[] whereArgs = null;
			if (!StringUtil.isNullOrWhiteSpace(bucketId) && !bucketId.equals("999999")) {
				where = ImageColumns.BUCKET_ID + " = ?";
				whereArgs = new String[] { bucketId };
			}
			String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

			// 视屏用video包里的类
			String[] columns = { 
					ImageColumns._ID, 
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.SIZE,
					ImageColumns.DATE_TAKEN,
					MediaStore.Video.Media.DURATION
			};
			
			mCursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					where, whereArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}
	
	/**
	 * 获取文件列表
	 */
	public static ArrayList<FileModel> getImageAndVideoList(Context context, Cursor iCursor, Cursor vCursor, 
			String bucketId, boolean hasVideo) {
		// Merges the image and video cursors by taking the newer date taken each step. Cursors
		// passed in are read from their current position and are not closed here. Cursors opened
		// here are moved to the first row and closed before returning.
		ArrayList<FileModel> retList = new ArrayList<FileModel>();
		Cursor openedI = null;
		Cursor openedV = null;
		
		if(iCursor == null)
		{
			iCursor = openedI = getImagesCursor(context, bucketId);
			if(iCursor != null)
				iCursor.moveToFirst();
		}
		
		if(vCursor == null)
		{
			vCursor = openedV = getVideoCursor(context, bucketId);
			if(vCursor != null)
				vCursor.moveToFirst();
		}
		
		// If either cursor cannot be obtained, the result is empty, even when hasVideo is false.
		if(iCursor == null || vCursor == null) {
			closeCursors(openedI, openedV);
			return retList;
		}
		
		
		// With hasVideo false the video cursor is never read, so only images are listed.
		boolean iNext = (iCursor != null && !iCursor.isClosed() && 
				iCursor.getPosition() < iCursor.getCount()) ? true : false;
		boolean vNext = (hasVideo && vCursor!= null && !vCursor.isClosed() && 
				vCursor.getPosition() < vCursor.getCount()) ? true : false;
		
		LogPrint.debug("getImageAndVideoList:", "hasImage:" + iNext);
		LogPrint.debug("getImageAndVideoList:", "hasVideo:" + vNext);
		
		int length = 0;
		
		// Stops when both cursors are used up or once 101 files have been added.
		while (((iNext && iCursor.getPosition() < iCursor.getCount()) || (vNext  && vCursor.getPosition() < vCursor.getCount())) 
				&& length < 101) {
			// An exhausted side keeps the date -1, so the other side always wins the comparison
			// below.
			long iData = -1; 
			if(iNext)
				iData = iCursor.getLong(3);
			long vData = -1;
			if(vNext){
				vData = vCursor.getLong(3);
			}
			int duration = 0;
			
			File file;
			long fileId;
			int type ;
			// A strictly greater date is needed to take the image, so on equal dates the video row
			// goes first; image 500 against video 300 takes the image.
			if (iData > vData) {
				// 图片
				type = 1;
				file = new File(iCursor.getString(1));
				int sizeIndex = 2;
				int fileSize = iCursor.getInt(sizeIndex);
				// 图片小于10K且宽和高均小于50时跳过
				if (fileSize < 10 * 1024) {
					// Decodes only the image bounds, not the pixels; an image under 10 KB is
					// skipped only when its width and height are both under 50.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					if (options.outWidth < 50 && options.outHeight < 50) {
						iNext = iCursor.moveToNext();
						continue;
					}
				}

				fileId  = iCursor.getLong(0);
				iNext = iCursor.moveToNext();

			} else {
				// 视屏
				type = 2;
				file = new File(vCursor.getString(1));
				fileId = vCursor.getLong(0);
				// The duration column is looked up by name, and a failure leaves duration at 0, so
				// no duration is set on the model.
				try {
					//Number of milliseconds
					long durationMillis = vCursor.getLong(vCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
					// Milliseconds are truncated to whole seconds, so 90500 ms becomes 90.
					duration = (int) (durationMillis / 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				vNext = vCursor.moveToNext();

			}
			
			// Videos without an mp4 extension are skipped after the cursor has already moved on,
			// so they are not counted toward the limit.
			if (type == 2) {
				String ext = FileUtil.getFileExtentions(file.getAbsolutePath());
				if (!StringUtil.isEqualsNoCaseEmptyOrNullOrUpperLowerCase(ext, "mp4")) {
					continue;
				}
			}
			  
			// Rows whose file is no longer on disk are skipped and do not count toward the limit.
			if (file.exists()) { 
				FileModel m = FileModel.loadFromFile(file);
				m.setFileId(fileId);
				m.setFileType(type);
				m.setFileSize(file.length());
				if(duration > 0)
					m.setDuration(duration);
				retList.add(m);
				length++;
			}

		}
		closeCursors(openedI, openedV);
		return retList;
	}

	private static void closeCursors(Cursor a, Cursor b) {
		if (a != null) a.close();
		if (b != null) b.close();
	}
	
	
	/**
	 * 获取所属于相册的列表
	 * @param context
	 * @return
	 */
	public static ArrayList<BucketModel> getBucketList(Context context) {
		// Images under 10 KB are left out of both their own bucket count and the "recent" count.
		// If the query throws, the list built so far is returned and the cursor is still closed.
		ArrayList<BucketModel> mBucketList = new ArrayList<BucketModel>();
		Map<Integer, BucketModel> mBucketMapTmp = new HashMap<Integer, BucketModel>();
		// The "recent" album is always the first entry; its id is ALL and it starts with an empty
		// cover path.
		BucketModel recentBucket = new BucketModel(ALL,
				UITools.getLocaleTextResource(R.string.recent_photo), "");
		mBucketList.add(recentBucket);

		Cursor mCursor = null;
		try {
			mCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION_BUCKET, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

			while (mCursor.moveToNext()) {
				int nSize = mCursor.getInt(mCursor.getColumnIndex(ImageColumns.SIZE));
				if(nSize < 10 * 1024)
					continue;
				
				String path = mCursor.getString(BUCKET_URL);
				int bucketId = mCursor.getInt(BUCKET_ID);
				// The first qualifying row of each bucket creates it with count 1; because rows
				// come newest first, that row's path becomes the bucket cover.
				if (!mBucketMapTmp.containsKey(bucketId)) {
					BucketModel bucketModel = new BucketModel(bucketId, mCursor.getString(BUCKET_NAME), path);
					bucketModel.count++;//增加总数
					mBucketList.add(bucketModel);
					mBucketMapTmp.put(bucketId, bucketModel);
					//权宜之计， 用第一个 bucket 封面，作为最近照片的封面
					if (recentBucket.count == 0) {
						// Runs only while the recent count is still 0, so the "recent" cover
						// becomes the newest qualifying image.
						recentBucket.bucketUrl = bucketModel.bucketUrl;
					}
				} else {
					BucketModel b = mBucketMapTmp.get(bucketId);
					b.count++;//增加总数
				}
				
				// Every qualifying image is counted in "recent", whichever bucket it belongs to.
				recentBucket.count++;//增加总数, 为“最近照片”相册
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mBucketList;
	}
}
