/*
 * Renders one bulletin row inside a FrameLayout and holds static helpers that lay out a bulletin's
 * attachments. The constructors inflate the row layout and cache its child views. setModel then
 * fills the title, creator, relative date, body and unread dot, and passes the model's resource
 * list to setPics and setResources. setPics turns picture resources into a tappable thumbnail
 * strip that opens a picture viewer at the tapped index. setResources lists the other resources as
 * file rows that open a detail screen, and subclasses decide what a tap on the whole row does
 * through onItemClick.
 */
package com.quaviro.sled.bulletin;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.FlowLayout;
import com.nostra13.universalimageloader.extension.FileStorageThumbnailInputStreamObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BulletinListItemViewAbstract extends FrameLayout {

	protected View itemView;
	protected TextView titleView;
	protected TextView nameView;
	protected TextView dateView;
	protected TextView contentView;
	protected BulletinModel model;
	protected ViewGroup picLayout;
	protected ViewGroup resLayout;
	protected View unreadView;
	
	public BulletinListItemViewAbstract(Context context) {
		super(context);
		initialize();
	}
	
	public BulletinListItemViewAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize(){
		// Inflated without a parent, so the layout's root params are ignored; addView then
		// attaches it to this frame, which is what lets findViewById below reach the children.
		itemView = LayoutInflater.from(getContext()).inflate(R.layout.bulletin_list_item_view, null);
		addView(itemView);
		titleView = (TextView) findViewById(R.id.title_view);
		unreadView = findViewById(R.id.unread_view);
		nameView = (TextView) findViewById(R.id.name_view);
		dateView = (TextView) findViewById(R.id.date_view);
		contentView = (TextView) findViewById(R.id.content_view);
		picLayout = (ViewGroup) findViewById(R.id.pic_layout);
		resLayout = (ViewGroup) findViewById(R.id.res_layout);
		TextSizeChangeUtil.changeTextSize(itemView);
		// The whole frame is the click target, and each tap is routed to the subclass through
		// onItemClick.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
	}
	
	abstract protected void onItemClick();
	
	/**
	 * Relies on initialize having cached the child views. Any exception inside is printed and
	 * swallowed, so a bad model can leave the row only partly filled.
	 */
	public void setModel(final BulletinModel model){
		try{
			this.model = model;
			String creatorName = null;
			// A missing creator name falls back to the localized unknown label.
			if(model.getCreatedName() != null)
				creatorName = model.getCreatedName();
			else
				creatorName = UITools.getLocaleTextResource(R.string.unknown);
			titleView.setText(model.getTitle());
			nameView.setText(creatorName);
			dateView.setText(DateUtil.displayTimeNew(model.getCreatedDate()));
			contentView.setText(model.getContent());
			// The dot is hidden first so a reused row does not keep a previous bulletin's unread
			// state; it is shown again below only for an unread top message.
			unreadView.setVisibility(View.GONE);
			
			TopMessageModel topMessageModel = TopMessageModel.getByRefId(model.getBulletinId());
			// Tinting is wrapped on its own so a drawable or filter failure does not skip the
			// unread check or the attachments below.
			try {
				Drawable drawable = getResources().getDrawable(R.drawable.bulletin_list_unread_dot);
				drawable.setColorFilter(ATCompileUtil.ATColor.COMMON_BG, PorterDuff.Mode.SRC_IN);
				unreadView.setBackgroundDrawable(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dot appears only when a top message exists for this bulletin id and is not yet
			// read; with no matching top message it stays hidden.
			if (topMessageModel != null && !topMessageModel.isReaded()) {
				unreadView.setVisibility(View.VISIBLE);
			}
			List<ResourceModel> resourceList = model.getResourceList();
			setPics(getContext(), picLayout, resourceList);
			setResources(getContext(), resLayout, resourceList);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Caps the thumbnail strip at three pictures.
	 */
	public static void setPics(Context context, ViewGroup picLayout, List<ResourceModel> resourceList) {
		setPics(context, picLayout, resourceList, 3);
	}

	/**
	 * Keeps type 1 resources in list order up to maxSize; for example, five pictures with maxSize
	 * 3 show the first three. Other types are left to setResources. With no picture the layout is
	 * hidden rather than cleared.
	 */
	public static void setPics(Context context, ViewGroup picLayout, List<ResourceModel> resourceList, int maxSize) {
		List<ResourceModel> picList = new ArrayList<ResourceModel>();
		for(ResourceModel resModel : resourceList){
			// type 1: picture
			if(resModel.getType() == 1){
				if(picList.size() < maxSize)
					picList.add(resModel);
			}
		}
		if(picList.size() > 0){
			picLayout.setVisibility(View.VISIBLE);
			picLayout.removeAllViews();
			
			ModuleApiManager.getDiskApi();
			final ArrayList<String> urls = new ArrayList<String>();
			final ArrayList<String> thumbs = new ArrayList<String>();
			final ArrayList<String> groupIds = new ArrayList<String>();		
			// Each thumbnail is a 75 dp square, converted to pixels for the current display
			// density.
			int size = (int) UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 75);
			for(final ResourceModel resourceModel : picList){
				try{
					// urls and thumbs collect the file URL built from each picture's url for the
					// picture viewer; a failing URL build is only printed.
					urls.add(FileStorageClient.getInstance().makeGetFileUrl(resourceModel.getUrl(), 0, 0));
					thumbs.add(FileStorageClient.getInstance().makeGetFileUrl(resourceModel.getUrl(), 0, 0));
				}
				catch(Exception e){
					e.printStackTrace();
				}
				groupIds.add(CommonStatic.getDiskPublicGroupId());
				ImageView iv = new ImageView(context);
				iv.setBackgroundColor(0xFFD9D9D9);
				FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(size, size);
				iv.setLayoutParams(flp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				DiskFileModel diskFileModel = resourceModel.formatDiskFileModel();
				// Loads the image into this view by the disk file's hash.
				FileStorageThumbnailInputStreamObject.displayImage(diskFileModel.getHash(), 0, 0, iv);
				picLayout.addView(iv);
			}
			
			int len = picList.size();
			// Children were cleared and then added in picList order, so child i is picture i and
			// its listener opens the viewer at that index; i is copied to a final local for the
			// anonymous listener.
			for(int i = 0; i < len; i++){
				View iv = picLayout.getChildAt(i);
				final int index = i;
				OnClickListener o = new OnClickListener() {
					@Override
					public void onClick(View v) { 
						// The cast requires that the Context passed in is an Activity.
						ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity((Activity) context, null, index, urls, thumbs, groupIds, false);
					}
				};
				iv.setOnClickListener(o);
			}
		}
		else{
			picLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists every resource whose type is not 1 as an icon row with its name and file size, and
	 * hides the layout when there is none.
	 */
	public static void setResources(final Context context, ViewGroup resLayout, List<ResourceModel> resourceList) {
		final List<ResourceModel> otherList = new ArrayList<ResourceModel>();
		for(ResourceModel resModel : resourceList){
			if(resModel.getType() != 1){
				otherList.add(resModel);
			}
		}
		if(otherList.isEmpty()){
			resLayout.setVisibility(View.GONE);
		}
		else{
			resLayout.setVisibility(View.VISIBLE);
			resLayout.removeAllViews();

			for(int i = 0; i < otherList.size(); i++){
				final ResourceModel resModel = otherList.get(i);
				View resItemView = LayoutInflater.from(context).inflate(R.layout.res_item_view, null);
				TextSizeChangeUtil.changeTextSize(resItemView);
				ImageView iconView = (ImageView) resItemView.findViewById(R.id.icon_view);
				TextView textView = (TextView) resItemView.findViewById(R.id.text_view);
				iconView.setImageResource(R.drawable.ic_res_disk);
				
				if(StringUtil.isNullOrWhiteSpace(resModel.getName()))
					textView.setText(null);
				else{
					// Names of up to 35 characters show in full. Longer names keep the first 15
					// and last 16 characters around an ellipsis, so a 40-character name becomes 15
					// + 3 + 16 = 34 characters. The size goes on a second line, and a blank name
					// leaves the text empty with no size line.
					if(resModel.getName().length()<= 35)
						textView.setText(resModel.getName()+"\n"+FileUtil.getFileSize(resModel.getSize()));
					else
					{	
						String describe = resModel.getName();
						
						textView.setText(describe.substring(0, 15)+"..."+describe.substring(describe.length()-16)+"\n"+FileUtil.getFileSize(resModel.getSize()));
					}
				}
				LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) resItemView.getLayoutParams();
				// Rows after the first get a 10 dp top margin; the first row gets new full-width
				// params with no margin.
				if(i > 0){
					if(vlp == null)
						vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					vlp.topMargin = UnitConverter.dip2px(context, 10);
					resLayout.addView(resItemView, vlp);
				}
				else{
					resLayout.addView(resItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				OnClickListener detailListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						FileUnityUtil fileUnityUtil = FileUnityUtil.create(context, resModel.getUrl(), resModel.getName(), resModel.getSize());
						fileUnityUtil.openDetail();
					}
				};
				// The same listener is set on the text and on the whole row, so either tap opens
				// the file detail for this resource's url, name and size.
				textView.setOnClickListener(detailListener);
				resItemView.setOnClickListener(detailListener);
			}
		}
	}
}
