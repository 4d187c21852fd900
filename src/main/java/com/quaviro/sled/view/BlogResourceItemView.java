/*
 * A compound item view that shows an icon beside a BlogTextView caption, inflated from
 * res_item_view. Callers set the resource model before or after the click and context-menu
 * listeners. Both listeners are wrapped so that, at event time, a model marked deleted blocks the
 * real listener. The same wrapper is installed on both the frame and the text view, so taps and
 * long-presses on the caption behave like those on the rest of the item.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.util.UITools;

public class BlogResourceItemView extends FrameLayout{
    private ImageView iconView;
    private BlogTextView textView;
    private View rootView;
    private View.OnClickListener mClickListener;
    private View.OnCreateContextMenuListener mCreateContextMenuListener;
    private BlogResourceModel blogResourceModel;

    public BlogResourceItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BlogResourceItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlogResourceItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this, so iconView, textView and rootView are set before any public
     * method runs. The layout must contain these three ids.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.res_item_view, this);
        iconView = (ImageView) findViewById(R.id.icon_view);
        textView = (BlogTextView) findViewById(R.id.text_view);
        rootView = findViewById(R.id.blog_res_item_view_root);
    }

    /**
     * Clears any loaded bitmap so it cannot cover the drawable, which is set as the background
     * rather than the image.
     */
    public void setImageResource(int res){
        if(iconView != null) {
            iconView.setImageBitmap(null);
            iconView.setBackgroundResource(res);
        }
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    public void setBlogText(String text){
        textView.setBlogText(text);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public BlogTextView getTextView() {
        return textView;
    }

    /**
     * Replaces only the reference used by setText, setBlogText and listener wiring. The inflated
     * text view stays in the layout.
     */
    public void setTextView(BlogTextView textView) {
        this.textView = textView;
    }

    public BlogResourceModel getBlogResourceModel() {
        return blogResourceModel;
    }

    /**
     * A null model leaves the current background unchanged. Otherwise deleted resources get a
     * different background color from live ones.
     */
    public void setBlogResourceModel(BlogResourceModel blogResourceModel) {
        this.blogResourceModel = blogResourceModel;
        if(blogResourceModel == null)
            return;
        if(blogResourceModel.isDeleted())
            rootView.setBackgroundColor(Color.parseColor("#DFDFDF"));
        else
            rootView.setBackgroundColor(Color.parseColor("#F2F2F2"));
    }

    /**
     * The wrapper reads mClickListener and blogResourceModel when the click happens, so a model
     * set later still takes effect. A deleted model shows a toast instead of calling the listener.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
        View.OnClickListener clickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener == null)
                    return;
                if(blogResourceModel != null && blogResourceModel.isDeleted()) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.this_file_has_been_deleted), Toast.LENGTH_SHORT);
                    return;
                }
                if(mClickListener != null)
                    mClickListener.onClick(v);
            }
        };
        // Passing null removes click handling from both the frame and the text view, rather than
        // installing a wrapper that does nothing.
        this.setOnClickListener(mClickListener != null ? clickListener2 : null);
        textView.setOnClickListener(mClickListener != null ? clickListener2 : null);
    }

    /**
     * Works like setClickListener. A deleted model lets the menu open without the delegate adding
     * any entries, and a null listener detaches the handler from both views.
     */
    public void setCreateContextMenuListener(View.OnCreateContextMenuListener createContextMenuListener) {
        mCreateContextMenuListener = createContextMenuListener;
        View.OnCreateContextMenuListener clickListener2 = new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if(mCreateContextMenuListener == null)
                    return;
                if(blogResourceModel != null && blogResourceModel.isDeleted())
                    return;
                mCreateContextMenuListener.onCreateContextMenu(menu, v, menuInfo);
            }
        };

        if(mCreateContextMenuListener != null) {
            this.setOnCreateContextMenuListener(clickListener2);
            textView.setOnCreateContextMenuListener(clickListener2);
        }else {
            this.setOnCreateContextMenuListener(null);
            textView.setOnCreateContextMenuListener(null);
        }
    }
}
