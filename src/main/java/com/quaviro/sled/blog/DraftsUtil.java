/*
 * Saves tweet drafts by Java-serializing a TweetInfo and Base64-encoding the bytes into the
 * draft's data string, and restores them by reversing both steps. saveDraftInTweet pairs the
 * encoded data with a title taken from the tweet's content, pictures or location, then hands the
 * model to DraftOperateApi. The two list readers fetch drafts by user, or by user and date, and
 * decode each one through StringTotweet.
 */
package com.quaviro.sled.blog;

import com.quaviro.link.model.TweetInfo;
import com.quaviro.sled.dao.DraftOperateApi;
import com.quaviro.sled.model.DraftModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class DraftsUtil {

    public static void saveDraftInTweet(String draftId, String userId, int type, TweetInfo tweetInfo, String date) {
        DraftModel draftModel = new DraftModel();
        String data = tweetToString(tweetInfo);
        draftModel.setDraftId(draftId);
        draftModel.setUserId(userId);
        draftModel.setDraftType(type);
        draftModel.setDraftTitle(generateTitle(tweetInfo));
        draftModel.setDraftData(data);
        draftModel.setDraftDate(date);
        DraftOperateApi.saveDraft(draftModel);
    }

    /**
     * Picks the first usable source in order: the content text as is; a localized picture
     * placeholder if any picture exists; the localized location label followed by the location,
     * wrapped in angle brackets; otherwise a generic draft placeholder.
     */
    private static String generateTitle(TweetInfo tweetInfo) {
        if(!StringUtil.isNullOrWhiteSpace(tweetInfo.getContent())) {
            return tweetInfo.getContent();
        }
        if(tweetInfo.getTweetPics().size() > 0) {
            return "<" + UITools.getLocaleTextResource(R.string.picture_draft) + ">";
        }
        if(tweetInfo.getLocation() != null) {
            return new StringBuffer("<" + UITools.getLocaleTextResource(R.string.location) + ":")
                    .append(tweetInfo.getLocation()).append(">").toString();
        }

        return "<" + UITools.getLocaleTextResource(R.string.dynamic_draft) + ">";
    }

    public static ArrayList<TweetInfo> getTweetInfoByUserId(String userId) {
        ArrayList<TweetInfo> tweetList = new ArrayList<TweetInfo>();

        List<DraftModel> draftList = DraftOperateApi.getDraftsByUserId(userId);
        // A draft that fails to decode yields null, which is still added, so the list can hold
        // nulls and its size equals the number of drafts returned.
        for(DraftModel model : draftList) {
            TweetInfo tweet = StringTotweet(model.getDraftData());
            tweetList.add(tweet);
        }

        return tweetList;
    }

    public static ArrayList<TweetInfo> getTweetInfoByUserDate(String userId, String date) {
        ArrayList<TweetInfo> tweetList = new ArrayList<TweetInfo>();

        List<DraftModel> draftList = DraftOperateApi.getDraftsByUserDate(userId, date);
        for(DraftModel model : draftList) {
            TweetInfo tweet = StringTotweet(model.getDraftData());
            tweetList.add(tweet);
        }

        return tweetList;
    }

    /**
     * Returns null if writing throws an IOException, for example when TweetInfo or an object it
     * holds is not serializable; saveDraftInTweet then stores that null as the draft data.
     */
    public static String tweetToString(TweetInfo tweetInfo) {
        String data = null;

        // 把TweetInfo转换成byte[]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(tweetInfo);
            // 进行base64编码
            data = new String(Base64.encodeBase64(baos.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static TweetInfo StringTotweet(String data) {
        TweetInfo info = null;

        byte[] base64;
        // data must not be null, since getBytes is called on it directly; decoding or
        // class-loading errors after this point are only printed, and the method then returns
        // null.
        base64 = Base64.decodeBase64(data.getBytes());
        // 把base64转换成TweetInfo
        ByteArrayInputStream bais;
        ObjectInputStream bis;
        bais = new ByteArrayInputStream(base64);
        try {
            bis = new ObjectInputStream(bais);
            try {
                info = (TweetInfo) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return info;
    }
}
