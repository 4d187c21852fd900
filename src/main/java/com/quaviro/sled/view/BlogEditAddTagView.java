/*
 * Shows a read-only cloud of blog labels and reports their ids. setModels copies the given labels
 * into the models list and builds a fresh TagCloudView adapter whose item views are colored from
 * each label's style, while getModels and getLabelIds read back that copied list. initView runs
 * from every constructor, so tagCloudView is found before setModels can use it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class BlogEditAddTagView extends LinearLayout {

    private TagCloudView tagCloudView;
    /**
     * Holds this view's own copy of the labels; setModels clears and refills it, and getModels
     * hands out this same list rather than a copy.
     */
    private ArrayList<DBlogLabelModel> models = new ArrayList<DBlogLabelModel>();

    public BlogEditAddTagView(Context context) {
        super(context);
        initView();
    }

    public BlogEditAddTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlogEditAddTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlogEditAddTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        // Inflating with a null parent ignores the layout root's own params, so addView below
        // supplies them: full width, height wrapping the content.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.blog_edit_add_tag_view_layout, null);

        tagCloudView = (TagCloudView) view.findViewById(R.id.tag_cloud_view_blog_edit);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setModels(List<DBlogLabelModel> models){
        this.models.clear();

        // A null or empty argument leaves the stored list empty instead of failing.
        if(models != null && !models.isEmpty())
            this.models.addAll(models);

        TagCloudView.TagAdapter<DBlogLabelModel> tagAdapter = new TagCloudView.TagAdapter<DBlogLabelModel>(models){
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(BlogEditAddTagView.this.getContext()).inflate(R.layout.item_tag_cloud, null);
                TextView textView = view.findViewById(R.id.tv_tag_cloud_name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setText(getItem(position).getName());

                // Index 0 of the style colors is used for the text and index 1 tints the
                // background.
                int[] colors = DBlogLabelModel.getStyleColor(getItem(position).getStyle());
                // mutate() gives this tag its own drawable state, so the color filter set next
                // does not spread to other tags built from the same drawable resource.
                StateListDrawable background = (StateListDrawable) BlogEditAddTagView.this.getContext().getResources().getDrawable(R.drawable.tag_cloud_background).mutate();
                background.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
                textView.setTextColor(colors[0]);
                textView.setBackground(background);
                view.setBackgroundColor(Color.TRANSPARENT);
                // Tags are shown disabled, so the text view and its state-list background are
                // drawn in their disabled state.
                textView.setEnabled(false);

                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each tag's height is fixed at 22dp converted to pixels, while its width wraps
                // the label text.
                lp.height = UnitConverter.dip2px(22);
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
                return view;
            }
        };

        tagAdapter.setTags(models);
        tagCloudView.setAdapter(tagAdapter);
    }

    public ArrayList<DBlogLabelModel> getModels() {
        return models;
    }

    /**
     * Returns the label ids in list order with repeats dropped, e.g. labels with ids a, b, a give
     * [a, b]; with no labels it returns null, not an empty list.
     */
    public List<String> getLabelIds(){
        if(models == null || models.isEmpty())
            return null;

        List<String> ids = new ArrayList<String>();
        for(DBlogLabelModel label : models){
            if(!ids.contains(label.getId())){
                ids.add(label.getId());
            }
        }

        return ids;
    }
}
