/*
 * Builds and refreshes a custom download notification whose layout lives in a RemoteViews owned by
 * this object. The constructor loads the layout and posts at once. setProgress changes the views
 * and reposts through notifyTo. setTitle and both setIcon overloads only change the views, so
 * their effect appears on the next post.
 */
package com.quaviro.sled.download;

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

public class DownloadNotification extends BaseNotification {
    protected RemoteViews remoteViews;

    protected DownloadNotification(Context context) {
        super(context);
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.download_notify);
        notifyTo();
    }



    @Override
    protected Notification createNotification() {
        Notification notification =
                BaseNotification.newNotificationCompatBuilder()
                        .setSmallIcon(R.drawable.ic_noti_download)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(PendingIntent.getActivity(context, -1, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                        .setCustomContentView(remoteViews)
                        .build();
        // AUTO_CANCEL removes the notification when it is tapped. ONLY_ALERT_ONCE stops each
        // progress repost from replaying the sound and lights set above.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        return notification;
    }

    protected void setTitle(String title){
        notification.tickerText = title;
        remoteViews.setTextViewText(R.id.title_view, title);
    }

    protected void setIcon(String iconUrl){
        // The image loads asynchronously and the callback does not repost, so the bitmap shows
        // only after the next notifyTo.
        ImageLoader.getInstance().loadImage(iconUrl, new EmptyImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                remoteViews.setImageViewBitmap(R.id.icon, loadedImage);
            }
        });
    }

    protected void setIcon(int resId){
        remoteViews.setImageViewResource(R.id.icon, resId);
    }

    protected void setProgress(int progress){
        try {
            // Max is fixed at 100, so progress is treated as a percentage. The speed text is
            // overwritten with that percent, which replaces any success or fail text set earlier.
            remoteViews.setProgressBar(R.id.progressbar_view, 100, progress,
                    false);
            remoteViews.setTextViewText(R.id.speed_view, progress + "%");
            notifyTo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public RemoteViews getContentView() {
        return remoteViews;
    }
}
