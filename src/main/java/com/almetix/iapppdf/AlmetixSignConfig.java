/*
 * Builds and shows a popup where the user picks pen type, width and colour for handwriting views,
 * and keeps those choices in the private "pen_info" SharedPreferences. A constructor stores the
 * context, optional AlmeTixView targets, key names and slider range, then calls init to open the
 * preferences. showSettingWindow comes after that: it inflates the panel by resource name and
 * shows it. While the popup is open, the slider and the two grids only change the pending
 * changeType, changeColor and changeWidth fields and the preview line. The close button pushes the
 * pending values to the views and saves them under both the global keys and the per-type keys,
 * which the pen-type grid reads back when the user switches pens.
 */
package com.almetix.iapppdf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almetix.kinggridsign.AlmeTixView;

/**
 * almetix 手写显示初始化要直接赋值类
 * 
 */
public class AlmetixSignConfig {
	
	/**
	 * Views that receive the chosen settings on close; either may be null, and each is checked
	 * before use.
	 */
	private AlmeTixView almetixView, almetixView2;
	private Context context;
	/**
	 * Pending choices made in the popup; they only reach the views and preferences when the close
	 * button is pressed.
	 */
	private int changeColor;
	private int changeType = 0;
	private float changeWidth;
	private PopupWindow mSettingWindow;
	
	/**
	 * Global preference keys; constructors replace them only with non-empty names, so null or ""
	 * keeps these defaults.
	 */
	private String penMaxSizeName = "penMaxSize";  //默认的注册参数
	private String penColorName = "penColor";
	private String penTypeName = "penType";
	
	private Resources resources;
	private String packageName;
	
	private SharedPreferences sharedPreferences;
	private Editor editor;
	
	private static final int TYPE_BALLPEN = 0; //圆珠笔
	private static final int TYPE_BRUSHPEN = 1; //毛笔
	private static final int TYPE_PENCIL = 2; //铅笔
    private static final int TYPE_WATERPEN = 3; //水笔

	/**
	 * Not constant despite its name: it holds the minimum width of the currently selected pen type
	 * and is reassigned whenever the type changes, so the slider listener always adds its offset
	 * to the current type's minimum.
	 */
	private int DEFAULT_PENSIZE ;
	private final int DEFAULT_PROGRESS = 10;
	private final int BRUSH_DEFAULT_PENSIZE = 70;
	private final int BALL_DEFAULT_PENSIZE = 2;
	private final int PENCIL_DEFAULT_PENSIZE = 5;
	private final int WATER_DEFAULT_PENSIZE = 30;
	private String pen = "";//笔种类字符串
	
	/**
	 * Slider range: the width can go from DEFAULT_PENSIZE up to DEFAULT_PENSIZE + progress.
	 */
	private int progress = DEFAULT_PROGRESS;
	/**
	 * Only the width sent to almetixView is divided by this; the stored width is not.
	 */
	private float scale = 1.0f;
	
	/**
	 * Fixed per-type keys, so each pen remembers its own colour and width independently of the
	 * overridable global keys.
	 */
	private String brushPenSize = "brushPenSize";
	private String brushPenColor = "brushPenColor";
	private String ballPenSize = "ballPenSize";
	private String ballPenColor = "ballPenColor";
	private String pencilPenSize = "pencilPenSize";
	private String pencilPenColor = "pencilPenColor";
	private String waterPenSize = "waterPenSize";
	private String waterPenColor = "waterPenColor";
	

