/*
 * Holds a mixed message as a JSON array of items, each with an integer msg_type and a content
 * string. Type 1 is text, and type 2 is a file-storage item whose content is itself a JSON string.
 * parseContentString must run first, because it fills the array that getBrief, toContentString,
 * getShareToMailInfo and tryAutoDownload all iterate. tryAutoDownload builds one downloader per
 * type-2 item on its first call and caches the list. On every call it asks each cached downloader
 * to try again.
 */
package com.quaviro.sled.model.message;

import android.util.Pair;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.message.IMixMessageContent;
import com.quaviro.sled.util.AutoDownloader;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MixMessageContent extends MessageContent implements IMixMessageContent{

    /**
     * Built once by tryAutoDownload and then reused. It is transient, so it is left out of the
     * serialized content.
     */
    protected transient List<AutoDownloader> autoDownloaders;

    /**
     * Null until parseContentString runs, and every method that iterates it throws
     * NullPointerException before then.
     */
    protected JsonArray contentJson;

    public MixMessageContent() {
        super();
    }

    public MixMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public JsonArray getContentJson() {
        return contentJson;
    }

    @Override
    public String getBrief() {
        StringBuilder contentBuilder = new StringBuilder();
        // Items whose msg_type is neither 1 nor 2 add nothing. For example, a text item "hi"
        // followed by one type-2 item gives "hi[" plus the localized image label plus "]".
        for(JsonElement itemElement : contentJson){
            JsonObject itemObject = itemElement.getAsJsonObject();
            int msgType = itemObject.get("msg_type").getAsInt();
            switch (msgType){
                case 1:
                    String content = itemObject.get("content").getAsString();
                    contentBuilder.append(content);
                    break;
                case 2:
                    contentBuilder.append("["+ UITools.getLocaleTextResource(R.string.image)+"]");
                    break;
            }
        }
        return contentBuilder.toString();
    }

    @Override
    public void parseContentString(String content){
        contentJson = new JsonParser().parse(content).getAsJsonArray();
    }

    @Override
    public String toContentString(){
        return contentJson.toString();
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        StringBuilder contentBuilder = new StringBuilder();
        List<File> files = new ArrayList<File>();
        for(JsonElement itemElement : contentJson){
            JsonObject itemObject = itemElement.getAsJsonObject();
            int msgType = itemObject.get("msg_type").getAsInt();
            switch (msgType){
                case 1:
                    String content = itemObject.get("content").getAsString();
                    contentBuilder.append(content);
                    contentBuilder.append("\n");
                    break;
                case 2:
                    // The item's content is a JSON string, so it is parsed a second time into a
                    // FileStorageMessageContent to read the file name. The File is built from that
                    // name alone.
                    FileStorageMessageContent fsm = new Gson().fromJson(itemObject.get("content").getAsString(), FileStorageMessageContent.class);
                    files.add(new File(fsm.getFileName()));
                    contentBuilder.append(fsm.getFileName())
                        .append(" ")
                        .append(UITools.getLocaleTextResource(R.string.please_check_the_attachment))
                        .append("\n");
                    break;
            }
        }
        return new Pair<String, List<File>>(contentBuilder.toString(), files);
    }

    public void tryAutoDownload(){
        // Only the first call builds the list, and later calls go straight to retrying the cached
        // downloaders.
        if(autoDownloaders == null){
            List<AutoDownloader> autoDownloaders = new ArrayList<AutoDownloader>();
            try{
                for(JsonElement itemElement : contentJson){
                    JsonObject itemObject = itemElement.getAsJsonObject();
                    int msgType = itemObject.get("msg_type").getAsInt();
                    if(msgType != 2)
                        continue;
                    String content = itemObject.get("content").getAsString();
                    // This local JSONObject shadows the contentJson field. It holds one item's
                    // nested content, from which download_url and size are read.
                    JSONObject contentJson = new JSONObject(content);
                    String url = contentJson.getString("download_url");
                    long fileSize = JsonUtil.getLong(contentJson, "size");
                    AutoDownloader downloader = new AutoDownloader(url,
                            BGImageLoader.getInstance().getFile(url).getAbsolutePath(), fileSize);
                    autoDownloaders.add(downloader);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            this.autoDownloaders = autoDownloaders;
        }
        for(AutoDownloader autoDownloader : autoDownloaders){
            autoDownloader.tryDownload();
        }
    }
}
