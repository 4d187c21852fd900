/*
 * Represents a file reachable through a URI: create() reads the URI's scheme and picks a subclass,
 * HTTP or HTTPS for web files, NEW_DISK for shared disk files, and a storage id for everything
 * else, then sets name and size. Subclasses supply opening, downloading and cancelling, while this
 * base class keeps the shared fields and a string extras map that they read (for example
 * "sizeString" and "msgId"). The class is Externalizable, so instances can travel inside Intents;
 * context is not written, so it is null after readExternal until setContext is called.
 */
package com.quaviro.sled.file;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileStorageMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.ProgressListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public abstract class FileUnityUtil implements Externalizable{
    protected Context context;
    protected String uri;
    protected ImageDownloader.Scheme scheme;
    protected long size;
    protected String name;

    protected Map<String, String> extraMap = new HashMap<String, String>();
    /**
     * Public no-argument constructor used when an instance is rebuilt through Externalizable, just
     * before readExternal fills the fields.
     */
    public FileUnityUtil(){

    }

    public FileUnityUtil(Context context, String uri){
        this.context = context;
        this.uri = uri;
        // The scheme is worked out once here, so subclass constructors can crop its prefix off
        // uri.
        this.scheme = ImageDownloader.Scheme.ofUri(uri);
    }

    public static FileUnityUtil create(Context context, String uri, String name, long size){
        FileUnityUtil unityUtil;

        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
        if(scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS){
            unityUtil = new HttpFileUnityUtil(context, uri);
        } else if(scheme == ImageDownloader.Scheme.STORE){
            unityUtil = new StoreUnityUtil(context, uri);
        } else if(scheme == ImageDownloader.Scheme.NEW_DISK){
            unityUtil = new NewDiskUnityUtil(context, uri);
        } else if(scheme == ImageDownloader.Scheme.UNKNOWN){
            // A bare id without a scheme is treated as a storage file id
            uri  = ImageDownloader.Scheme.STORE.wrap(uri);
            unityUtil = new StoreUnityUtil(context, uri);
        } else {
            // Any other recognised scheme also becomes a StoreUnityUtil, but its uri is left
            // unchanged.
            unityUtil = new StoreUnityUtil(context, uri);
        }

        // The setters run after the subclass constructor, so overrides such as the one in
        // NewDiskUnityUtil find their own state already built.
        unityUtil.setName(name);
        unityUtil.setSize(size);

        return unityUtil;
    }

    public abstract void openDetail();
    /**
     * The default ignores loadFromRemote; only subclasses that override this overload use the
     * flag.
     */
    public void openDetail(boolean loadFromRemote){
        openDetail();
    }
    public abstract void downloadFile(String saveFilePath, ProgressListener listener) throws Exception;
    public abstract void cancel();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void putExtra(String key, String value){
        extraMap.put(key, value);
    }

    /**
     * A null or empty name gives the unknown-file icon; otherwise FileUtil picks an icon from the
     * name.
     */
    public int getIconResId(){
        if(TextUtils.isEmpty(name))
            return R.drawable.file_ic1_unkonw;

        int resId = FileUtil.getFileIconByName(name);

        return resId;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The write order must match readExternal exactly, and subclasses append their own fields
        // after this call.
        out.writeObject(uri);
        out.writeObject(scheme);
        out.writeLong(size);
        out.writeObject(name);
        out.writeObject(extraMap);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        uri = (String) in.readObject();
        scheme = (ImageDownloader.Scheme) in.readObject();
        size = in.readLong();
        name = (String)in.readObject();
        extraMap = (Map<String, String>)in.readObject();
    }

    /**
     * Returns null without a lookup when no "msgId" extra has been put.
     */
    protected DMessageModel getFromMsg(){
        String fromMsgId = extraMap.get("msgId");
        if(TextUtils.isEmpty(fromMsgId)){
            return null;
        }

        return DMessageModel.getById(fromMsgId);
    }

    protected FileStorageMessageContent getFileStorageMessageContent(){
        DMessageModel msg = getFromMsg();
        if(msg == null)
            return null;


        MessageContent msgContent = msg.getMessageContent();
        if(!(msgContent instanceof FileStorageMessageContent))
            return null;

        return (FileStorageMessageContent)msgContent;
    }

    /**
     * A file counts as encrypted only when the linked message holds FileStorageMessageContent with
     * a non-empty cipher key; any Throwable along the way also yields false.
     */
    public boolean isEncryptedFile(){
        try{
            FileStorageMessageContent fileMsgContent = getFileStorageMessageContent();
            if(fileMsgContent == null)
                return false;

            return !TextUtils.isEmpty(fileMsgContent.getCipherKey());
        }catch (Throwable e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Expects a "msgId" extra pointing to a file-storage message: the conversation type and id
     * come from that message, and the cipher key from its content.
     */
    public void decryptFile(String encryptedFile, String decryptedFile) throws Exception{
        DMessageModel fromMsg = getFromMsg();
        FileStorageMessageContent fileMsgContent = getFileStorageMessageContent();
        String cipherKey = fileMsgContent.getCipherKey();
        MessageService.getClient().getMessageEncryptor().decryptMedia(
                fromMsg.getTalkWithType(), fromMsg.getTalkWithId(),
                encryptedFile,
                decryptedFile, cipherKey
        );
    }
}
