/*
 * Shows a message's JSON table as rows of TextViews, with an optional bold header row, and runs
 * the message's action when tapped. render parses the content string, sizes the column array,
 * builds a ColumnInfo per column and fills in missing widths. headRender and dataRender then add
 * one horizontal LinearLayout per row. Both row builders read the columnInfos and colCount that
 * render sets, so they must run after it.
 */
package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UnitConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataGridView extends LinearLayout implements ILinearView, View.OnClickListener {
    protected DMessageModel msgModel;
    protected JSONArray column = null;
    protected JSONArray data = null;
    protected JSONObject rootData;
    protected JSONObject content;
    protected int colCount = 0;
    protected int evenColor = 0xFFF9F9F9;
    protected int oddColor = 0xFFFFFFFF;
    protected ColumnInfo[] columnInfos;
    protected boolean hasHead;

    public DataGridView(Context context) {
        super(context);
        // Only horizontal 12dp padding is set; the rows fill the rest of the width.
        int padding = UnitConverter.dip2px(12);
        this.setPadding(padding, 0, padding, 0);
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

    /**
     * The column count is the largest of the column array and every data row. A render replaces
     * what an earlier render showed.
     */
    protected void render() {
        // Any failure here, including a content string that is not JSON, is printed and leaves
        // whatever rows were already added.
        try {
            hasHead = false;
            colCount = 0;
            column = null;
            data = null;
            removeAllViews();
            content = new JSONObject(rootData.getString("content"));
            if(content.has("column")){
                column = content.getJSONArray("column");
                colCount = Math.max(colCount, column.length());
            }
            if(content.has("data")){
                data = content.getJSONArray("data");
                int len = data.length();
                for (int i = 0; i < len; i++) {
                    JSONArray record = data.getJSONArray(i);
                    colCount = Math.max(colCount, record.length());
                }
            }


            columnInfos = new ColumnInfo[colCount];
            for(int i = 0;i < colCount; i++){
                try{
                    // A column beyond the column array, or no column array at all, throws here and
                    // gets a default ColumnInfo: centered, default color, no width.
                    JSONObject colItem = column.getJSONObject(i);
                    ColumnInfo columnInfo = new ColumnInfo();
                    columnInfo.title = JsonUtil.getString(colItem, "title");
                    columnInfo.align = JsonUtil.getString(colItem, "align", columnInfo.align);
                    // One non-empty title in any column is enough to show the header row.
                    if(!TextUtils.isEmpty(columnInfo.title))
                        hasHead = true;
                    if(colItem.has("width")){
                        String widthString = colItem.getString("width");
                        columnInfo.setWidth(widthString);
                    }
                    if(colItem.has("font_color")){
                        String fontColorString = colItem.getString("font_color");
                        columnInfo.setFontColor(fontColorString);
                    }
                    columnInfos[i] = columnInfo;
                 }catch (Exception e){
                    e.printStackTrace();
                    columnInfos[i] = new ColumnInfo();
                }
            }
            // Must run before the row builders, since genLP turns each width into a weight.
            ColumnInfo.calculateWidth(columnInfos);
            headRender();
            dataRender();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void headRender(){
        if(!hasHead)
            return;
        LinearLayout layout = new LinearLayout(getContext());
        int dataTextPadding = UnitConverter.dip2px(6);
        for(int i = 0;i < colCount; i++){
            ColumnInfo columnInfo = columnInfos[i];
            TextView tv = new TextView(getContext());
            columnInfo.formatToTextView(tv);

            // Header cells are bold and black, replacing the column's font color that
            // formatToTextView just applied.
            tv.getPaint().setFakeBoldText(true);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setText(columnInfo.title);
            tv.setPadding(dataTextPadding, dataTextPadding, dataTextPadding, dataTextPadding);
            LinearLayout.LayoutParams llp = genLP(columnInfo.width);
            layout.addView(tv, llp);
        }
        this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void dataRender() throws JSONException {
        // Each row is a JSON array of cell values read by position.
        int rowCount = data.length();
        for(int i = 0; i < rowCount; i++){
            JSONArray dataRow = data.getJSONArray(i);
            LinearLayout layout = new LinearLayout(getContext());
            int dataTextPadding = UnitConverter.dip2px(6);
            for(int j = 0;j < colCount; j++){
                // A row shorter than colCount shows empty cells at its end.
                String text = dataRow.optString(j);
                ColumnInfo columnInfo = columnInfos[j];
                TextView tv = new TextView(getContext());
                columnInfo.formatToTextView(tv);

                tv.setText(text);
                tv.setPadding(dataTextPadding, dataTextPadding, dataTextPadding, dataTextPadding);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                LinearLayout.LayoutParams llp = genLP(columnInfo.width);
                layout.addView(tv, llp);
            }
            this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    protected LinearLayout.LayoutParams genLP(Float width){
        LinearLayout.LayoutParams llp = null;
        // Without a width the cell wraps its text; with one it gets zero width and the percentage
        // as its weight, so widths 35, 35 and 30 split the row 35:35:30.
        if(width == null)
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        else {
            llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            llp.weight = width;
        }
        return llp;
    }

    @Override
    public void onClick(View v) {
        BaseLinearItemView.invokeAction(getContext(), msgModel, rootData);
    }
}
