/*
 * Shows one chat menu entry as an icon, a title and a download status line, and runs that entry's
 * click behavior. When the model has an extend model with a non-empty app code, setModel starts a
 * thread that polls BtInstallingMap every 200 ms and shows the progress until the app code leaves
 * the map. onClick lets preformAction consume the click first. Otherwise it runs the plain action,
 * or passes the extend model to the discovery API with a listener that drives the same progress
 * display. Updates from worker threads go through post, so isDownloading and the text views are
 * only written on the UI thread.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.bt.BtInstallingMap;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.LinkExtendModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatMenuItemView extends FrameLayout
{
    /**
     * Shared by all instances. It checks whether the app for an extend model is installed, which
     * decides whether the icon is dimmed.
     */
    protected static IAppApi appApi = ModuleApiManager.getAppApi();
    protected TextView textView;
    protected ImageView imageView;
    protected TextView downloadTextView;
    protected ChatMenuModel model;
    /**
     * Written only inside runnables posted by changeDownloadState. While it is true, onClick
     * ignores taps on an extend entry.
     */
    protected boolean isDownloading;
    /**
     * Only the latest polling thread is tracked. setModel and onDetachedFromWindow interrupt it so
     * a reused view stops reporting its previous model.
     */
    protected Thread checkDownloadingThread;
    /**
     * On click, preformAction runs first and a TRUE result ends handling. action takes priority
     * over extendModel. An extendModel with a non-empty app code marks an installable app.
     */
    public static class ChatMenuModel
    {
        public String icon;
        public String title;
        public Method.Func<Boolean> preformAction;
        public Method.Action action;
        public LinkExtendModel extendModel;
        public ChatMenuModel(){}
        public ChatMenuModel(String icon, String title, Method.Func<Boolean> preformAction, Method.Action action){
            this.icon = icon;
            this.title = title;
            this.preformAction = preformAction;
            this.action = action;
        }
    }
    public ChatMenuItemView(Context context) {
        super(context);
        initialize();
    }

    public ChatMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ChatMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_chat_menu_item_view, this);

        this.textView = findViewById(R.id.text_view);
        this.imageView = findViewById(R.id.image_view);
        this.downloadTextView = findViewById(R.id.download_text_view);
    }


    public void setModel(ChatMenuModel model){
        this.model = model;
        this.textView.setText(model.title);
        changeDownloadState(false);
        if(checkDownloadingThread != null)
            checkDownloadingThread.interrupt();
        if(isOpenAppExtend()){
            checkDownloadingThread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Integer d = BtInstallingMap.getInstance().get(model.extendModel.getAppCode());
                        if(d != null)
                            changeDownloadState(true);
                        // For example, map readings 0, 40, 100 and then null show the
                        // start-download text, "40%", the start-install text, and finally an empty
                        // line.
                        while (d != null){
                            setDownloadText(d);
                            Thread.sleep(200);
                            d = BtInstallingMap.getInstance().get(model.extendModel.getAppCode());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on normal exit, on interrupt and on any exception, so the status
                        // text is cleared and the icon reloaded whenever polling ends.
                        changeDownloadState(false);
                    }
                }
            };
            checkDownloadingThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(checkDownloadingThread != null)
            checkDownloadingThread.interrupt();
    }

    public void onClick(String currTalkWithId, String currTalkWithName, int currTalkWithType){
        // Boolean.TRUE.equals treats a null result as not handled, so only an explicit TRUE skips
        // the rest.
        if(this.model.preformAction != null && Boolean.TRUE.equals(this.model.preformAction.invoke()))
            return;

        if(model.action != null)
            model.action.invoke();
        else if(model.extendModel != null){
            try {
                if(isDownloading)
                    return;

                DownloadListener listener = null;
                Map<String, String> defaultParams = new HashMap<>();
                if (isOpenAppExtend()) {
                    // Only installable apps get this flag and a listener that drives the inline
                    // progress text; other extend entries pass a null listener.
                    defaultParams.put("withProgressDialog", "0");
                    listener = new DownloadListener() {
                        @Override
                        public void downloadStart() {
                            changeDownloadState(true);
                        }

                        @Override
                        public void downloadUpdate(int progress) {
                            setDownloadText(progress);
                        }

                        @Override
                        public void downloadFinish() {
                            changeDownloadState(false);
                        }
                    };
                }
                defaultParams.put("talkWithId", currTalkWithId);
                defaultParams.put("talkWithName", currTalkWithName);
                defaultParams.put("talkWithType", "" + currTalkWithType);
                defaultParams.put("icon", model.icon);
                ModuleApiManager.getDiscoveryApi().invoke(getContext(),
                        model.extendModel.getActionParams(), defaultParams, listener);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns progress into a label: 0 gives the start-download text, 100 the start-install text,
     * and any other value a percent string, such as 37 giving "37%". It can be called from worker
     * threads, so the text is set through post.
     */
    protected void setDownloadText(final int progress){
        String text;
        if(progress == 0)
            text = UITools.getLocaleTextResource(R.string.start_download_with_space);
        else if(progress == 100)
            text = UITools.getLocaleTextResource(R.string.start_install_with_space);
        else
            text = progress + "%";
        final String s = text;
        post(new Runnable() {
            public void run() {
                downloadTextView.setText(s);
            }
        });
    }

    protected void changeDownloadState(final boolean isDownloading){
        post(new Runnable() {
            @Override
            public void run() {
                ChatMenuItemView.this.isDownloading = isDownloading;
                downloadTextView.setText("");
                setImageActive();
            }
        });
    }

    /**
     * Shows a placeholder and loads the icon URL. For an app that is not installed, it instead
     * clears the view and loads the bitmap separately so it can show a darkened copy.
     */
    protected void setImageActive(){
        imageView.setImageResource(R.drawable.ic_service_default);
        BGImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.icon), imageView);
        if(isOpenAppExtend() && !appApi.isExistsApp(getContext(), model.extendModel.getAppCode())){
            BGImageLoader.getInstance().displayImage("", imageView);

            imageView.setImageBitmap(null);
            ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView), AppInit.imageLoaderConfiguration.getMaxImageSize());
            BGImageLoader.getInstance().loadImage(HttpRequestClient.getFileUrl(model.icon), targetSize, new EmptyImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                        // A new ARGB_8888 bitmap of the same size gets the original icon and then
                        // the tinted copy drawn on top. The colour argument has alpha 0x99, which
                        // is 153 of 255, or 60 percent.
                        Bitmap maskBitmap = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.ARGB_8888);
                        Bitmap colorBitmap = BGTheme.drawColorForBitmap(loadedImage, 0x99000000);
                        Canvas cv = new Canvas(maskBitmap);
                        cv.drawBitmap(loadedImage, 0, 0, null);
                        cv.drawBitmap(colorBitmap, 0, 0, null);
                        // The tinted copy is only needed while compositing, so it is recycled
                        // after drawing.
                        colorBitmap.recycle();
                        imageView.setImageBitmap(maskBitmap);
                    }
                }
            });
        }
    }

    /**
     * Gates the polling thread, the inline progress listener and the dimmed icon.
     */
    protected boolean isOpenAppExtend(){
        return model.extendModel != null && !TextUtils.isEmpty(model.extendModel.getAppCode());
    }
}
