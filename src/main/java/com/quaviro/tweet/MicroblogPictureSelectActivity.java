/*
 * Lets the user pick up to nine device pictures and hands the chosen paths back to the caller as
 * the "sel_pics" string list. A background thread queries the media store and groups pictures by
 * folder name. It then messages the handler, which fills a four-column header grid with the newest
 * eight pictures and lists the folders below it. Tapping a folder swaps the list for a grid of
 * that folder's pictures, and back returns to the list. Every select or deselect updates
 * tweetPics, the thumbnail strip in hrztLayout and the cell's selected mark together.
 */
package com.quaviro.tweet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.MarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MicroblogPictureSelectActivity extends CMBaseActivity {

    /**
     * Selected picture paths in the order they were picked; this list is returned when the user
     * confirms.
     */
    private ArrayList<String> tweetPics = new ArrayList<>();

    /**
     * Strip of selected thumbnails; its child count is the selection count used for the
     * nine-picture cap and for the confirm button text.
     */
    private LinearLayout hrztLayout;
    private ListView listView;
    /**
     * Header grid showing fir8Pic; its child at index i is taken to be the cell for
     * fir8Pic.get(i).
     */
    private GridView listViewHeader;
    /**
     * Grid of one folder's pictures, shown in place of listView after a folder is tapped.
     */
    private GridView gridView;
    private TextView btnCertain;

    private View loadingPb;
    private MarqueeTextView menuTitle;

    /**
     * One entry per parent folder name, in order of first appearance in the newest-first query.
     */
    private List<ListItemBean> listItemBeans;

    private String[] COLOUMS=new String[]{
            MediaStore.Images.Media.DATA
    };
    /**
     * Paths of the first eight rows of the query, the eight most recently modified pictures.
     */
    private List<String> fir8Pic = new ArrayList<>();

    /**
     * A no-argument Handler binds to the looper of the creating thread, and the activity is built
     * on the main thread, so this runs UI updates after the scan thread finishes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loadingPb.setVisibility(View.GONE);
            // Each cell is a quarter of the screen width so four columns fill a row.
            GridViewAdapter iamgeAdapter = new GridViewAdapter(fir8Pic,tweetPics,SCREEN_WIDTH / 4,false);
            listViewHeader.setAdapter(iamgeAdapter);
            ListViewAdapter adapter = new ListViewAdapter(listItemBeans);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(listViewHeader);
            listView.setAdapter(adapter);
        };
    };
    /**
     * Set in onCreate before initView, which sizes the header grid from it.
     */
    private int SCREEN_WIDTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microblog_pic_sel);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        // Order matters: initView needs SCREEN_WIDTH, initData adds to hrztLayout and updates
        // btnCertain, and initListener binds to views created here.
        initView();
        initData();
        initListener();
    }

    @SuppressLint("NewApi")
    private void initView(){
        loadingPb = findViewById(R.id.mb_pic_sel_pb);
        listView  = (ListView) findViewById(R.id.mb_pic_sel_listview);
        gridView = (GridView) findViewById(R.id.mb_pic_sel_gridview);
        menuTitle = (MarqueeTextView) findViewById(R.id.microblog_title);
        btnCertain = (TextView) findViewById(R.id.mb_pic_sel_btn_certain);
        hrztLayout = (LinearLayout) findViewById(R.id.mb_pic_sel_hrzt_ll);

        listViewHeader = new GridView(getApplicationContext());
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, SCREEN_WIDTH / 2);
        listViewHeader.setLayoutParams(lp2);
        listViewHeader.setNumColumns(4);
        listViewHeader.setSelector(new ColorDrawable(R.color.transparent));
        listViewHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding    = (int)UnitConverter.applyDimension(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 3.0f);
        int itemSpacing = (int)UnitConverter.applyDimension(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 1.0f);
        listViewHeader.setPadding(padding, 0, itemSpacing, itemSpacing);
    }

    private void initData(){
        // Pictures the caller already had selected are preloaded so they show as selected
        // thumbnails.
        ArrayList<String> pics = getIntent().getStringArrayListExtra("sel_pics");
        if(pics != null){
            for(int i = 0 ; i < pics.size() ; i++) {
                tweetPics.add(pics.get(i));
            }
        }
        for(int i = 0 ; i < tweetPics.size() ; i++) {
            final String path = tweetPics.get(i);
            addSelPicImageView(path);
        }
        updateBtnCertain();
        // The media query runs off the main thread; results reach the UI only through the handler
        // message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listItemBeans = new ArrayList<>();
                // Sorting by DATE_MODIFIED descending makes fir8Pic the newest pictures and makes
                // each folder's first path its newest picture.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , COLOUMS, null, null, MediaStore.Images.Media.DATE_MODIFIED+" DESC");
                HashMap<String, ListItemBean> dirMap = new HashMap<String, ListItemBean>();
                while(cursor!=null &&  cursor.moveToNext()){
                    String path=cursor.getString(0);
                    // Header pictures are taken before the existence check, so a missing file can
                    // still appear in the header.
                    if(fir8Pic.size() < 8)
                        fir8Pic.add(path);
                    File file=new File(path);
                    if(file.exists()){
                        File parent=file.getParentFile();
                        String dir=parent.getName();
                        // Grouping is keyed on the folder's name alone, so same-named folders in
                        // different locations merge into one entry.
                        if(!dirMap.containsKey(dir)){
                            ListItemBean item = new ListItemBean(path,dir);
                            listItemBeans.add(item);
                            dirMap.put(dir, item);
                        }else{
                            ListItemBean item = dirMap.get(dir);
                            item.count++;
                            item.childItems.add(path);
                        }
                    }
                }
                // Handing off to the handler moves the adapter setup onto the UI thread.
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    private void initListener(){
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dealBackEvent();
            }
        });
        btnCertain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogPrint.debug("tweet pics: " + tweetPics.size());
                // With nothing selected, confirm leaves the screen open and sets no result.
                if (tweetPics.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("sel_pics", tweetPics);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header grid, so folder rows start at 1 and need the minus one
                // to index listItemBeans.
                ListItemBean item = listItemBeans.get(i - 1);
                GridViewAdapter adapter = new GridViewAdapter(item.childItems,tweetPics,SCREEN_WIDTH / 4, false);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                menuTitle.setText(item.dir);
            }
        });
        // Both grids share one toggle listener, so header and folder cells behave the same.
        listViewHeader.setOnItemClickListener(gridViewItemClickListener);
        gridView.setOnItemClickListener(gridViewItemClickListener);
    }

    private void dealBackEvent(){
        // When returning from a folder, header cells whose paths are now selected are re-marked. A
        // picture picked inside the folder grid is otherwise not shown as selected in the header.
        if(gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            for(int i = 0 ; i < fir8Pic.size() ; i++){
                for(int j = 0 ; j < tweetPics.size() ; j++){
                    String path = tweetPics.get(j);
                    if(fir8Pic.get(i).equals(path)){
                        ((MicroblogImageView)listViewHeader.getChildAt(i)).setSel(true);
                        break;
                    }
                }
            }
            menuTitle.setText(UITools.getLocaleTextResource(R.string.photo_album));
        }else {
            // From the folder list, back closes the screen without setting a result.
            finish();
        }
    }

    /**
     * Back key presses are consumed so back first leaves the folder grid instead of closing the
     * activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dealBackEvent();
            return true;
        }
        return false;
    }

    private OnItemClickListener gridViewItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A selected cell is deselected and removed everywhere. An unselected cell is marked
            // and added only if the strip still has room.
            boolean isSel = ((MicroblogImageView)view).isSel();
            final String     path = ((MicroblogImageView)view).getPath();
            if(isSel){
                ((MicroblogImageView)view).setSel(!isSel);
                removeSelPic(path);
            }else{
                boolean add = addSelPicImageView(path);
                if(add){
                    ((MicroblogImageView)view).setSel(!isSel);
                    // The path is appended only after its thumbnail was added, keeping tweetPics
                    // in the same order as the strip.
                    tweetPics.add(path);
                }
            }
            updateBtnCertain();
        }
    };

    private boolean addSelPicImageView(final String path){
        // Returns false once nine thumbnails exist, which is how the nine-picture cap is enforced.
        if(hrztLayout.getChildCount() >= 9)
            return false;
        int width = (int) UnitConverter.applyDimension(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 50);
        // The thumbnail bitmap is loaded synchronously at the 50 dp display width.
        Bitmap bm = MicroblogCommom.getInstance().getBitmapSync(path, width);
        ImageView img=new ImageView(getApplicationContext());
        img.setImageBitmap(bm);
        // The path tag is how removeSelPic finds this thumbnail later.
        img.setTag(path);
        img.setScaleType(ScaleType.FIT_XY);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(width,width);
        int margins = (int) UnitConverter.applyDimension(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 10);
        lllp.rightMargin = margins;
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a thumbnail deselects its picture everywhere: in tweetPics, the strip,
                // the matching header cell and any matching folder cell.
                removeTweetPic(path);
                hrztLayout.removeView(v);
                for(int i = 0 ; i < fir8Pic.size() ; i++){
                    if(fir8Pic.get(i).equals(path)){
                        MicroblogImageView child = (MicroblogImageView) listViewHeader.getChildAt(i);
                        child.setSel(false);
                        break;
                    }
                }
                // Only the folder grid's current children are checked, so only cells that
                // currently exist are unmarked.
                for(int i = 0 ; i < gridView.getChildCount() ; i++){
                    MicroblogImageView child = (MicroblogImageView) gridView.getChildAt(i);
                    if(child.getPath().equals(path)){
                        child.setSel(false);
                        break;
                    }
                }
                updateBtnCertain();
            }
        });
        hrztLayout.addView(img,lllp);
        // After 100 ms the strip's parent, which must be a HorizontalScrollView, scrolls fully
        // right so the newest thumbnail is visible.
        hrztLayout.postDelayed(new Runnable() {
            public void run() {
                HorizontalScrollView dd = (HorizontalScrollView)hrztLayout.getParent();
                dd.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
        return true;
    }

    /**
     * Undoes a selection made from a grid cell by dropping the path and the strip thumbnail tagged
     * with it.
     */
    private void removeSelPic(String path){
        removeTweetPic(path);
        for(int i = 0 ; i < hrztLayout.getChildCount() ; i++){
            View child = hrztLayout.getChildAt(i);
            if(child.getTag().equals(path)){
                hrztLayout.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Folder entry; path is the folder's newest picture, used as its cover, and count starts at 1
     * for that picture.
     */
    private class ListItemBean {
        String path;
        String dir;
        int count ;
        List<String> childItems;
        public ListItemBean(String path,String dir){
            this.path = path;
            this.dir = dir;
            count++;
            childItems = new ArrayList<>();
            childItems.add(path);
        }
    }

    private class ListViewAdapter extends BaseAdapter {

        private List<ListItemBean> items;

        public ListViewAdapter(List<ListItemBean> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the folder entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.adapter_mb_pic_sel_list_item, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.mb_list_item_img);
                viewHolder.dir = (TextView) convertView.findViewById(R.id.mb_list_item_dir);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ListItemBean item = items.get(position);
            // The path tag lets the async callback check that a recycled row still shows the same
            // folder before setting the bitmap.
            viewHolder.image.setTag(item.path);
            viewHolder.image.setImageBitmap(null);
            int width = (int) UnitConverter.applyDimension(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 60);
            MicroblogCommom.getInstance().getBitmapAsync(item.path, width, new MicroblogCommom.BitmapLoaderListener() {
                @Override
                public void loadSuccess(Bitmap bm, String path) {
                    String oldPath = (String) viewHolder.image.getTag();
                    if(oldPath.equals(path)){
                        viewHolder.image.setImageBitmap(bm);
                    }
                }

                @Override
                public void loadFailed() {
                }
            });
            // Shown as the folder name followed by its picture count, e.g. "Camera(12)".
            viewHolder.dir.setText(item.dir+"("+item.count+")");
            return convertView;
        }

        class ViewHolder{
            ImageView image;
            TextView dir;
        }
    }

    /**
     * Removes only the first entry equal to path.
     */
    public void removeTweetPic(String path) {
        for(int i = 0 ; i < tweetPics.size() ; i++){
            if(tweetPics.get(i).equals(path)) {
                tweetPics.remove(path);
                break;
            }

        }

    }

    /**
     * Shows plain "OK" when nothing is selected. Otherwise it shows the strip count out of nine,
     * e.g. three thumbnails give "3/9" on a second line.
     */
    private void updateBtnCertain() {
        int childCount = hrztLayout.getChildCount();
        if(childCount == 0){
            btnCertain.setText(UITools.getLocaleTextResource(R.string.ok));
            btnCertain.setBackgroundColor(getResources().getColor(R.color.microblog_btn_certain_color_sel));
        }else{
            btnCertain.setBackgroundResource(R.drawable.mb_btn_certain_selector);
            String text = UITools.getLocaleTextResource(R.string.ok);
            btnCertain.setText(text + "\r\n" + childCount + "/9");
        }
    }
}
