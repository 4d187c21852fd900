/*
 * Shows a paged face keyboard: a ViewPager whose pages are eight-column GridViews of face images,
 * with a row of dots marking the current page. Each page holds pageIconNum - 1 faces from faceMap,
 * which maps an index to a drawable id, and ends with a delete cell. mapPosToStr maps the same
 * indexes to the names passed to OnFaceClickListener, and the last cell reports delete. Built
 * pages are cached in faceQQViews, which the pager adapter fills and the page listener reads.
 * currentPageIndex, set by initPageIndex, is what click handling uses to turn a cell position into
 * a face index.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表情键盘视图
 *
 */
public class FaceLayout extends RelativeLayout {
    
    /**
     * Supplies grid pages to the pager, building each page on its first request and reusing it
     * from faceQQViews afterwards.
     */
    class ViewPageAdapter extends PagerAdapter {
        
        private int pageIconNum = PAGE_ICON_NUM;
        private HashMap<Integer, Integer> faceMap;
        private HashMap<Integer, String> mapPosToStr;
        private int pageNum;//页索引数目
        /**
         * 
         * @param faceMap
         * @param mapPosToStr 根据position，从0开始到pageIconNum-1获取 表情
         * @param pageIconNum 
         */
        public ViewPageAdapter(HashMap<Integer, Integer> faceMap, HashMap<Integer, String> mapPosToStr, int pageIconNum) {
            this.faceMap = faceMap;
            this.pageIconNum = pageIconNum;
            this.mapPosToStr = mapPosToStr;
            if(faceMap == null)
                pageNum = 0;
            else {
                //页数目 = faceMap的size / (pageIconNum - 1) + (faceMap的size % (pageIconNum - 1) > 0 ? 1 : 0)
                pageNum = faceMap.size() % (pageIconNum - 1) > 0 ? faceMap.size() / (pageIconNum - 1) + 1 : faceMap.size() / (pageIconNum - 1);
            
                // Runs from the constructor so the dots exist before any page is selected; with
                // one page or none it draws nothing.
                initPageIndex(pageNum, 0);//初始化，第一页为选中状态
            }
        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key object, so a key matches only its own view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {//销毁position上的page所对应View
            // Detaches the page from the container but keeps it in faceQQViews for reuse.
            container.removeView(faceQQViews.get(position));//集合对应position上的View从容器中删除
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {//根据page的索引(positon)，获取当前显示的内容(view)
            View view = null;
            try {
                // An index past the end of the cache throws; the catch leaves view null so the
                // page is built below.
                view = faceQQViews.get(position);
            } catch(Exception e) {
                
            }
            
            if(view == null) {
                view = getFaceViews(faceMap, mapPosToStr, position, pageIconNum);//获取position下的内容
                faceQQViews.add(view);//添加到view集合中
            }
            container.addView(view);//添加到viewpage中进行显示
            return view;
        }
        
    }
    
    /**
     * Fills one grid page. It always reports pageIconNum cells, so a last page with fewer faces
     * still has the full cell count.
     */
    class FaceGridViewAdapter extends BaseAdapter {
        
        private int pageIconNum = PAGE_ICON_NUM;
        private int pageIndex = 0;
        private HashMap<Integer, Integer> faceMap;

        public FaceGridViewAdapter(HashMap<Integer, Integer> faceMap, int pageIndex, int pageIconNum) {
            this.faceMap = faceMap;
            this.pageIconNum = pageIconNum;
            this.pageIndex = pageIndex;
        }

        @Override
        public int getCount() {
            return pageIconNum;//display the image number of the GridView current page, the last one is deleting the button, it need to identify the page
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = new ImageView(getContext());
            
            if(position == pageIconNum - 1)//the last delete button
                ((ImageView) convertView).setImageResource(R.drawable.face_delete);
            else {
                // Maps the cell to a face index: page 1, cell 5 with pageIconNum 24 reads key 1 *
                // 23 + 5 = 28.
                Integer faceResId = faceMap.get(pageIndex * (pageIconNum - 1) + position);
                if(faceResId != null) 
                    ((ImageView) convertView).setImageResource(faceResId.intValue());
                else {
                    // 不显示空图片
                    ((ImageView) convertView).setImageResource(R.drawable.face_delete);
                    // Indexes past the end of faceMap still take up a cell but are hidden, which
                    // keeps the delete cell in the last slot.
                    convertView.setVisibility(View.INVISIBLE);
                }
            }
            // Screen levels above 2 get taller vertical padding; setPadding takes pixels.
            if(ScreenUtil.getScreenLevel(CMBaseApplication.Instance) > 2)//higher resolution
                convertView.setPadding(2, 12, 2, 12);
            else
                convertView.setPadding(2, 5, 2, 5);
            return convertView;
        }
        
    }

    /**
     * Cells per page with the delete cell included, which leaves 23 faces per page.
     */
    private static final int PAGE_ICON_NUM = 24;
    
    /**
     * Page views indexed by page position, shared by the pager adapter and the page listener.
     */
    private List<View> faceQQViews;
    
    private ViewPager layoutFaceQQ;//the parent of QQ face views
    private LinearLayout faceLayoutIndexLayout;//the parent point layout
    
    /**
     * Read by grid clicks to compute the face index.
     */
    private int currentPageIndex = 0;//current page index; 当前页的页数标识
    private OnFaceClickListener faceClickListener;
    

    public interface OnFaceClickListener {
        abstract public void faceClick(String faceName);
    }

    public FaceLayout(Context context) {
        super(context);
        init();
    }
    
    public FaceLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_face_layout, this);
        
