/*
 * Loader view that inflates the logo_loader layout into itself and binds the status views
 * inherited from LoaderView, plus an extra logo view. All behaviour beyond finding the views comes
 * from LoaderView, as setStatus only delegates to it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.util.R;

public class LogoLoaderView extends LoaderView{
    public View logoView;

    public LogoLoaderView(Context context) {
        super(context);
    }

    public LogoLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to the loader view.
        inflater.inflate(R.layout.logo_loader, this);

        loadingView = findViewById(R.id.loader_loading_view);
        loadingTextView = (TextView)findViewById(R.id.loader_loading_text_view);
        reloadView = (TextView)findViewById(R.id.loader_reload_view);
        completeView = (TextView)findViewById(R.id.loader_complete_view);
        arrowLayout = findViewById(R.id.loader_arrow_layout);
        arrowView = findViewById(R.id.loader_arrow_view);
        arrowTextView = (TextView)findViewById(R.id.loader_arrow_text_view);
        emptyView = findViewById(R.id.loader_empty_view);
        endView = (TextView)findViewById(R.id.loader_end_view);
        logoView = findViewById(R.id.loader_logo_view);
        containerLayout = (ViewGroup)findViewById(R.id.container_layout);

        // emptyTextView is the same view as emptyView, so loader_empty_view must be a TextView in
        // the layout.
        emptyTextView = (TextView)emptyView;

    }

    @Override
    public void setStatus(Status status, String emptyString) {
        super.setStatus(status, emptyString);
    }
}
