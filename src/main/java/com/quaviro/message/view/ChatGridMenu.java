/*
 * Hosts a paged grid of chat menu items with a page indicator below it, both taken from the
 * inflated chat_grid_menu layout. Callers set the conversation target with setTalkWith, fill the
 * list with reset and addMenu, then call ready(). ready() pads the list, installs the grid adapter
 * and touch listener, and then builds the indicator from the grid's page count. A tap on an item
 * passes the stored target to that item's view. Pressing an item shows an overlay over its cell
 * until the finger lifts.
 */
package com.quaviro.message.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ChatMenuItemView;
import com.quaviro.sled.view.DragGridView;
import com.quaviro.sled.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class ChatGridMenu extends FrameLayout {

    /**
     * These three fields are read only when an item is clicked, so setTalkWith can be called
     * before or after ready().
     */
    protected String talkWithId;

    protected String talkWithName;

    protected int talkWithType;

    /**
     * The grid adapter reads this list directly, and addMenu, reset and getMenuList all work on
     * this same instance.
     */
    protected List<ChatMenuItemView.ChatMenuModel> menuList;

    protected DragGridView chatMenuGrid;

    protected IndicatorView chatMenuIndicatorView;

    public ChatGridMenu(Context context) {
        super(context);
        initialize();
    }

    public ChatGridMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ChatGridMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * All three constructors call this. The casts only hold if chat_grid_menu contains a
     * DragGridView and an IndicatorView with these ids.
     */
    protected void initialize(){
        menuList = new ArrayList<ChatMenuItemView.ChatMenuModel>();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.chat_grid_menu, this);

        chatMenuGrid = (DragGridView)findViewById(R.id.chat_menu_grid);
        chatMenuIndicatorView = (IndicatorView)findViewById(R.id.chat_menu_indicator_view);

        // Each page holds two rows, so the page count that initMenuIndicator reads depends on this
        // setting.
        chatMenuGrid.setPageRowCount(2);
    }

    public void setTalkWith(int talkWithType, String talkWithId, String talkWithName){
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
        this.talkWithName = talkWithName;
    }

    public void addMenu(ChatMenuItemView.ChatMenuModel menu){
        menuList.add(menu);
    }

    /**
     * Clears the whole list, including placeholders that an earlier ready() added.
     */
    public void reset(){
        menuList.clear();
    }

    /**
     * Pads the list to at least five items with placeholder models: two added menus get three
     * placeholders, seven get none. The grid must be set up before the indicator, because
     * initMenuIndicator asks the grid for its page count.
     */
    public void ready(){
        while(menuList.size() < 5)
            menuList.add(new ChatMenuItemView.ChatMenuModel("drawable://translate", "", null, null));

        initGridMenu();
        initMenuIndicator();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ChatMenuItemView.ChatMenuModel> getMenuList(){
        return menuList;
    }

    protected void initGridMenu(){
        chatMenuGrid.setAdapter(new BaseAdapter() {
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
            public View getView(int position, View convertView, ViewGroup parent) {

                ChatMenuItemView.ChatMenuModel menuModel = menuList.get(position);

                if(convertView == null) {
                    convertView = new ChatMenuItemView(parent.getContext());

                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    convertView.setLayoutParams(layoutParams);
                }
                ChatMenuItemView chatMenuItemView = (ChatMenuItemView)convertView;
                chatMenuItemView.setModel(menuModel);
                return convertView;
            }
        });

        chatMenuGrid.setOnDragGridViewListener(new DragGridView.DragGridViewListener(){

            @Override
            protected boolean ignoreItem(DragGridView.ItemMeta itemMeta) {
                return true;
            }

            @Override
            protected void pageChanged(int prePos, int curPos) {
                if(chatMenuIndicatorView.getAdapter() != null)
                    chatMenuIndicatorView.setIndex(curPos);
            }

            @Override
            protected void click(DragGridView.ItemMeta clickMeta){
                // The cast holds because getView only ever creates ChatMenuItemView instances.
                ChatMenuItemView itemView = (ChatMenuItemView)clickMeta.itemView;
                itemView.onClick(talkWithId, talkWithName, talkWithType);
            }

            protected void onItemTouch(View v, MotionEvent event) {
                // Calls super first so the grid's own handling still runs. DOWN shows the overlay,
                // UP and CANCEL hide it, and MOVE leaves it in place.
                super.onItemTouch(v, event);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // If the grid has no meta for the touched view, no overlay is shown.
                        DragGridView.ItemMeta itemMeta = chatMenuGrid.getMetaByView(v);
                        if(itemMeta != null)
                            showPressBg(itemMeta);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        hidePressBg();
                        break;
                }
            }

            // Inflated on first use, added to the grid once, and then reused for every press.
            protected View pressedBgView;

            protected View getPressedBgView(){
                if(pressedBgView == null) {
                    pressedBgView = View.inflate(getContext(), R.layout.ui_chat_menu_item_pressed_view, null);
                    chatMenuGrid.addView(pressedBgView);
                }
                return pressedBgView;
            }

            protected void showPressBg(DragGridView.ItemMeta itemMeta){
                Rect rect = itemMeta.rect;
                View pressBgView = getPressedBgView();
                // Positions the overlay directly at the pressed item's rect so that it covers
                // exactly that cell.
                pressBgView.layout(rect.left, rect.top, rect.right, rect.bottom);
                pressBgView.setVisibility(View.VISIBLE);
            }

            protected void hidePressBg(){
                getPressedBgView().setVisibility(View.INVISIBLE);
            }
        });
    }

    protected void initMenuIndicator(){
        // With one page or fewer the indicator is hidden with INVISIBLE, which keeps its space in
        // the layout.
        if(chatMenuGrid.getPageCount() > 1){
            chatMenuIndicatorView.setVisibility(VISIBLE);
            chatMenuIndicatorView.setAdapter(new IndicatorView.Adapter() {

                // Computed once when the adapter is created, by passing 1 plus the values 3, 5 and
                // 10 to UnitConverter.applyDimension.
                int margin1, margin2, margin3;
                {
                    margin1 = (int)UnitConverter.applyDimension(getContext(), 1, 3);
                    margin2 = (int)UnitConverter.applyDimension(getContext(), 1, 5);
                    margin3 = (int)UnitConverter.applyDimension(getContext(), 1, 10);
                }

                @Override
                public View getIndicatorView() {
                    ImageView indicatorView = new ImageView(getContext());
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    indicatorView.setLayoutParams(lp);
                    indicatorView.setImageResource(R.drawable.dot_abled);

                    return indicatorView;
                }

                @Override
                public int getCount() {
                    return chatMenuGrid.getPageCount();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Creates a new dot on every call and ignores convertView. The margins are
                    // margin1 on the left and right, margin2 on top and margin3 at the bottom.
                    ImageView iv = new ImageView(getContext());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(margin1, margin2, margin1, margin3);
                    iv.setLayoutParams(llp);
                    iv.setImageResource(R.drawable.dot_unabled);
                    return iv;
                }
            });
        }
        else
            chatMenuIndicatorView.setVisibility(INVISIBLE);
    }



}