        faceQQViews = new ArrayList<View>();
        layoutFaceQQ = (ViewPager) findViewById(R.id.msg_face_layout_qq);
        faceLayoutIndexLayout = (LinearLayout) findViewById(R.id.msg_face_layout_index);
        
        layoutFaceQQ.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {//the postion (0~?)
                // The selected page must already be in faceQQViews, and its view is read only for
                // the debug log. initPageIndex then redraws the dots and sets currentPageIndex to
                // the new page.
                View view = faceQQViews.get(arg0);
                initPageIndex(layoutFaceQQ.getAdapter().getCount(), arg0);
                LogPrint.debug("DEBUG", "view height: " + view.getMeasuredHeight() + "; arg0: " + arg0 + "; views size: " + faceQQViews.size());
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }
    
    public void setOnFaceClickListener(OnFaceClickListener faceClickListener) {
        this.faceClickListener = faceClickListener;
    }
    
    private void initPageIndex(int pageCount, int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
        // With one page or none, the dot row is left as it was.
        if(pageCount > 1) {
            faceLayoutIndexLayout.removeAllViews();
            for(int i = 0; i < pageCount; i++) {
                ImageView iv = new ImageView(getContext());
                if(i == currentPageIndex)
                    iv.setBackgroundResource(R.drawable.dot_abled);
                else
                    iv.setBackgroundResource(R.drawable.dot_unabled);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels.
                lp.setMargins(8, 5, 8, 5);
                faceLayoutIndexLayout.addView(iv, lp);
            }
        }
    }
    
    /**
     * 生成表情视图页
     * 
     * @param faceMap
     * @param pageIndex page index, 0 is first page
     * @param pageIconNum 
     * @return
     */
    private View getFaceViews(final HashMap<Integer, Integer> faceMap, final HashMap<Integer, String> mapPosToStr, final int pageIndex, final int pageIconNum) {
        GridView gv = new GridView(getContext());
        gv.setNumColumns(8);//eight faces per row
        gv.setAdapter(new FaceGridViewAdapter(faceMap, pageIndex, pageIconNum));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            // 实现表情的点击事件
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                String faceName = null;
                // The last cell reports delete. Other cells map through currentPageIndex, the same
                // way the adapter maps through its page index.
                if(position == pageIconNum - 1)
                    faceName = "delete";
                else 
                    faceName = mapPosToStr.get(currentPageIndex * (pageIconNum - 1) + position);
                // Clicks are dropped when mapPosToStr has no name for the index or no listener is
                // set.
                if(faceName != null && faceClickListener != null)
                    faceClickListener.faceClick(faceName);
            }
        });
        gv.setSelector(R.drawable.face_layout_gridview_selector);
        return gv;
    }

}