	/**
	 * @param mContext 上下文Context
	 */
	public AlmetixSignConfig(Context mContext){
		this.context = mContext;
		init();
	}
	/**
	 * @param mContext 上下文Context
	 * @param mAlmeTixView AlmeTixView对象
	 * @param penMaxSizeName 显示粗细注册的名字
	 * @param penColorName 显示颜色注册的名字
	 * @param penTypeName 显示笔种类注册的名字
	 * @param screenWidth 屏幕的宽
	 * @param screenHeight 屏幕的高
	 */
	public AlmetixSignConfig(Context mContext,AlmeTixView mAlmeTixView, String penMaxSizeName, String penColorName, String penTypeName,int screenWidth,int screenHeight){
		this.context = mContext;
		this.almetixView = mAlmeTixView;
		if(!TextUtils.isEmpty(penMaxSizeName)){
			this.penMaxSizeName = penMaxSizeName;
		}
		if(!TextUtils.isEmpty(penColorName)){
			this.penColorName = penColorName;
		}
		if(!TextUtils.isEmpty(penTypeName)){
			this.penTypeName = penTypeName;
		}
		init();
	}
	/**
	 * @param mContext 上下文Context
	 * @param mAlmeTixView AlmeTixView对象
	 * @param penMaxSizeName 显示粗细注册的名字
	 * @param penColorName 显示颜色注册的名字
	 * @param penTypeName 显示笔种类注册的名字
	 * @param screenWidth 屏幕的宽
	 * @param screenHeight 屏幕的高
	 * @param progress 控制书写笔的调节条长度
	 */
	public AlmetixSignConfig(Context mContext,AlmeTixView mAlmeTixView, String penMaxSizeName, String penColorName, String penTypeName,int screenWidth,int screenHeight,int progress){
		this.context = mContext;
		this.almetixView = mAlmeTixView;
		if(!TextUtils.isEmpty(penMaxSizeName)){
			this.penMaxSizeName = penMaxSizeName;
		}
		if(!TextUtils.isEmpty(penColorName)){
			this.penColorName = penColorName;
		}
		if(!TextUtils.isEmpty(penTypeName)){
			this.penTypeName = penTypeName;
		}
		this.progress = progress;
		init();
	}
	/**
	 * @param mContext 上下文Context
	 * @param mAlmeTixView1 AlmeTixView对象
	 * @param mAlmeTixView2 AlmeTixView对象(主要用户设置整个手写中心初始化)
	 * @param penMaxSizeName 显示粗细注册的名字
	 * @param penColorName 显示颜色注册的名字
	 * @param penTypeName 显示笔种类注册的名字
	 * @param screenWidth 屏幕的宽
	 * @param screenHeight 屏幕的高
	 * @param progress 控制书写笔的调节条长度
	 * @param scale 显示当前DPI值
	 */
	public AlmetixSignConfig(Context mContext,AlmeTixView mAlmeTixView1,AlmeTixView mAlmeTixView2, String penMaxSizeName, String penColorName, String penTypeName,int screenWidth,int screenHeight,int progress,float scale){
		this.context = mContext;
		this.almetixView = mAlmeTixView1;
		this.almetixView2 = mAlmeTixView2;
		if(!TextUtils.isEmpty(penMaxSizeName)){
			this.penMaxSizeName = penMaxSizeName;
		}
		if(!TextUtils.isEmpty(penColorName)){
			this.penColorName = penColorName;
		}
		if(!TextUtils.isEmpty(penTypeName)){
			this.penTypeName = penTypeName;
		}
		this.progress = progress;
		this.scale = scale;
		init();
	}

