/*
 * A FrameLayout that inflates one layout holding a loading panel and an error panel, and shows one
 * or the other. setLoadingLayout and setErrorLayout do not change the views at once. Each stores
 * its text in a reused TextRunnable and posts that runnable on errorLayout with a 300 ms delay.
 * Any pending post of the same runnable is cancelled first, so quick repeated calls end in one
 * update that shows the last text. A tap on the error panel is forwarded to reloadClickListener
 * when one is set.
 */
package com.quaviro.sled.SafeClient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;

public class BTSecurityClientCheckView extends FrameLayout {
	private View loadingLayout;
	private View errorLayout;
	private TextView progressTextView;
	private TextView errorTextView;
    /**
     * May stay null; a tap on the error panel is then ignored.
     */
    private OnClickListener reloadClickListener;

    public BTSecurityClientCheckView(Context context) {
        super(context);
        initialize();
    }

    public BTSecurityClientCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BTSecurityClientCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * All three constructors run this after super. The layout must contain the four ids, otherwise
     * the matching fields are null and the later setText or setVisibility calls fail.
     */
    private void initialize() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bt_security_client_check_view_layout, this);

        progressTextView = (TextView)findViewById(R.id.progress_text_view);
        loadingLayout = findViewById(R.id.ll_load_rootView);
        errorTextView = (TextView)findViewById(R.id.tv_error_text);
        errorLayout = findViewById(R.id.error_layout);

        // The listener is a fixed wrapper that reads the field on each tap, so the reload listener
        // can be set or replaced at any time after construction.
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reloadClickListener != null)
                    reloadClickListener.onClick(v);
            }
        });
    }

    /**
     * A single instance is reused. Its text is overwritten by each setLoadingLayout call, so when
     * it finally runs it shows the newest text.
     */
    TextRunnable setLoadingRunnable = new TextRunnable() {
        @Override
        public void run() {
            progressTextView.setText(getText());
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    };

    TextRunnable setErrorRunnable = new TextRunnable() {
        @Override
        public void run() {
        	errorTextView.setText(getText());
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    };

    public void setLoadingLayout(String text) {
        setLoadingRunnable.setText(text);
        // Cancelling before posting collapses bursts: calls at t=0 and t=100 ms leave a single run
        // at t=400 ms showing the second text. The loading and error runnables are separate, so a
        // loading call followed by an error call within 300 ms lets both run in posting order, and
        // the error panel ends up visible.
        errorLayout.removeCallbacks(setLoadingRunnable);
        errorLayout.postDelayed(setLoadingRunnable, 300);
    }

    public void setErrorLayout(String text) {
        errorLayout.removeCallbacks(setErrorRunnable);
        setErrorRunnable.setText(text);
        errorLayout.postDelayed(setErrorRunnable, 300);
    }
    
    /**
     * Base holder for the text; run is empty here and the two anonymous instances above override
     * it.
     */
    private static class TextRunnable implements Runnable {
    	String text;
        public void run() {}

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
	}

    public OnClickListener getReloadClickListener() {
		return reloadClickListener;
	}

	public void setReloadClickListener(OnClickListener reloadClickListener) {
		this.reloadClickListener = reloadClickListener;
	}
}
