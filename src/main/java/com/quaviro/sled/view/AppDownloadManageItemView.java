/*
 * Shows one entry of the download manager list: the app's icon, name and size, a status hint or
 * live speed and downloaded amount, an option label and a delete control. setModel binds a
 * DownloadContext and picks the layout for its state. For downloads that are not finished, paused
 * or failed, it also subscribes an Observer to the downloader's progress subject. That observer's
 * callbacks hop to the UI thread and call setModel again on error or completion, so the row
 * re-renders itself as the state changes. A tap runs optionViewClick, which installs, pauses,
 * resumes or restarts, and at most one progress subscription is held per view, released before
 * each rebind.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.app.DownloadContext;
import com.quaviro.sled.app.DownloadManager;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UriUtil;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class AppDownloadManageItemView extends FrameLayout {

    protected ImageView iconView;
    protected TextView nameView;
    protected TextView speedView;
    protected View sizeLayout;
    protected TextView downloadSizeView;
    protected TextView sizeView;
    protected TextView optionView;
    protected View deleteView;
    protected TextView hintView;
    /**
     * The disposable and observer of the current progress subscription, set together and cleared
     * together by releaseDownloadProgressSubscriber.
     */
    protected Disposable downloadProgressDisposable;
    protected Observer<ProgressInfo> downloadProgressObserver;
    protected DownloadContext downloadContext;
    /**
     * Called after a delete so the owner can drop the row; kept across rebinds that pass no
     * listener.
     */
    protected Method.Action1<DownloadContext> onRemoveListener;
    /**
     * Set only by the Activity constructor. When it stays null, as with the two XML constructors,
     * the progress observer ignores every event and the row gets no live updates.
     */
    protected Activity activity;

    public AppDownloadManageItemView(@NonNull Activity context) {
        super(context);
        activity = context;
        initialize();
    }

    public AppDownloadManageItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AppDownloadManageItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        inflate(getContext(), R.layout.app_download_manage_item_view, this);

        iconView = (ImageView)this.findViewById(R.id.icon_view);
        nameView = (TextView)this.findViewById(R.id.name_view);
        speedView = (TextView)this.findViewById(R.id.speed_view);
        sizeLayout = this.findViewById(R.id.size_layout);
        downloadSizeView = (TextView)this.findViewById(R.id.download_size_view);
        sizeView = (TextView)this.findViewById(R.id.size_view);
        hintView = (TextView)this.findViewById(R.id.hint_view);
        optionView = (TextView)this.findViewById(R.id.option_view);
        deleteView = findViewById(R.id.rl_delete_app_download_manage_item);
        // The delete control and the long-press context menu's single Delete item both lead to
        // deleteDownload.
        deleteView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                deleteDownload();
            }
        });

        // A tap anywhere on the row, not only on optionView, triggers the option action.
        this.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                optionViewClick();
            }
        });
        this.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(UITools.getLocaleTextResource(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deleteDownload();
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Drops the entry from the manager's history, cancels the transfer by its URL, then lets the
     * owner remove the row if a listener was given. A model must be bound first.
     */
    private void deleteDownload(){
        DownloadManager.getInstance().getDownloadContextHistoryList().remove(downloadContext);
        DownloadManager.getInstance().cancel(downloadContext.url);
        if(onRemoveListener != null){
            onRemoveListener.invoke(downloadContext);
        }
    }

    public void setModel(DownloadContext downloadContext){
        setModel(downloadContext, null);
    }

    /**
     * A null listener keeps the stored one, which is why the internal re-renders can use the
     * one-argument form without losing it.
     */
    public void setModel(DownloadContext downloadContext, Method.Action1<DownloadContext> onRemoveListener){
        if(onRemoveListener != null){
            this.onRemoveListener = onRemoveListener;
        }
        // Disposes the observer of any previously bound context, so a recycled row stops receiving
        // another download's progress.
        releaseDownloadProgressSubscriber();
        this.downloadContext = downloadContext;
        AppModel model = downloadContext.appModel;
        FileDownloader fileDownloader = downloadContext.fileDownloader;

        // The placeholder is set first so the previous icon does not linger while the new one
        // loads.
        iconView.setImageResource(R.drawable.app_default_image);
        BGImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getIcon()), iconView);
        nameView.setText(model.getName());
        sizeView.setText(FileUtil.getFileSize(model.getSize()));
        optionView.setVisibility(VISIBLE);
        // FAIL shows the error, SUCCESS shows a done hint and hides the option label, and CANCEL
        // shows a paused hint with zero speed and the last stored downloadSize. Any other state
        // subscribes for progress.
        if(downloadContext.getState() == DownloadContext.State.FAIL){
            setError(downloadContext.errorMsg);
        }else if(downloadContext.getState() == DownloadContext.State.SUCCESS){
            setHint(UITools.getLocaleTextResource(R.string.have_download));
            optionView.setVisibility(INVISIBLE);
        }else if(downloadContext.getState() == DownloadContext.State.CANCEL){
            setHint(UITools.getLocaleTextResource(R.string.suspended));
            setSpeedView(0);
            downloadSizeView.setText(FileUtil.getFileSize(downloadContext.downloadSize));
        }else{
            if(downloadContext.getState() == DownloadContext.State.DOWNLOADING){
                setHint(UITools.getLocaleTextResource(R.string.waiting));
            }else {
                setSpeedView(fileDownloader.getSpeed());
            }
            // The observer's onSubscribe stores the disposable, so the next setModel can release
            // this subscription.
            fileDownloader.getDownloadSubject().subscribe(createDownloadProgressSubscriber());
        }
        // The label follows the downloader rather than the stored state: Pause while it transfers,
        // Continue otherwise.
        optionView.setText(fileDownloader.isDownloading() ? UITools.getLocaleTextResource(R.string.pause) : UITools.getLocaleTextResource(R.string.continue_));
        // Delete is offered only for entries that are neither finished nor transferring, for
        // example paused or failed ones.
        if(downloadContext.getState() == DownloadContext.State.SUCCESS || fileDownloader.isDownloading()){
            deleteView.setVisibility(INVISIBLE);
        }else{
            deleteView.setVisibility(VISIBLE);
        }
    }

    /**
     * SUCCESS opens the saved file with the APK MIME type and read access granted on its URI.
     * Otherwise a running download is paused and marked CANCEL, a FAIL one is restarted through
     * DownloadManager.downloadApp, and any other stopped one is resumed in place. Each path ends
     * in setModel to redraw.
     */
    protected void optionViewClick(){
        if(downloadContext.getState() == DownloadContext.State.SUCCESS){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(UriUtil.fromFile(new File(downloadContext.savePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            BaseActivity.currentActivity.startActivity(intent);
        }else {
            FileDownloader fileDownloader = downloadContext.fileDownloader;
            if (fileDownloader.isDownloading()) {
                fileDownloader.cancel();
                optionView.setText(UITools.getLocaleTextResource(R.string.continue_));
                // The state is set before setModel so the rebind takes the CANCEL branch and does
                // not subscribe again.
                downloadContext.setState(DownloadContext.State.CANCEL);
                setModel(downloadContext);
            } else {
                if (downloadContext.getState() == DownloadContext.State.SUCCESS || downloadContext.getState() == DownloadContext.State.FAIL) {
                    // Starts a new download with the current activity and the context's own
                    // listener, instead of resuming the stored downloader.
                    DownloadManager.downloadApp(BaseActivity.currentActivity, downloadContext.appModel, downloadContext.downloadListener);
                } else {
                    fileDownloader.download();
                }
                optionView.setText(UITools.getLocaleTextResource(R.string.pause));
                setModel(downloadContext);
            }
        }
    }

    /**
     * Clears the fields only while the disposable is still live. An already disposed one stays in
     * place until the next onSubscribe overwrites it.
     */
    protected void releaseDownloadProgressSubscriber(){
        if(downloadProgressDisposable != null && !downloadProgressDisposable.isDisposed()){
            downloadProgressDisposable.dispose();
            downloadProgressDisposable = null;
            downloadProgressObserver = null;
        }
    }

    /**
     * Releases any previous observer, then builds a new one. Each callback posts its work through
     * activity.runOnUiThread and is skipped when the activity is null, destroyed or finishing.
     */
    protected Observer<ProgressInfo> createDownloadProgressSubscriber(){
        releaseDownloadProgressSubscriber();

        downloadProgressObserver = new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                downloadProgressDisposable = d;
            }

            @Override
            public void onNext(@NonNull final ProgressInfo progressInfo) {
                if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sizeLayout.setVisibility(VISIBLE);
                            downloadSizeView.setText(FileUtil.getFileSize(progressInfo.transferred));
                            // Stored on the context so that after a pause the CANCEL branch of
                            // setModel can still show how much was transferred.
                            downloadContext.downloadSize = progressInfo.transferred;
                            setSpeedView(downloadContext.fileDownloader.getSpeed());
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable e) {
                if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the pending zero-speed reset before switching to the error
                            // layout.
                            BaseApplication.uiHandler.removeCallbacks(zeroSpeedRunnable);
                            downloadContext.setError(e);
                            setModel(downloadContext);
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the speed reset, then marks SUCCESS so setModel shows the
                            // done state and hides delete.
                            BaseApplication.uiHandler.removeCallbacks(zeroSpeedRunnable);
                            downloadContext.setState(DownloadContext.State.SUCCESS);
                            setModel(downloadContext);
                        }
                    });
                }
            }
        };
        return downloadProgressObserver;
    }

    /**
     * Posted 3000 ms after a speed update. If no newer update arrives within that window, the
     * speed label drops to zero.
     */
    protected Runnable zeroSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            setSpeedView(0);
        }
    };

    /**
     * Shows the speed as a formatted size per second and hides the hint. It also restarts the
     * 3-second timer on the shared UI handler, so a run of updates closer than 3 seconds keeps
     * pushing the reset back.
     */
    protected void setSpeedView(long speed){
        sizeLayout.setVisibility(VISIBLE);
        speedView.setVisibility(VISIBLE);
        speedView.setText(FileUtil.getFileSize(speed)+"/s");

        hintView.setVisibility(INVISIBLE);
        Handler handler = BaseApplication.uiHandler;
        handler.removeCallbacks(zeroSpeedRunnable);
        handler.postDelayed(zeroSpeedRunnable, 3000);
    }

    /**
     * Hides size and speed, shows the message in opaque red (ARGB 0xFFFF0700) and labels the
     * option as re-download.
     */
    protected void setError(String text){
        sizeLayout.setVisibility(INVISIBLE);
        speedView.setVisibility(INVISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(0xFFFF0700);
        hintView.setText(text);
        optionView.setText(UITools.getLocaleTextResource(R.string.re_download));
    }

    /**
     * The same layout as setError, but in opaque gray and leaving the option label unchanged.
     */
    protected void setHint(String text){
        sizeLayout.setVisibility(INVISIBLE);
        speedView.setVisibility(INVISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(0xFF808080);
        hintView.setText(text);
    }
}
