/*
 * Lays out blog edit actions as a grid of icon-and-title cells on a DragGridView set to two rows
 * per page. Callers fill menuList through addMenu or addMenus and then call ready, which pads the
 * list to five entries and attaches a new adapter. That adapter reads menuList directly, so the
 * list is shared with the grid from then on. A cell is clickable only when its title is non-empty,
 * and a click runs the item's action.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.entity.BlogEditMenuItem;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BlogEditGridMenu extends FrameLayout {

    private int layoutHeight;
    private DragGridView dragGridView;
    /**
     * Backs the adapter directly: getCount and getView read this list, so it should be filled
     * before ready is called.
     */
    protected List<BlogEditMenuItem> menuList = new ArrayList<>();

    public BlogEditGridMenu(Context context) {
        super(context);
        initialize();
    }

    public BlogEditGridMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BlogEditGridMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.blog_edit_grid_menu_layout, this);
        dragGridView = (DragGridView) findViewById(R.id.blog_edit_menu_grid);
        dragGridView.setPageRowCount(2);
    }

    public void setMenuHeight(int height){
        layoutHeight = height;
    }

    public void addMenu(BlogEditMenuItem item){
        menuList.add(item);
    }

    /**
     * Replaces the current items rather than appending, unlike addMenu.
     */
    public void addMenus(List<BlogEditMenuItem> menuItems){
        menuList.clear();
        menuList.addAll(menuItems);
    }

    public void ready(){
        // Pad the menu with empty placeholder items up to five entries
        while(menuList.size() < 5){
            // Placeholders have an empty title, so getView leaves their cells non-clickable.
            menuList.add(new BlogEditMenuItem("drawable://translate", "", null));
        }
        // Each call builds a new adapter, and the loop above adds padding only when fewer than
        // five items are present, so a second call with five or more items adds nothing.
        initGridMenu();
    }

    protected void initGridMenu(){
        dragGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return menuList.size();
            }

            @Override
            public Object getItem(int position) {
                return menuList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final BlogEditMenuItem model = menuList.get(position);
                // A new cell is inflated for every position, and convertView is not reused.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.blog_edit_menu_item_layout, null);
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                TextView textView = (TextView) view.findViewById(R.id.text_view);

                ViewGroup rootView = view.findViewById(R.id.fl_icon_root_view);

                BGImageLoader.getInstance().displayImage(model.getIcon(), imageView);
                textView.setText(model.getTitle());

                // Clickability follows the title: an empty title, as in the padding items, turns
                // the cell off.
                rootView.setClickable(!TextUtils.isEmpty(model.getTitle()));
                // A titled item with a null action stays clickable but gets no listener, so taps
                // on it do nothing.
                if(rootView.isClickable() && model.getAction() != null){
                    rootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            model.getAction().invoke();
                        }
                    });
                }

                return view;
            }
        });
    }
}
