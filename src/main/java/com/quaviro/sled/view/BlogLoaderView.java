/*
 * Replaces LoaderView's layout with a blog-specific one. initialize inflates blog_loader into this
 * view and assigns the inherited loading, reload, complete, arrow, empty and end views, plus an
 * extra logo view. setStatus passes straight through to the base class.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.blog.R;

public class BlogLoaderView extends LoaderView{
	public View logoView;
	
	public BlogLoaderView(Context context) {
		super(context);
	}

	public BlogLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BlogLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
				(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Each id looked up below must exist in blog_loader; otherwise findViewById returns null,
		// the cast still succeeds, and the inherited field stays null.
		inflater.inflate(R.layout.blog_loader, this);
		loadingView = findViewById(R.id.loading_view);
		this.loadingTextView = (TextView)findViewById(R.id.loading_text_view);
		this.reloadView = (TextView)findViewById(R.id.reload_view);
		this.completeView = (TextView)findViewById(R.id.complete_view);
		this.arrowLayout = findViewById(R.id.arrow_layout);
		this.arrowView = findViewById(R.id.arrow_view);
		this.arrowTextView = (TextView)findViewById(R.id.arrow_text_view);
        this.emptyView = (TextView)findViewById(R.id.empty_view);
        endView = (TextView) findViewById(R.id.end_view);
		logoView = findViewById(R.id.logo_view);
	}
	
	@Override
	public void setStatus(LoaderView.Status status, String formatHint) {
		super.setStatus(status, formatHint);
	}
}
