/*
 * Posts and cancels system notifications. notify builds a notification from the request map, with
 * the id, icon and channel defaulted from the app. On Android 8.0+ it registers the notification
 * channel before posting, and it can schedule its own removal. It returns the id so that cancel
 * can remove the notification later. Both calls share manager: notify always assigns it, and
 * cancel fetches it only when it is still null.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.util.Util;

import java.util.Map;
import java.util.Random;

public class NotificationPlugin extends PluginHandlerAbstract {
    /**
     * Shared with cancel and with the delayed removal Runnable posted by notify.
     */
    private NotificationManager manager = null;

    public NotificationPlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }
    @NativeMethod
    public void notify(Map<String,Object> obj,ICallbackContext callbackContext) {
        // An absent id becomes a random value in 0..9999; posting again with an id already shown
        // replaces that notification.
        int id = Util.getMapValue(obj,"id",new Random().nextInt(10000));
        String contentTitle = (String)obj.get("contentTitle");
        String contentText = (String)obj.get("contentText");
        boolean cancelAuto = Util.getMapValue(obj,"cancelAuto",false);
        // disappearTime must arrive as a Long; absent means 0, which disables timed removal.
        Long disappearTime = obj.containsKey("disappearTime")?(Long)obj.get("disappearTime"):0L;
        String clickAction = (String)obj.get("clickAction");
        String clickActionParams = (String)obj.get("clickActionParams");


        // Defaults: the application's own icon, and the package name for both channel id and
        // channel name.
        Integer smallIconDrawableId = Util.getMapValue(obj,"smallIcon",getContext().getApplicationInfo().icon);
        String channelId = Util.getMapValue(obj,"channelId",getContext().getPackageName());
        String channelName = Util.getMapValue(obj,"channelName",getContext().getPackageName());
        manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(),channelId);
        //Android 8.0适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id passed here must match the one given to the builder, or the
            // notification will not be attached to this channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.canBypassDnd();//可否绕过，请勿打扰模式
            channel.canShowBadge();//桌面launcher消息角标
            channel.enableLights(true);//是否允许呼吸灯闪烁
            channel.enableVibration(true);//聊天消息震动提醒
            channel.setBypassDnd(true);//设置可以绕过、请勿打扰模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
            channel.setLightColor(Color.RED);//指定闪光是的灯光
            channel.getAudioAttributes();//获取系统通知响铃声音配置
            channel.setVibrationPattern(new long[]{100, 200, 100});//震动逻辑，通知效果可用于振动时间组
            channel.shouldShowLights();//是否会闪光
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelId);
        }

        builder.setContentTitle(contentTitle);
        builder.setTicker(contentTitle);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        builder.setAutoCancel(cancelAuto);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setContentText(contentText);
        builder.setSmallIcon(smallIconDrawableId);

        manager.notify(id, builder.build());

        // Timed removal needs both flags, e.g. cancelAuto true with disappearTime 3000 cancels the
        // notification about 3 seconds after posting.
        if(cancelAuto && disappearTime.longValue() > 0){
            final int cancelId = id;
            // The no-argument Handler binds to the calling thread's Looper, so notify must run on
            // a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    manager.cancel(cancelId);
                }
            },disappearTime.longValue());
        }

        callbackContext.success(id);
    }
    @NativeMethod
    public void cancel(Map<String,Object> obj,ICallbackContext callbackContext) {
        // id must arrive as an Integer; typically it is the value notify returned.
        int id = (Integer)obj.get("id");
        if (manager == null) {
            manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        manager.cancel(id);
        callbackContext.success();
    }
}
