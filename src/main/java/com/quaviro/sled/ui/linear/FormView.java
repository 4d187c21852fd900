/*
 * Shows a message's key/value list as two-column rows of TextViews separated by thin lines, and
 * runs the message's action when tapped. render parses the content string and builds one
 * ColumnInfo for the key column and one for the value column from their align and width settings.
 * It fills in a missing width, then dataRender adds one row per data entry, and every row shares
 * these two column settings.
 */
package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.model.DMessageModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormView extends LinearLayout implements ILinearView, View.OnClickListener {
    protected DMessageModel msgModel;
    protected JSONObject rootData;
    protected JSONObject content;
    protected JSONObject key;
    protected JSONObject value;
    protected JSONArray data;
    protected ColumnInfo[] columnInfos;

    public FormView(Context context) {
        super(context);
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOnClickListener(this);
        setOrientation(VERTICAL);
    }

    @Override
    public void render(DMessageModel msgModel, JSONObject data) {
        this.msgModel = msgModel;
        this.rootData = data;
        render();
    }

    protected void render() {
        try {
            // The content string must hold key, value and data; if any is missing, nothing is
            // rendered. A render replaces what an earlier one showed.
            removeAllViews();
            content = new JSONObject(rootData.getString("content"));
            key = content.getJSONObject("key");
            value = content.getJSONObject("value");
            data = content.getJSONArray("data");
            columnInfos = new ColumnInfo[2];
            ColumnInfo columnInfo = new ColumnInfo();
            // The key and value columns read only align and width; titles and font colors are not
            // used here.
            columnInfo.align = key.optString("align", columnInfo.align);
            if(key.has("width")){
                String widthString = key.getString("width");
                columnInfo.setWidth(widthString);
            }
            columnInfos[0] = columnInfo;

            columnInfo = new ColumnInfo();
            columnInfo.align = value.optString("align", columnInfo.align);
            if(value.has("width")){
                String widthString = value.getString("width");
                columnInfo.setWidth(widthString);
            }
            columnInfos[1] = columnInfo;

            // A key width of "30%" with no value width gives the value column 70.
            ColumnInfo.calculateWidth(columnInfos);
            dataRender();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void dataRender() throws JSONException {
        int rowCount = data.length();
        for(int i = 0; i < rowCount; i++){
            JSONObject dataRow = data.getJSONObject(i);
            LinearLayout layout = new LinearLayout(getContext());
            // Each data entry is an object with key and value strings; a missing one throws, and
            // the catch in render keeps the rows added so far.
            String text = dataRow.getString("key");
            ColumnInfo columnInfo = columnInfos[0];
            TextView tv = new TextView(getContext());
            columnInfo.formatToTextView(tv);

            tv.setText(text);
            // Black 15dip text replaces the column's font color.
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // The cell wraps its text, and a width adds a weight so leftover row space is split by
            // the percentages.
            LinearLayout.LayoutParams llp = genLP();
            if(columnInfo.width != null){
                llp.weight = columnInfo.width;
            }
            layout.addView(tv, llp);

            text = dataRow.getString("value");
            columnInfo = columnInfos[1];
            tv = new TextView(getContext());
            columnInfo.formatToTextView(tv);

            tv.setText(text);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            llp = genLP();
            if(columnInfo.width != null){
                llp.weight = columnInfo.width;
            }
            layout.addView(tv, llp);

            // A 1px divider goes above every row but the first.
            if(i != 0){
                View view = new View(getContext());
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(0xFFDDDDDD);
                this.addView(view);
            }
            this.addView(layout);
        }
    }

    protected LinearLayout.LayoutParams genLP(){
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        BaseLinearItemView.invokeAction(getContext(), msgModel, rootData);
    }
}
