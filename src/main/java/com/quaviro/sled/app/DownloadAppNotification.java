/*
 * Shows one download's progress in a custom notification layout. remoteViews is built in the
 * constructor before notifyTo posts, and createNotification attaches it as the custom content
 * view. The name and icon setters only change that view and appear at the next posting, which
 * setProgress triggers.
 */
package com.quaviro.sled.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.quaviro.sled.BaseNotification;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadAppNotification extends BaseNotification {
    protected RemoteViews remoteViews;

    protected DownloadAppNotification(Context context) {
        super(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_download_notify);
        notifyTo();
    }

    /**
     * Not posted here; the new title shows at the next notifyTo.
     */
    protected void setAppName(String appName) {
        notification.tickerText = appName;
        remoteViews.setTextViewText(R.id.title_view, appName);
    }

    protected void setIcon(String iconUrl) {
        // The image arrives asynchronously and is set into the view without reposting, so it
        // appears with the next progress update.
        ImageLoader.getInstance().loadImage(iconUrl, new EmptyImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                remoteViews.setImageViewBitmap(R.id.icon, loadedImage);
            }
        });
    }

    protected void setIcon(int drawableId){
    	remoteViews.setImageViewResource(R.id.icon, drawableId);
    }

    public void setTryAgainClick(PendingIntent pendingIntent) {
        remoteViews.setOnClickPendingIntent(R.id.try_again_view, pendingIntent);
    }

    protected void setProgress(int progress) {
        try {
            // 进度条
            notification.contentView.setProgressBar(R.id.progressbar_view,
                    100, progress, false);
            notification.contentView.setTextViewText(R.id.speed_view, progress+"%");
            notifyTo();
        } catch (Exception e) {
            // Errors are printed and swallowed so a failed update does not reach the caller.
            e.printStackTrace();
        }
    }

    @Override
    protected Notification createNotification() {
        Notification notification = newNotificationCompatBuilder()
                .setSmallIcon(R.drawable.app_ic_down)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setContentIntent(
                        PendingIntent.getActivity(context, -1, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .setCustomContentView(remoteViews).build();

        // AUTO_CANCEL dismisses it on tap; ONLY_ALERT_ONCE keeps repeated progress posts from
        // alerting again.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        return notification;
    }

    public RemoteViews getContentView() {
        return remoteViews;
    }
}