	/**
	 * 显示设置界面，使笔的设置能够生效
	 *
	 */
	public void showSettingWindow(int width , int height){
		View mView = initSettingView(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mSettingWindow = new PopupWindow(mView,width,height);
		mSettingWindow.setFocusable(true);
		mSettingWindow.setOutsideTouchable(false);
		// With no almetixView the context must be an Activity, because it is cast to reach the
		// window's decor view.
		View anchor = (almetixView != null) ? almetixView : ((Activity) context).getWindow().getDecorView();
		mSettingWindow.showAtLocation(anchor, Gravity.CENTER,0,0);
	}
	
	
	private void init(){
		// Every read and write in this class goes through this one preferences file, so init must
		// run before any getter or setter.
		sharedPreferences = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	/**
	 * Copies the pending colour and width into the keys of the pending pen type; a type outside
	 * 0..3 writes nothing.
	 */
	private void setPenInfo(){
		switch (changeType) {
		case TYPE_BALLPEN:
			setPenColorToXML(ballPenColor,changeColor);
			setPenMaxSizeToXML(ballPenSize, changeWidth);
			break;

		case TYPE_BRUSHPEN:
			setPenColorToXML(brushPenColor,changeColor);
			setPenMaxSizeToXML(brushPenSize, changeWidth);
			break;
		case TYPE_PENCIL:
			setPenColorToXML(pencilPenColor,changeColor);
			setPenMaxSizeToXML(pencilPenSize, changeWidth);
			break;
		case TYPE_WATERPEN:
			setPenColorToXML(waterPenColor,changeColor);
			setPenMaxSizeToXML(waterPenSize, changeWidth);
			break;
		default:
			break;
		}
	}
	private void setPenColorToXML(String penColorName ,int penColor){
		editor.putInt(penColorName, penColor);
		// commit writes synchronously, and each setter commits on its own, so closing the window
		// does several separate disk writes.
		editor.commit();
	}
	private void setPenColorToXML(int penColor){
		editor.putInt(penColorName, penColor);
		editor.commit();
	}
	private void setPenMaxSizeToXML(String penMaxSizeName, float penMaxSize){
		editor.putFloat(penMaxSizeName, penMaxSize);
		editor.commit();
	}
	private void setPenMaxSizeToXML(float penMaxSize){
		editor.putFloat(penMaxSizeName, penMaxSize);
		editor.commit();
	}
	private void setPenTypeToXML(int penType){
		editor.putInt(penTypeName, penType);
		editor.commit();
	}

	/**
	 * 从XML文件获取笔的颜色信息
	 * @param penColorName 保存的注册参数
	 * @return 返回笔颜色整型值
	 */
	public int getPenColorFromXML(String penColorName){
		// With nothing saved, the colour is opaque black.
		return sharedPreferences.getInt(penColorName, 0xFF000000);
	}

	/**
	 * 从XML文件获取笔的粗细信息
	 * @param penMaxSizeName 保存的注册参数
	 * @return 笔的粗细
	 */
	public float getPenMaxSizeFromXML(String penMaxSizeName){
		// With nothing saved, the width is 31.95; callers truncate it to 31 and then clamp it to
		// the current type's range.
		return sharedPreferences.getFloat(penMaxSizeName, 31.95f);
	}

	/**
	 * 从XML文件获取笔的种类信息
	 * @param penTypeName 保存的注册参数
	 * @return 笔种类
	 */
	public int getPenTypeFromXML(String penTypeName){
		// With nothing saved, the type is 0, the ball pen.
		return sharedPreferences.getInt(penTypeName, 0);
	}

	/**
	 * 设置调节条的具体长度
	 * @param progress 长度
	 */
	public void setPenSettingProgress(int progress){
		// Affects the slider maximum only for windows built afterwards, though the pen-type click
		// listener reads this field at click time.
		this.progress = progress;
	}

	//设置笔的设置界面
	private View initSettingView(int mWidth, int mHeight) {
		
        // These two fields must be set here, before ImageAdapter is constructed, because its field
        // initializers read them.
        resources = context.getResources();
        packageName = context.getPackageName();
        // Layouts, ids and strings are looked up by name at run time, so the host app must ship
        // resources with exactly these names.
        int pensettingId = resources.getIdentifier("pensetting", "layout", packageName);
        int widthID = resources.getIdentifier("width", "id", packageName);
        int seeksetID = resources.getIdentifier("seekset", "id", packageName);
        int textshowID = resources.getIdentifier("textshow", "id", packageName);
        int btn_close_settingID = resources.getIdentifier("btn_close_setting", "id", packageName);
        
		View settingView = LayoutInflater.from(context).inflate(pensettingId, null);
		final TextView width_textView = (TextView) settingView.findViewById(widthID);
		final SeekBar seekBar = (SeekBar) settingView.findViewById(seeksetID);
		final TextView lineshow = (TextView) settingView.findViewById(textshowID);
		Button closeWindowButton = (Button) settingView.findViewById(btn_close_settingID); 
		
		// The slider position is an offset above the type's minimum width, not the width itself.
		seekBar.setMax(progress);
		
		int penWidthId = resources.getIdentifier("penwidth", "string", packageName);
		int brushPenId = resources.getIdentifier("brushpen", "string", packageName);
		int ballPenId = resources.getIdentifier("ballpen", "string", packageName);
		int pencilId = resources.getIdentifier("pencil", "string", packageName);
		int waterPenId = resources.getIdentifier("waterpen", "string", packageName);
		
		final String penWidth = context.getString(penWidthId);
		final String brushPen = context.getString(brushPenId);
		final String ballPen = context.getString(ballPenId);
		final String pencil = context.getString(pencilId);
		final String waterPen = context.getString(waterPenId);
		int color = getPenColorFromXML(penColorName);
		int penSize = (int) getPenMaxSizeFromXML(penMaxSizeName);
		
		// Only the saved global type decides the starting pen; an unknown value falls back to the
		// ball pen values.
		changeType = getPenTypeFromXML(penTypeName);
		switch (changeType) {
		case TYPE_BALLPEN:
			DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
			pen = ballPen;
			break;

		case TYPE_BRUSHPEN:
			DEFAULT_PENSIZE = BRUSH_DEFAULT_PENSIZE;
			pen = brushPen;
			break;
		case TYPE_PENCIL:
			DEFAULT_PENSIZE = PENCIL_DEFAULT_PENSIZE;
			pen = pencil;
			break;
		case TYPE_WATERPEN:
			DEFAULT_PENSIZE = WATER_DEFAULT_PENSIZE;
			pen = waterPen;
			break;
		default:
			DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
			pen = ballPen;
			break;
		}
		
		// Clamps the width to [DEFAULT_PENSIZE, DEFAULT_PENSIZE + progress]. Example with progress
		// 10 and nothing saved: 31.95 becomes 31; a ball pen (minimum 2) is cut to 12 with the
		// slider at 10, and a brush pen (minimum 70) is raised to 70 with the slider at 0.
		penSize = (penSize >= DEFAULT_PENSIZE) ? penSize:DEFAULT_PENSIZE;
		penSize = (penSize > DEFAULT_PENSIZE + progress) ? (DEFAULT_PENSIZE + progress):penSize;
		
		// The label joins the pen name, the width label and the number.
		width_textView.setText(pen + penWidth + penSize);
		seekBar.setProgress(penSize - DEFAULT_PENSIZE);
		lineshow.setBackgroundColor(color);
		//关闭设置窗口
		closeWindowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button only acts after showSettingWindow has created the window.
				if (mSettingWindow != null) {
					if (almetixView != null) {
						almetixView.setPenColor(changeColor);
						// almetixView2 is given type and colour but not width.
						almetixView.setPenSize(changeWidth / scale);
						almetixView.setPenType(changeType);
					}
					if(AlmetixSignConfig.this.almetixView2 != null){
						AlmetixSignConfig.this.almetixView2.setPenType(changeType);
						AlmetixSignConfig.this.almetixView2.setPenColor(changeColor);
					}
					// Saves the pending values under the global keys and, through setPenInfo,
					// under the current type's own keys. Pending values are seeded from the saved
					// ones, so closing without edits saves the clamped width back.
					setPenTypeToXML(changeType);
					setPenColorToXML(changeColor);
					setPenMaxSizeToXML(changeWidth);
					setPenInfo();
					mSettingWindow.dismiss();
				}
			}
		});
		
