/*
 * Shows a paged emoticon picker: setExpressionHeight stores the cell height basis and installs an
 * ExpressionsAdapter over ExpressionsFactory's position-to-drawable and position-to-name maps, and
 * each page is a lazily built 8-column GridView whose last cell is a delete key. A row of dots
 * tracks the selected page, and onPageSelected keeps currentPageIndex in step, which the grid
 * click handler uses to map a cell back to a face name. Clicks reach OnFaceClickListener as that
 * name or the string delete, and EditTextFaceClickListener turns them into spans or a backspace in
 * an EditText.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpressionsLayout extends RelativeLayout implements ViewPager.OnPageChangeListener{
    private ViewPager pagerExpressions ;
    private LinearLayout faceLayoutIndexLayout;
    private int currentPageIndex = 0;
    /**
     * Cache of built page views indexed by page position; views stay here after destroyItem, so a
     * revisited page is reused.
     */
    private List<View> faceQQViews;
    private OnFaceClickListener faceClickListener;
    /**
     * Cells per page, the last of which is the delete key, leaving 23 faces per page.
     */
    private final static int PAGE_ICON_NUM = 24;
    /**
     * Read only when grid cells are built, so setExpressionHeight, which also installs the
     * adapter, must run before any page exists.
     */
    private int layoutHeight;

    public ExpressionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_expressions_layout, this);

        faceQQViews = new ArrayList<View>();
        pagerExpressions = (ViewPager) findViewById(R.id.expressions_layout_qq);
        faceLayoutIndexLayout = (LinearLayout) findViewById(R.id.expressions_layout_index);
        pagerExpressions.setOnPageChangeListener(this);
    }

    public void setExpressionHeight(int height){
        layoutHeight = height;

        HashMap<Integer, Integer> posMapResid = ExpressionsFactory.getInstance().getPosMapRes();
        HashMap<Integer, String> posMapName = ExpressionsFactory.getInstance().getPosMapName();
        ExpressionsAdapter adapter = new ExpressionsAdapter(posMapResid, posMapName, PAGE_ICON_NUM);
        pagerExpressions.setAdapter(adapter);
    }
    
    public void setOnFaceClickListener(OnFaceClickListener listener){
        faceClickListener = listener;
    }

    /**
     * Also records the selected page for click lookups. With one page or none the dot row is not
     * rebuilt; the margins are raw pixels, not dp.
     */
    private void initPageIndex(int pageNum, int index) {
        currentPageIndex = index;
        if(pageNum > 1){
            faceLayoutIndexLayout.removeAllViews();
            for(int i=0; i<pageNum; i++){
                ImageView iv = new ImageView(getContext());
                if(i == index){
                    iv.setBackgroundResource(R.drawable.dot_abled);
                }else {
                    iv.setBackgroundResource(R.drawable.dot_unabled);
                }
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(8, 5, 8, 5);
                faceLayoutIndexLayout.addView(iv, lp);
            }
        }
    }

    class ExpressionsAdapter extends PagerAdapter{

        private int pageNum;
        private int pageIconNum = 24;
        private HashMap<Integer, Integer> faceMap;
        private HashMap<Integer, String> mapPosToStr;

        public ExpressionsAdapter(HashMap<Integer, Integer> faceMap, HashMap<Integer, String> mapPosToStr, int num) {
            this.faceMap = faceMap;
            this.pageIconNum = num;
            this.mapPosToStr = mapPosToStr;

            if(faceMap == null){
                pageNum = 0;
            }else{
                // Ceiling division over the 23 faces a page holds (24 cells less the delete key):
                // 50 faces gives 2 + 1 = 3 pages.
                pageNum = faceMap.size() % (pageIconNum - 1) >0 ? (faceMap.size() / (pageIconNum - 1) + 1) : (faceMap.size() / (pageIconNum - 1));
                // Resets the dots to the first page whenever an adapter is installed; a null map
                // leaves pageNum at 0 and builds no dots.
                initPageIndex(pageNum, 0);
            }

        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in faceQQViews for reuse.
            container.removeView(faceQQViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                // List.get throws for a page not yet built; the exception is swallowed and view
                // stays null, which leads to building it below.
                view = faceQQViews.get(position);
            }catch (Exception ex){

            }
            if(view == null){
                view = getFaceViews(faceMap, mapPosToStr, position, pageIconNum);
                // Appended, so the list index equals the page position only when pages are first
                // built in ascending order.
                faceQQViews.add(view);
            }

            container.addView(view);
            return view;
        }
    }

    class FaceGridViewAdapter extends BaseAdapter{

        private HashMap<Integer, Integer> faceMap;
        private int pageIconNum = 24;
        private int pageIndex = 0;

        public FaceGridViewAdapter(HashMap<Integer, Integer> faceMap, int index, int num) {
            this.faceMap = faceMap;
            this.pageIconNum = num;
            this.pageIndex = index;
        }

        @Override
        public int getCount() {
            // Reports all 24 cells, so every page, including a short last one, keeps the same grid
            // shape.
            return pageIconNum;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;

                // Cells are square with the smaller of one eighth of the screen width and a
                // quarter of layoutHeight: a 1080-pixel screen and layoutHeight 480 give min(135,
                // 120) = 120 pixels.
                int width = screenWidth * 1 / 8;
                int height = layoutHeight*1 / 4;

                LogPrint.debug("width: "+width+"; height: "+height);

                int length = width>height?height:width;

                convertView = new ImageView(getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(length,length));
                int padding = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 7);
                convertView.setPadding(padding, padding, padding, padding);
            }

            if(position == pageIconNum-1){
                ((ImageView)convertView).setImageResource(R.drawable.face_delete);
            }else {
                // Face keys are offset by 23 per page, so page 1, cell 5 reads key 28. A missing
                // key means the last page has run out of faces, and the cell is made invisible so
                // it still holds its place in the grid.
                Integer imgId = faceMap.get(pageIndex*(pageIconNum-1)+position);
                if(imgId != null){
                    ((ImageView)convertView).setImageResource(imgId);
                }else {
                    ((ImageView)convertView).setImageResource(R.drawable.face_delete);
                    convertView.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        View view = faceQQViews.get(arg0);

        // Rebuilding the dots also moves currentPageIndex, which later grid clicks rely on; the
        // view fetched above only feeds the debug log.
        initPageIndex(pagerExpressions.getAdapter().getCount(), arg0);
        LogPrint.debug("DEBUG", "view height: " + view.getMeasuredHeight()+  "; arg0: " + arg0 + "; views size: " + faceQQViews.size());
    }
	
	private View getFaceViews(HashMap<Integer, Integer> faceMap, final HashMap<Integer, String> mapPosToStr ,
							  final int index, final int num) {
		GridView qqFaceGridView = new GridView(getContext());
		// Eight columns over 24 cells gives three rows per page.
		qqFaceGridView.setNumColumns(8);
		qqFaceGridView.setAdapter(new FaceGridViewAdapter(faceMap, index, num));
		
        qqFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		        String face;
		        if (position == (num-1)) {  
		            face = "delete";
		        } else {
		        	// Uses currentPageIndex, set by initPageIndex, with the same 23-per-page
		        	// offset as the image lookup; blank cells map to null and are dropped below.
		        	face = mapPosToStr.get(currentPageIndex*(num-1)+position);
		        }
		
		        if (face != null) {
		            if(faceClickListener != null)
		            	faceClickListener.faceClick(face);
		        }
		    } 
		});
        qqFaceGridView.setSelector(R.drawable.face_layout_gridview_selector);
		
		return qqFaceGridView;
	}

	/**
	 * Bridges face clicks to an EditText: names are parsed into spans and inserted at the cursor,
	 * and delete is sent as a backspace key.
	 */
	public static class EditTextFaceClickListener implements OnFaceClickListener {
		protected EditText editText;
		
		public EditTextFaceClickListener(EditText editText) {
			this.editText = editText;
		}
		
		public void onAddFace(String face) {
			if(null != face && !face.equals("")){  
                // The cursor is shifted by however much the text grew, so it lands after the
                // inserted span: cursor 4 and a 6-character insertion give 10.
                int selection = editText.getSelectionEnd();  
                Editable editable = editText.getText();  
  
                int origLength = editable.length();  
                SpannableStringBuilder spannableString = ExpressionsFactory.getInstance().parseExpressionsOfContent(face, 1);  
                editable.insert(editText.getSelectionEnd(), spannableString);   
                int newLength = editable.length();                 
                selection += newLength - origLength;  
                  
                editText.setText(editable);  
                editText.setSelection(selection);  
            } 
		}
		
		public void onDeleteFace() {
			// Only a key-down is handed straight to onKeyDown, so removal follows the EditText's
			// own backspace handling.
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
		}
		
		@Override
		public void faceClick(String face) {
			if ("delete".equals(face)){  
				onDeleteFace();
            }else{  
            	onAddFace(face);
            }    
		}
	}
	
	/**
	 * Receives either a face name or the literal delete from a grid click.
	 */
	public interface OnFaceClickListener {
		public void faceClick(String face);
	}
}
