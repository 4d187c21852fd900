/*
 * Posts a check-in with location, description, photos and receiver lists, then records the created
 * check-in locally and saves local "send success" messages for the check-in groups. sendSignIn
 * assembles the request JSON and calls the saveCheckin endpoint through HttpRequestClient. On
 * success it fills a DSignInModel into SignInListMainFragment's cache before calling
 * trySendGroupMsg. getSiginInDetail fetches one check-in by id, and getDiskThumbSize computes a
 * bounding size string from an image file's pixel dimensions.
 */
package com.quaviro.sled.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.SignInListMainFragment;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInBusiness {
    /**
     * 70 dp and 100 dp are converted to pixels for the display through the application instance,
     * so that instance must exist when this class is initialized; they bound each image's
     * thumbnail url.
     */
    public final static int SIGNIN_IMAGE_MAX_IMAGE_WIDTH = (int)UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 70);
    public final static int SIGNIN_IMAGE_MAX_IMAGE_HEIGHT = (int)UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 100);

    public static String sendSignIn(Context context, List<DiskFileModel> imageList,
                                    double latitude, double longitude, String address,
                                    String description, ArrayList<SelectorModel> checkInUserList,
                                    ArrayList<String> checkInGroupList,
                                    ArrayList<SelectorModel> messageUserList, ArrayList<String> messageGroupList,
                                    int talkWithType) throws Exception{
        String url = "odata/saveCheckin?$format=json";
        CommonStatic.getDiskPublicGroupId();

        JSONArray images = new JSONArray();
        JSONArray checkinReceivers = new JSONArray();
        JSONArray messageReceivers = new JSONArray();
        // Each image is sent with both a full-size url and a thumbnail url built from its hash,
        // the thumbnail bounded by the constants above.
        for (DiskFileModel file: imageList){
            String diskUrl = FileStorageClient.getInstance().makeGetFileUrl(file.getHash());
            String thumb = FileStorageClient.getInstance().makeGetFileUrl(file.getHash(), SIGNIN_IMAGE_MAX_IMAGE_HEIGHT, SIGNIN_IMAGE_MAX_IMAGE_WIDTH);

            JSONObject fileJson = new JSONObject();
            fileJson.put("name", file.getName());
            fileJson.put("size", file.getSize());
            fileJson.put("diskId", file.getHash());
            fileJson.put("url", diskUrl);
            fileJson.put("thumb", thumb);
            images.put(fileJson);
        }

        // Check-in receivers form a flat list of ids, users first and then groups, and a null list
        // is skipped.
        if(checkInUserList != null){
            for (SelectorModel userModel : checkInUserList){
                checkinReceivers.put(userModel.getId());
            }
        }

        if(checkInGroupList != null){
            for (String id : checkInGroupList){
                checkinReceivers.put(id);
            }
        }

        if(messageUserList != null){
            for (SelectorModel userModel : messageUserList){
                JSONObject receiveObject = new JSONObject();
                receiveObject.put("userId", userModel.getId());
                // Message receivers carry a type to tell them apart: 0 for a user, 1 for a group.
                receiveObject.put("type", 0);
                messageReceivers.put(receiveObject);
            }
        }

        if(messageGroupList != null){
            for (String id : messageGroupList){
                JSONObject receiveObject = new JSONObject();
                receiveObject.put("userId", id);
                receiveObject.put("type", 1);
                messageReceivers.put(receiveObject);
            }
        }

        JSONObject params = new JSONObject();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("description", description);
        // The three arrays are stored as JSON strings inside params, and params is itself stored
        // as a string under "checkin", so the body nests serialized JSON two levels deep.
        params.put("images", images.toString());
        params.put("checkinReceivers", checkinReceivers.toString());
        params.put("messageReceivers", messageReceivers.toString());
        params.put("publishToBlog", 0);


        JSONObject paramsWrapper = new JSONObject();
        paramsWrapper.put("checkin", params.toString());

        DataResult<JSONObject> dataResult = new DataResult<>();
        // A localized failure text is set before the response is parsed; init may replace it, and
        // whichever remains becomes the exception message on failure.
        dataResult.setM(UITools.getLocaleTextResource(R.string.handle_fail));
        // The response's saveCheckin field is read as a string and handed to init, and isS, getM
        // and getR below read what it produced.
        dataResult.init(HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, paramsWrapper, null).getString("saveCheckin"));

        if(dataResult.isS()){
            JSONObject r = dataResult.getR();
            DSignInModel newSignInModel = new DSignInModel();
            ModelHelper.fill(newSignInModel, r);
            // The new check-in is added to SignInListMainFragment's cache before the group
            // messages are saved, and the raw result JSON is returned to the caller.
            SignInListMainFragment.addForCache(context, newSignInModel);
            trySendGroupMsg(checkInGroupList, talkWithType);
            return r.toString();
        }else{
            throw new Exception(dataResult.getM());
        }
    }

    /**
     * Saves a local "send success" message for each check-in group and broadcasts their ids in a
     * single intent. Only type 2 groups and type 4 organizations that resolve to a non-empty name
     * get a message.
     */
    protected static void trySendGroupMsg(ArrayList<String> checkInGroupList, int talkWithType){
        if(checkInGroupList != null && checkInGroupList.size()>0){
            List<String> msgIdList= new ArrayList<>();
            String toName = null;
            for (int i = 0, len = checkInGroupList.size(); i < len; i++) {
                // Reset for each group so a name found for an earlier group never carries over to
                // one that does not resolve.
                toName = null;
                String groupId = checkInGroupList.get(i);

                // For type 2, a known group supplies its name. An unknown group falls through with
                // an empty name and is skipped.
                if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_GROUP){
                    DGroupModel groupModel = DGroupModel.getById(groupId);
                    if( groupModel != null ){
                        toName = groupModel.getName();
                    }
                }
                else if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_ORG){
                    DOrganizationModel orgModel = DOrganizationModel.getById(groupId);
                    if(orgModel != null){
                        toName = orgModel.getName();
                    }
                    else{
                        // An unknown organization is skipped here. For any talk type other than
                        // group or organization, toName stays null and the empty check below skips
                        // every entry.
                        continue;
                    }
                }

                if(TextUtils.isEmpty(toName))
                    continue;

                // The message goes from the logged-in user to the group, with the talk-with fields
                // set to the same group. Its text and keyword are both the localized send-success
                // string, and it gets a fresh RandomGUID id that is collected for the broadcast.
                MessageModel msg = new MessageModel();
                RandomGUID randomGUID = new RandomGUID();
                msg.setMsgId(randomGUID.valueAfterMD5);
                msg.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                msg.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
                msg.setFromType(1);
                msg.setToId(groupId);
                msg.setToName(toName);
                msg.setToType(talkWithType);
                msg.setIsReceived(0);
                msg.setTalkWithId(groupId);
                msg.setTalkWithName(toName);
                msg.setTalkWithType(talkWithType);
                String content = UITools.getLocaleTextResource(R.string.send_success);
                msg.setContent(content);
                msg.setMsgType(0);
                msg.setSendTime(System.currentTimeMillis());
                msg.setCreatedTime(System.currentTimeMillis());
                msg.setIsRead(1);
                msg.setSendStatus(1);
                msg.setKeyword(UITools.getLocaleTextResource(R.string.send_success));
                ModuleApiManager.getMsgCenterApi().saveMessage(msg);
                msgIdList.add(msg.getMsgId());
            }

            // The broadcast is sent whenever the input list is non-empty, even if every group was
            // skipped and the id array is empty.
            String[] msgIdArray = new String[msgIdList.size()];
            msgIdArray = msgIdList.toArray(msgIdArray);
            Intent intent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_MSG);
            intent.putExtra("msg_list", msgIdArray);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }

    /**
     * Returns the filled model only when the response reports success. A failed response, or any
     * exception thrown while requesting or parsing, yields null after the stack trace is printed.
     */
    public static DSignInModel getSiginInDetail(String checkedInfoId){
        DSignInModel signInModel = new DSignInModel();
        DataResult<JSONObject> dataResult = new DataResult<>();
        dataResult.setM(UITools.getLocaleTextResource(R.string.get_signin_detail_fail));
        try {
            String url = "odata/getCheckin?$format=json";
            JSONObject params = new JSONObject();
            params.put("checkinId", checkedInfoId);

            dataResult.init(HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, params.toString(),null).getString("getCheckin"));
            JSONObject signinJsonObject = dataResult.getR();
            // The model is filled before success is checked, but on failure it is discarded.
            ModelHelper.fill(signInModel,signinJsonObject);
            if(dataResult.isS()){
                return signInModel;
            }else{
                dataResult.setM(UITools.getLocaleTextResource(R.string.this_signin_not_exist));
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Returns a "WxH" bound where 0 leaves that side free. An image within both limits keeps its
     * own size, and one over a single limit is bounded on that side. One over both limits is
     * bounded on the side with the larger overshoot ratio.
     */
    public static String getDiskThumbSize(String filePath, int maxWidth, int maxHeight){

        String size = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel data is loaded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        if(opts.outHeight < maxHeight && opts.outWidth < maxWidth){
            size = opts.outWidth + "x" + opts.outHeight;
        }else if(opts.outWidth > maxWidth && opts.outHeight < maxHeight){
            size = maxWidth + "x0";
        }else if(opts.outWidth < maxWidth && opts.outHeight > maxHeight){
            size = "0x" + maxHeight;
        }else if(opts.outWidth > maxWidth && opts.outHeight > maxHeight){
            // For a 400x300 image with max 70x100, the ratios are about 5.7 and 3, so width wins
            // and the result is "70x0".
            if((float)opts.outWidth/maxWidth >= (float)opts.outHeight/maxHeight){
                size = maxWidth + "x0";
            }else{
                size = "0x" + maxHeight;
            }
        }
        // If either side equals its limit exactly, no branch matches and null is returned; a 70x50
        // image with max 70x100 is one example.
        return size;
    }
}
