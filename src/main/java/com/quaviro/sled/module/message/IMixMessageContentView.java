package com.quaviro.sled.module.message;

import android.view.View;

/**
 * The view of mixed text and picture content; its listener follows each picture's loading.
 */
public interface IMixMessageContentView extends IMessageContentView {

    void setListener(IListener listener);

    void setMinImageSize(int minImageSize);

    void setTextColor(int textColor);

    interface IListener {
        /** A listener for the picture from source shown in contentView. */
        IPicLoadListener createPicLoadListener(String source, View contentView);
    }

    interface IPicLoadListener {
        void onPicLoadBefore();

        void onPicLoadingComplete();
    }
}
