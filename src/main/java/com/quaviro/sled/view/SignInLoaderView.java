/*
 * Loading footer or header for sign-in lists. It reuses LoaderView's states but fills its views
 * from the sign-in layout and adds a logo view. initialize inflates that layout into this view and
 * assigns every inherited view field LoaderView uses, so the layout must contain each of those
 * ids.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.signin.R;

public class SignInLoaderView extends LoaderView{
    /**
     * Extra view from the sign-in layout with no LoaderView counterpart; callers can reach it
     * directly.
     */
    public View logoView;
    public SignInLoaderView(Context context) {
        super(context);
    }

    public SignInLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.signin_loader, this);
        loadingView = findViewById(R.id.loading_view);
        loadingTextView = (TextView) findViewById(R.id.loading_text_view);
        reloadView = (TextView) findViewById(R.id.reload_view);
        completeView = (TextView) findViewById(R.id.complete_view);
        arrowLayout = findViewById(R.id.arrow_layout);
        arrowView = findViewById(R.id.arrow_view);
        arrowTextView = (TextView) findViewById(R.id.arrow_text_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        endView = (TextView) findViewById(R.id.end_view);

        logoView = findViewById(R.id.logo_view);
    }

    /**
     * Delegates to LoaderView unchanged.
     */
    @Override
    public void setStatus(Status status, String text){
        super.setStatus(status, text);
    }

}
