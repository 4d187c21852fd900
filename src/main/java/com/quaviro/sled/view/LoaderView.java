/*
 * Status strip, for example for a list's loading area, inflated from one layout that holds
 * loading, reload, complete, pull-arrow, empty and end views. setStatus records the status and
 * shows the one group for that case while hiding the rest. NORMAL hides all of them, and
 * LOAD_FIRST and LOAD_MORE match no case, so visibility is left as it was. arrowStatus remembers
 * the arrow's last direction so that its rotation runs only when the direction changes.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.util.R;

public class LoaderView extends RelativeLayout {

	public TextView loadingTextView;
	public View loadingView;
	public TextView reloadView;
	public TextView completeView;
	public View arrowView;
	public TextView arrowTextView;
	public View arrowLayout;
	protected View emptyView;
	protected TextView emptyTextView;
	public TextView endView;
	protected ViewGroup containerLayout;
	/**
	 * initialize does not apply this starting status, so until setStatus is called visibility
	 * comes from the layout itself.
	 */
	protected Status status = Status.NORMAL;
	/**
	 * Because this starts as ARROW_DOWN, the first setStatus(ARROW_DOWN) does not animate, while a
	 * first ARROW_UP rotates from -180 to 0.
	 */
	protected Status arrowStatus = Status.ARROW_DOWN;
	
	public enum Status {
		/**正常*/NORMAL, 
		/**加载中*/LOADING, 
		/**重新加载*/RELOAD, 
		/**完全加载*/COMPLETE, 
		/**拖动到底部*/ARROW_DOWN,
		/**拖动到顶部*/ARROW_UP,
		/**空*/EMPTY,
		/**结束*/END,
		/**第一次加载*/LOAD_FIRST,
		/**加载更多*/LOAD_MORE
	};

	public LoaderView(Context context) {
		super(context);
		initialize();
	}

	public LoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public LoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize() {
		this.setBackgroundColor(Color.TRANSPARENT);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loader, this);
		containerLayout = (ViewGroup)findViewById(R.id.container_layout);
		loadingView = findViewById(R.id.loading_view);
		loadingTextView = (TextView)findViewById(R.id.loading_text_view);
		reloadView = (TextView)findViewById(R.id.reload_view);
		completeView = (TextView)findViewById(R.id.complete_view);
		arrowLayout = findViewById(R.id.arrow_layout);
		arrowView = findViewById(R.id.arrow_view);
		arrowTextView = (TextView)findViewById(R.id.arrow_text_view);
		emptyView = findViewById(R.id.empty_view);
		endView =(TextView) findViewById(R.id.end_view);
		// The same view serves as emptyTextView. setEmptyView later replaces emptyView but not
		// this field, so EMPTY text still goes to the original view.
		emptyTextView = (TextView) emptyView;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		setStatus(status, null);
	}
	
	/**
	 * A null text keeps whatever the shown view already says; a non-null text replaces it.
	 */
	public void setStatus(Status status, String text) {
		this.status = status;
		switch(status) {
		case NORMAL:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			// getEmptyView() is used rather than the field's first value so that a view set by
			// setEmptyView is the one toggled.
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(GONE);
			break;
		case LOADING:
			loadingView.setVisibility(VISIBLE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(GONE);
			if(text != null)
				loadingTextView.setText(text);
			break;
		case RELOAD:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(VISIBLE);
			completeView.setVisibility(GONE);
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(GONE);
			if(text != null)
				reloadView.setText(text);
			break;
		case COMPLETE:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(VISIBLE);
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(GONE);
			if(text != null)
				completeView.setText(text);
			break;
		case ARROW_DOWN:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(VISIBLE);
			if(text != null)
				arrowTextView.setText(text);
			// The arrow animates only when the direction changes. clearAnimation stops any
			// rotation still running, and fillAfter keeps the arrow turned after 150 ms.
			if(status != arrowStatus) {
				arrowStatus = status;
				arrowView.clearAnimation();
				Animation an = new RotateAnimation(0,-180,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				an.setDuration(150);
				an.setFillAfter(true);
				arrowView.startAnimation(an);
			}
			break;
			
		case ARROW_UP:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(VISIBLE);
			if(text != null)
				arrowTextView.setText(text);
			if(status != arrowStatus) {
				arrowStatus = status;
				arrowView.clearAnimation();
				Animation an = new RotateAnimation(-180,0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				an.setDuration(150);
				an.setFillAfter(true);
				arrowView.startAnimation(an);
			}
			break;
			
		case EMPTY:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			getEmptyView().setVisibility(VISIBLE);
			endView.setVisibility(GONE);
			arrowLayout.setVisibility(GONE);
			if(text != null)
				emptyTextView.setText(text);
			break;
		
		case END:
			loadingView.setVisibility(GONE);
			reloadView.setVisibility(GONE);
			completeView.setVisibility(GONE);
			getEmptyView().setVisibility(GONE);
			endView.setVisibility(VISIBLE);
			arrowLayout.setVisibility(GONE);
			if(text != null)
				endView.setText(text);
			break;
		}
	}

	/**
	 * Only the top padding changes; the other three sides keep their current values.
	 */
	public void setTopPadding(int topPadding) {
		this.setPadding(this.getPaddingLeft(), topPadding, this.getPaddingRight(), this.getPaddingBottom());
	}

	public TextView getEmptyTextView() {
		return emptyTextView;
	}
	
	public View getEmptyView() {
		return emptyView;
	}
	
	/**
	 * The old empty view is removed and the new one is appended to containerLayout with default
	 * layout params. Its visibility stays as given until the next setStatus call.
	 */
	public void setEmptyView(View emptyView) {
		containerLayout.removeView(this.emptyView);
		this.emptyView = emptyView;
		containerLayout.addView(emptyView);
	}
}
