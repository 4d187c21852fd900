/*
 * Feeds a menu list of icon-and-label rows. Icons and labels come from two parallel arrays, copied
 * into lists when the adapter is built. The disk entry at index 2 is dropped unless
 * ATCompileUtil.DISK_ENABLED is set. Each row is tagged with its icon resource id, so the tag
 * names the entry even when the disk entry's removal shifts later positions.
 */
package com.quaviro.tweet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class MicroblogMenuAdapter extends BaseAdapter {

    private static final int DISK_INDEX = 2;
    private final int[] IMG_RES_ARR =
            {
                    R.drawable.mb_item_topic_selector,
                    R.drawable.mb_item_at_selector,
                    R.drawable.mb_item_disk_file_selector,
                    R.drawable.mb_item_local_file_selector
            };
    /**
     * Labels are resolved in field initializers, so they use the locale in effect when the adapter
     * is built. The disk label joins two strings.
     */
    private final String[] STR_RES_ARR =
            {
                    UITools.getLocaleTextResource(R.string.blog_menu_topic),
                    UITools.getLocaleTextResource(R.string.at_other_people),
                    UITools.getLocaleTextResource(R.string.disk_text) + UITools.getLocaleTextResource(R.string.file),
                    UITools.getLocaleTextResource(R.string.local_file)
            };

    private final List<Integer> imgResList;
    private final List<String> strResList;

    public MicroblogMenuAdapter() {
        imgResList = new ArrayList<Integer>();
        strResList = new ArrayList<String>();
        initItemData();
    }

    private void initItemData() {
        // Copies both arrays at the same index, keeping the lists aligned. With disk disabled
        // there are 3 rows: topic, @, local file, and local file moves to position 2.
        for (int i = 0; i < IMG_RES_ARR.length; i++) {
            if (ATCompileUtil.DISK_ENABLED || i != DISK_INDEX) {
                imgResList.add(IMG_RES_ARR[i]);
                strResList.add(STR_RES_ARR[i]);
            }
        }
    }

    @Override
    public int getCount() {
        return imgResList.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View v = layoutInflater.inflate(R.layout.microblog_edittext_menu_item, null);
        ImageView img = (ImageView) v.findViewById(R.id.mbet_menu_item_img);
        img.setImageResource(imgResList.get(position));
        TextView textView = (TextView) v.findViewById(R.id.mbet_menu_item_text);
        String label = strResList.get(position);

        textView.setText(label);
        // The icon resource id serves as the row's tag.
        v.setTag(imgResList.get(position));
        return v;
    }

}