		final RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) lineshow.getLayoutParams(); 
		final ColorAdapter colorAdapter;
		final ImageAdapter imageAdapter;
		final GridView penColor_gridView; 
		final GridView penType_gridView;
		// The preview line is drawn with height width / 1.5, e.g. width 12 gives int(8.0) = 8
		// pixels.
		linearParams.height = (int) (penSize / 1.5);
	     //这里是获取控件对象布局参数对象，目的是改变高度
		lineshow.setLayoutParams(linearParams);
		// Seeds the pending values so that closing without touching anything keeps the current
		// settings.
		changeColor = color;
		changeWidth = penSize;
		//调节笔粗细的监听器
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar){
				
			}
			
			//调节条进度条改变时，会执行此方法
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				
				// The progress parameter shadows the field: this is the slider offset, so the
				// width is that offset plus the current type's minimum.
				linearParams.height = (int) ((progress + DEFAULT_PENSIZE) / 1.5);
				lineshow.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
				changeWidth = DEFAULT_PENSIZE + progress;
				width_textView.setText(pen + penWidth + (DEFAULT_PENSIZE + progress));
				
			}
		});
		
		int pen_color_selectorID = resources.getIdentifier("pen_color_selector", "id", packageName);
		// Gives -1 when the saved colour is not one of the palette entries, e.g. the default
		// black, so no cell is highlighted.
		int selectId = getPenColorId(changeColor);
		penColor_gridView = (GridView) settingView.findViewById(pen_color_selectorID);
		
		colorAdapter = new ColorAdapter(context, selectId);
		penColor_gridView.setAdapter(colorAdapter);
		penColor_gridView.requestFocus();
		penColor_gridView.setSelection(selectId);
		//颜色点击监听事件
		penColor_gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid position indexes m_penColors directly, so the adapter order and the palette
				// order must stay the same.
				colorAdapter.setColorId(position);
				colorAdapter.notifyDataSetChanged();
				changeColor = m_penColors[position];
				lineshow.setBackgroundColor(changeColor);
			}
		});
		//颜色选择监听事件
		penColor_gridView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Focus or keyboard selection changes the pending colour too, but unlike a click
                // it does not move the highlight.
                changeColor = m_penColors[position];
                lineshow.setBackgroundColor(changeColor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
		//笔类型监听事件
		int pen_type_selectorID = resources.getIdentifier("pen_type_selector", "id", packageName);
		penType_gridView = (GridView) settingView.findViewById(pen_type_selectorID);
		
		// The adapter's image order (ball, brush, pencil, water) matches the type constants 0 to
		// 3, so a grid position can be used as the pen type.
		imageAdapter = new ImageAdapter(context, changeType);
		penType_gridView.setAdapter(imageAdapter);
		penType_gridView.requestFocus();
		penType_gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Switching pens loads that pen's own saved colour and width, with the getters'
				// defaults when it has none.
				changeType = position;
				int penSize = 0;
				int color = 0;
				switch (position) {
				case TYPE_BALLPEN:
					DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
					pen = ballPen;
					color = getPenColorFromXML(AlmetixSignConfig.this.ballPenColor);
					penSize = (int) getPenMaxSizeFromXML(AlmetixSignConfig.this.ballPenSize);
					break;

				case TYPE_BRUSHPEN:
					DEFAULT_PENSIZE = BRUSH_DEFAULT_PENSIZE;
					pen = brushPen;
					color = getPenColorFromXML(AlmetixSignConfig.this.brushPenColor);
					penSize = (int) getPenMaxSizeFromXML(AlmetixSignConfig.this.brushPenSize);
					break;
				case TYPE_PENCIL:
					DEFAULT_PENSIZE = PENCIL_DEFAULT_PENSIZE;
					pen = pencil;
					color = getPenColorFromXML(AlmetixSignConfig.this.pencilPenColor);
					penSize = (int) getPenMaxSizeFromXML(AlmetixSignConfig.this.pencilPenSize);
					break;
				case TYPE_WATERPEN:
					DEFAULT_PENSIZE = WATER_DEFAULT_PENSIZE;
					pen = waterPen;
					color = getPenColorFromXML(AlmetixSignConfig.this.waterPenColor);
					penSize = (int) getPenMaxSizeFromXML(AlmetixSignConfig.this.waterPenSize);
					break;
				default:
					DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
					pen = ballPen;
					color = getPenColorFromXML(AlmetixSignConfig.this.ballPenColor);
					penSize = (int) getPenMaxSizeFromXML(AlmetixSignConfig.this.ballPenSize);
					break;
				}
				
				imageAdapter.setPenTypeImage(changeType);
				// Same clamp as when the window opens. Example: water pen (minimum 30) with
				// progress 10 and nothing saved: 31 stays 31, the slider goes to 1 and the preview
				// height is int(20.67) = 20.
				penSize = (penSize >= DEFAULT_PENSIZE) ? penSize:DEFAULT_PENSIZE;
				penSize = (penSize > DEFAULT_PENSIZE + progress) ? (DEFAULT_PENSIZE + progress):penSize;
				
				width_textView.setText(pen + penWidth + penSize);
				linearParams.height = (int) (penSize / 1.5);
				lineshow.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
				// setProgress may run onProgressChanged, which gives the same width; changeWidth
				// is set explicitly anyway because the listener does not run when the position is
				// unchanged.
				seekBar.setProgress(penSize - DEFAULT_PENSIZE);
				changeWidth = penSize;
				changeColor = color;

				// If the pen's saved colour is outside the palette, index is -1 and no colour cell
				// is highlighted.
				int index = getPenColorId(changeColor);
				penColor_gridView.setSelection(index);
				colorAdapter.setColorId(index);
				lineshow.setBackgroundColor(changeColor);
			}
		});
		
		return settingView;
	}
	
	//颜色列表项的视图持有类
	class ViewHolder {
		/**
		 * Caches the swatch ImageView so recycled cells skip findViewById.
		 */
		ImageView color_imageView;
	}
	
	/**
	 * Shows one swatch per palette colour and highlights the cell whose position equals
	 * selectColorId.
	 */
	public class ColorAdapter extends BaseAdapter {
		private Context context;
		private int selectColorId;

		public ColorAdapter(Context mContext, int selectColorId) {
			context = mContext;
			this.selectColorId = selectColorId;
		}

		/**
		 * Calls notifyDataSetChanged itself, so the grid redraws the highlight right away.
		 */
		public void setColorId(int id) {
			selectColorId = id;
			notifyDataSetChanged();
		}

		public int getCount() {
			return m_penColors.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				
				// The cell layout and its id are resolved by name, only when a new cell is
				// inflated.
				int pencolor_layout = resources.getIdentifier("pencolor", 
						"layout", packageName);
				
				convertView = LayoutInflater.from(context).inflate(pencolor_layout, null);
				holder = new ViewHolder();
				
				int pencolorID = resources.getIdentifier("pen_color","id",packageName);
				
				holder.color_imageView = (ImageView) convertView.findViewById(pencolorID);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.color_imageView.setImageDrawable(new ColorDrawable(m_penColors[position]));
			// The else branch clears the highlight, because a recycled cell may still carry it
			// from an earlier position.
			if (position == selectColorId) {
				int backgroundColorId = resources.getIdentifier("my_background","drawable",packageName);
				convertView.setBackgroundResource(backgroundColorId);
			} else {
				convertView.setBackgroundResource(0);
			}

			return convertView;
		}
	}
	
	/**
	 * Shows the four pen images; the selected type gets the highlight background.
	 */
	public class ImageAdapter extends BaseAdapter {
		//获取图片ID
		private int ballpenId = resources.getIdentifier("ballpen", "drawable", packageName);
		private int brushpenId = resources.getIdentifier("brushpen", "drawable", packageName);
		private int pencilId = resources.getIdentifier("pencil", "drawable", packageName);
		private int waterpenId = resources.getIdentifier("waterpen", "drawable", packageName);
		
		private Integer[] mThumbIds = {ballpenId, brushpenId, pencilId, waterpenId};
		private Context mContext;
		private int selectedId;

		public ImageAdapter(Context c, int selectId) {
			mContext = c;
			selectedId = selectId;
		}

		/**
		 * Takes a type constant, which equals the grid position of that pen.
		 */
		public void setPenTypeImage(int selectedId) {
			this.selectedId = selectedId;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Padding is in raw pixels, not scaled by density.
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(mThumbIds[position]);
			// Clearing the background in the else branch keeps a recycled view from showing a
			// stale highlight.
			if (position == selectedId) {
				int backgroundColorId = resources.getIdentifier("my_background","drawable",packageName);
				imageView.setBackgroundResource(backgroundColorId);
			} else {
				imageView.setBackgroundResource(0);
			}

			return imageView;
		}
	}
	
	
	/**
	 * Ten palette colours; each array index is both the grid position and the value getPenColorId
	 * returns.
	 */
	private static final int m_penColors[] = { Color.argb(255, 44, 152, 140),
	    Color.argb(255, 48, 115, 170), Color.argb(255, 139, 26, 99),
	    Color.argb(255, 112, 101, 89), Color.argb(255, 40, 36, 37),
	    Color.argb(255, 226, 226, 226), Color.argb(255, 219, 88, 50),
	    Color.argb(255, 129, 184, 69), Color.argb(255, 0xFF, 0x00, 0x00),
	    Color.argb(255, 0x00, 0xFF, 0x00) };
	
	/**
	 * Linear search for an exact ARGB match, alpha included; a colour not in the palette gives -1.
	 */
	private int getPenColorId(int color) {
        if (m_penColors == null || m_penColors.length == 0) {
            return -1;
        }
        
        for (int i = 0; i < m_penColors.length; i++) {
            if (color == m_penColors[i]) {
                return i;
            }
        }
        
        return -1;
    }

}
