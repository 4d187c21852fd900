/*
 * Displays one collected image in a list row and turns taps into actions. setModel stores the
 * model, casts its content to image content, fills the shared header and loads the picture. The
 * tap and long-press handlers set in the constructor read that stored content later, so they rely
 * on setModel having run first. A tap opens a one-item picture browser. A long press opens a popup
 * whose entries depend on compile-time feature flags and on whether a delete callback has been
 * set.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.ImageCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UnityCollectionImageViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder {
    /**
     * Taken from the inflated view and used to start activities and show toasts from the handlers.
     */
    protected Context context;

    protected ImageView imageView;

    /**
     * Set by setModel and null before the first bind, so the tap and menu handlers expect a model
     * to have been bound.
     */
    protected ImageCollectionContent collectionContent;
    protected UnityCollectionModel model;
    protected UnityCollectionViewHolderHeader header;
    /**
     * Optional; when it is null, the delete entry is left out of the long-press menu.
     */
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionImageViewHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_image_view_holder, null));
    }

    public UnityCollectionImageViewHolder(View view) {
        super(view);
        context = view.getContext();
        // Finds the image view and creates the header, both of which setModel needs.
        initialize();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileModel fm = new FileModel();
                String filename = collectionContent.getFileName();
                String filePath;
                // Builds the path handed to the picture browser. A recognized scheme other than
                // STORE is kept unchanged. A value with no recognized scheme (UNKNOWN) is wrapped
                // as a STORE URI. A STORE URI is already in that form and is also kept, so only
                // the UNKNOWN case alters the URL.
                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(collectionContent.getDownloadUrl());
                if(scheme != ImageDownloader.Scheme.UNKNOWN && scheme != ImageDownloader.Scheme.STORE){
                    filePath = collectionContent.getDownloadUrl();
                }else{
                    if(scheme == ImageDownloader.Scheme.UNKNOWN)
                        filePath = ImageDownloader.Scheme.STORE.wrap(collectionContent.getDownloadUrl());
                    else
                        filePath = collectionContent.getDownloadUrl();
                }
                // When the content has no name, one is derived from the final path, which in the
                // UNKNOWN case is the wrapped path.
                if(TextUtils.isEmpty(filename))
                    filename = FileUtil.getFileName(filePath);
                fm.setLocatedType(4);
                // The disk id keeps the raw download URL, while the file path may carry the added
                // STORE prefix.
                fm.setDiskId(collectionContent.getDownloadUrl());
                fm.setFilename(filename);
                fm.setFilePath(filePath);
                List<FileModel> fileList = new ArrayList<>();
                fileList.add(fm);
                // The browser receives a single-item list, so only this image is shown.
                Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(context, fileList);
                intent.putExtra("isView", true);
                intent.putExtra("isCollectEnable", false);
                context.startActivity(intent);
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Menu order is share to chat, then the blog and cloud-storage entries when their
                // flags are on, then delete when a callback exists. With both flags on and a
                // callback set, there are four entries.
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));

                if(ATCompileUtil.MICROBLOG_ENABLED){
                    textList.add(UITools.getLocaleTextResource(R.string.share_to_blog));
                }

                if(ATCompileUtil.DISK_ENABLED){
                    textList.add(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage));
                }

                if(onDeleteMenuClickListener != null){
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                }

                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int i) {
                        try{
                            // Entries are matched by label text rather than by position, because
                            // positions shift with the flags above. This requires the four labels
                            // to differ.
                            String cmdText = items[i];
                            if(cmdText.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                                ModuleApiManager.getMsgCenterApi().shareImageToChat(context, collectionContent.getDownloadUrl(), collectionContent.getFileName(), collectionContent.getSize(), collectionContent.getExtension());
                            }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.share_to_blog))){
                                BlogResourceModel pictureResourceModel = new BlogResourceModel();
                                pictureResourceModel.setIsUploaded(true);
                                pictureResourceModel.setResourceUrl(collectionContent.getDownloadUrl());
                                pictureResourceModel.setResourceType(0);
                                pictureResourceModel.setResourceDescription(collectionContent.getFileName());
                                pictureResourceModel.setResourceSize(FileUtil.getFileSize(collectionContent.getSize()));
                                pictureResourceModel.setExtraInfo("{\"source\": \"storage\"}");
                                Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(context);
                                intent.putExtra("blogResourceModel", pictureResourceModel);
                                context.startActivity(intent);
                            }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage))){
                                // The upload uses a fresh random name with a .jpg suffix, whatever
                                // the original name or extension.
                                String filename = UUID.randomUUID().toString() + ".jpg";
                                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(collectionContent.getDownloadUrl());
                                // For schemes other than UNKNOWN and STORE, the image must already
                                // be in the disc cache. If no cached file exists, a toast asks the
                                // user to download it first and nothing is uploaded.
                                if(scheme != ImageDownloader.Scheme.UNKNOWN && scheme != ImageDownloader.Scheme.STORE){
                                    File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(collectionContent.getDownloadUrl());
                                    if(!file.exists()){
                                        Toast.makeText(context, R.string.please_download_image_upload, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // context is cast to BaseActivity, so it must be one.
                                    // Otherwise the cast throws and the catch below prints the
                                    // error.
                                    FileStorageClient.getInstance().shareToNewDiskWithUI(((BaseActivity)context), file, filename);
                                }else{
                                    // For UNKNOWN and STORE values, the value returned by
                                    // scheme.crop is passed as the source instead of a cached
                                    // file.
                                    FileStorageClient.getInstance().shareToNewDiskWithUI(((BaseActivity)context), scheme.crop(collectionContent.getDownloadUrl()), filename);
                                }
                            }else if(cmdText.equals(UITools.getLocaleTextResource(R.string.delete))){
                                // Checked again because the callback may have been replaced with
                                // null after the menu was shown.
                                if(onDeleteMenuClickListener != null)
                                    onDeleteMenuClickListener.invoke();
                            }
                        }catch (Exception e){
                            // Any failure in an action, such as a failed cast, is printed and
                            // swallowed so the menu click does not crash the app.
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });
    }

    protected void initialize(){
        imageView = itemView.findViewById(R.id.image_view);
        header = new UnityCollectionViewHolderHeader(itemView);
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        // The model's content must be image content; any other kind makes this cast throw.
        collectionContent = (ImageCollectionContent) model.getCollectionContent();
        header.setModel(model);

        // The placeholder is set before loading so a reused holder does not keep showing the
        // previous row's picture in the meantime.
        imageView.setImageResource(R.drawable.chat_msg_default_img_bg);
        BGImageLoader.getInstance().displayImage(collectionContent.getDownloadUrl(), imageView);
    }

    @Override
    public UnityCollectionModel getModel() {
        return model;
    }

    @Override
    public void setOnDeleteMenuClickListener(Method.Action listener) {
        onDeleteMenuClickListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Both listener setters attach to the whole row, so a later call replaces the handler set
        // in the constructor.
        itemView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
