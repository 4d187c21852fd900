/*
 * Represents one chat message as an ActiveAndroid row in table new_message that can also be passed
 * between Android components as a Parcelable and exchanged as JSON. Incoming JSON enters through
 * parseJsonToMessage, which checks required keys, fills the fields, passes content through
 * Base64Util (keeping the raw text if that throws) and then calls initVisible to decide whether
 * the message is shown; outgoing messages leave through getSendJson. generateKeyword turns a
 * message into the preview text for its type. The many content getters and setters parse mContent
 * as JSON on every call and fall back to null, -1, 0 or an empty string when content is not the
 * expected JSON. Identity for equals and hashCode is msg_id plus the received flag, and the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.quaviro.sdk.message.R;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.util.Base64Util;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "new_message")
public class BaseMessageModel extends Model implements Parcelable {

    /**
     * Values of mMsgType, the message kind stored in msg_type. generateKeyword and initVisible
     * switch on them; a kind not listed in generateKeyword falls to its default branch, which
     * reads brief or title from the content JSON.
     */
    public static final int MSG_TYPE_CTRL = 0;
    public static final int MSG_TYPE_EVENT_WITH_UI = 13;

    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_IMAGE = 2;
    public static final int MSG_TYPE_FILE = 3;
    public static final int MSG_TYPE_AUDIO = 4;
    public static final int MSG_TYPE_VIDEO = 5;
    public static final int MSG_TYPE_VOICE = 6;
    public static final int MSG_TYPE_LOCATION = 7;
    public static final int MSG_TYPE_EVENT = 8;
    public static final int MSG_TYPE_COMMON_1 = 11;
    public static final int MSG_TYPE_BULLETIN = 12;
    public static final int MSG_TYPE_SCHEDULE = 21;
    public static final int MSG_TYPE_VOICE_CALL = 22;
    public static final int MSG_TYPE_REMOTE_VIDEO = 23;
    public static final int MSG_TYPE_SHARED_LOCATION = 20;
    public static final int MSG_TYPE_CARD = 19;
    public static final int MSG_TYPE_COMBINE_FORWARD = 24;
    public static final int MSG_TYPE_RED_PACKET = 18;
    public static final int MSG_TYPE_SHAKE = 16;
    public static final int MSG_TYPE_SHARED = 10;

    public static final int MSG_TYPE_VIDEO_CALL = 15;


    /**
     * Second numbering space, compared with the type key inside the content JSON as returned by
     * getAppMsgType rather than with mMsgType, which is why its values repeat those of the message
     * kinds. MSG_TYPE_APP_DISK_SHARED together with MSG_TYPE_COMPLEX switches the file getters to
     * the nested contents[0].content object.
     */
    public static final int MSG_TYPE_APP_HTML = 1;
    public static final int MSG_TYPE_APP_FORMAT = 2;
    public static final int MSG_TYPE_APP_LINEAR = 3;
    public static final int MSG_TYPE_APP_DISK_SHARED = 4;

    public static final int MSG_TYPE_APP_RICHTTXT = 5;

    public static final int MSG_TYPE_APP_TXT = 0;

    /**
     * Unlike its neighbours, this is a value of mMsgType; generateKeyword reads shareName from the
     * content of such messages.
     */
    public static final int MSG_TYPE_NEW_DISK_SHARE = 14;

    public static final int MSG_TYPE_APP_AUTO_ANSWER = 6;

    public static final int MSG_TYPE_MIX = 96;

    /**
     * initVisible hides READED, CANCEL and RPT, and RPT also makes generateKeyword return null
     * instead of text.
     */
    public static final int MSG_TYPE_READED = 95;
    public static final int MSG_TYPE_REVOKE = 67;
    public static final int MSG_TYPE_CANCEL = 66;
    public static final int MSG_TYPE_RPT = 97;
    public static final int MSG_TYPE_PULL_LOAD_DATA = 501;
    public static final int MSG_TYPE_PULL_LOAD_DATA_END = 502;

    public static final int MSG_TYPE_COMPLEX = 99;

    public static final int MSG_TYPE_ERROR = 98;
    public static final int MSG_TYPE_CAMOF = 17;

    public static final int MSG_TYPE_UNKONW = -1;

    /**
     * Also used as values of mFromType and mToType, from which getTalkWithTypeByFromAndToType
     * derives mTalkWithType. In GROUP and ORG conversations generateKeyword prefixes the sender to
     * the preview.
     */
    public static final int TALK_WITH_TYPE_SYS = 0;
    public static final int TALK_WITH_TYPE_PRIVATE = 1;
    public static final int TALK_WITH_TYPE_GROUP = 2;
    public static final int TALK_WITH_TYPE_ORG = 4;
    public static final int TALK_WITH_TYPE_ACCOUNT = 5;

    /**
     * Integer booleans for mIsRead, mIsReceived and mIsVoicePlayed. The Parcel constructor
     * compares each boolean byte with TRUE, so only a byte of 1 reads back as true.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final String GRADE_MSG_ID_KEY = "GRADE_MSG_ID_KEY";
    public static final String LOCAL_SYS_MSG_ID = "MSG_CTR_LOCAL_SYS_MSG";

    /**
     * Values of mReceiptStatus. parseJsonToMessage stores 1 when rec_receipt is true and 0
     * otherwise.
     */
    public static final int RECEIPT_STATUS_NORMAL = 0;
    public static final int RECEIPT_STATUS_REQUIRE = 1;
    public static final int RECEIPT_STATUS_SENDING = 2;
    public static final int RECEIPT_STATUS_SENDED = 3;

    /**
     * Values of mSendStatus. A newly built model starts as SENDING.
     */
    public static final int MSG_SEND_STATUS_SENDING = 1;
    public static final int MSG_SEND_STATUS_FAIL = 2;
    public static final int MSG_SEND_STATUS_SUCCESS = 3;

    /**
     * Values of isReadOnScreen. UNKONW (-1) is sticky, because setReadOnScreenWithoutUnkonw leaves
     * the field alone once it holds -1. The field itself has no initializer, so it starts at 0.
     */
    public static final int IS_READ_ON_SCREEN_UNKONW = -1;
    public static final int IS_READ_ON_SCREEN_UNREAD = 0;
    public static final int IS_READ_ON_SCREEN_READED = 1;

    /**
     * Values of mFileStatus, which starts at FILE_STATUS_NULL and is neither a column nor
     * parcelled, so a reloaded or unparcelled model is back at 1.
     */
    public static final int FILE_STATUS_NULL = 1;
    public static final int FILE_STATUS_DESTROY = 2;
    public static final int FILE_STATUS_COMPLETED = 3;
    public static final int FILE_STATUS_DOWNLOADING = 4;
    public static final int FILE_STATUS_UPLOADING = 5;
    public static final int FILE_STATUS_DOWNLOAD_FAILED = 6;
    public static final int FILE_STATUS_UPLOAD_FAILED = 7;

    /**
     * Primary key column. equals, hashCode and getMsgLoadId combine it with mIsReceived.
     */
    @Key
    @Column(name = "msg_id")
    private String mMsgId;

    @Column(name = "from_id")
    private String mFromId;
    @Column(name = "from_name")
    private String mFromName;
    @Column(name = "from_type")
    private int mFromType;
    @Column(name = "to_id")
    private String mToId;
    @Column(name = "to_name")
    private String mToName;
    @Column(name = "to_type")
    private int mToType;
    @Column(name = "msg_type")
    private int mMsgType;
    /**
     * Set from the offline key in parseJsonToMessage. It is parcelled but not a column.
     */
    private boolean isOffLineMsg;
    @Column(defalut = "0", name = "send_time")
    private long mSendTime;

    @Column(name = "content")
    private String mContent;

    @Column(defalut = "0", name = "created_time")
    private long mCreatedTime;
    @Column(name = "talk_with_company")
    private String mTalkWithCompany;

    @Column(name = "talk_with_id")
    private String mTalkWithId;
    @Column(name = "talk_with_name")
    private String mTalkWithName;
    @Column(name = "talk_with_type")
    private int mTalkWithType;

    /**
     * parseJsonToMessage fills both this field and mIsSyncMsg from the is_read key.
     */
    @Column(defalut = "0", name = "is_read")
    private int mIsRead = FALSE;
    @Column(name = "send_status")
    private int mSendStatus = MSG_SEND_STATUS_SENDING;
    /**
     * TRUE for a message received from another party. getIsVoicePlayed and the SHAKE preview
     * branch on it, and it is part of message identity.
     */
    @Column(defalut = "0", name = "is_received")
    private int mIsReceived = FALSE;
    @Column(name = "file_path")
    private String mFilePath = null;
    @Column(name = "keyword")
    private String mKeyword;
    private boolean isAt;

    private int mIsSyncMsg;
    private int mLoadProg;
    private boolean mNeedShowTime = true;

    private int mFileStatus = FILE_STATUS_NULL;
    @Column(name = "thumbnail_path")
    private String mThumbnailPath;

    @Column(defalut = "0", name = "is_voice_played")
    private int mIsVoicePlayed = FALSE;
    @Column(defalut = "0", name = "receipt_status")
    private int mReceiptStatus;
    @Column(name = "from_company")
    private String mFromCompany;
    @Column(name = "to_company")
    private String mToCompany;
    /**
     * initVisible sets this per message kind, setKeyword clears it when the keyword is empty, and
     * generateKeyword requires it before adding the old-client hint.
     */
    @Column(defalut = "1", name = "is_visible")
    private boolean mIsVisible = true;
    @Column(defalut = "1", name = "is_count_unread")
    private boolean mIsCountUnread = true;

    @Column(defalut = "0", name = "is_need_read_receipt")
    private boolean isNeedReadReceipt;
    @Column(defalut = "0", name = "is_delete_after_read")
    private boolean isDeleteAfterRead;

    @Column(name = "at_user_ids")
    private String atUserIds;
    @Column(name = "to_device_types")
    private String toDeviceTypes;

    @Column(name = "is_readed_on_screen")
    private int isReadOnScreen;

    @Column(name = "reply_msg_id")
    private String replyMsgId;

    /**
     * Defaults to true for a model built locally, and parseJsonToMessage overwrites it from
     * is_hint_4_old_client. When true, a visible message with an empty preview gets the
     * unsupported-type hint text.
     */
    @Column(name = "is_hint_4_old_client")
    private boolean isHint4OldClient = true;

    /**
     * Sent as is_resend in getSendJson, but neither stored nor parcelled.
     */
    private boolean isResend;

    @Column(name = "local_extra_info")
    private String localExtraInfo;


    /**
     * When non-empty, getSendJson sends this in place of mContent under the content key.
     */
    @Column(name = "encrypted_content")
    private String encryptedContent;

    @Column(name = "is_readonly")
    @SerializedName("is_readonly")
    private boolean isReadOnly;

    @Column(name = "is_need_retry")
    @SerializedName("is_need_retry")
    private boolean isNeedRetry;


    /**
     * createFromParcel delegates to the Parcel constructor, so that constructor and writeToParcel
     * must stay in step.
     */
    public static final Parcelable.Creator<BaseMessageModel> CREATOR = new Creator<BaseMessageModel>() {

        @Override
        public BaseMessageModel createFromParcel(Parcel source) {
            return new BaseMessageModel(source);
        }

        @Override
        public BaseMessageModel[] newArray(int size) {
            return new BaseMessageModel[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Identity is msg_id with the received flag appended, so the same msg_id stored once as
        // sent (0) and once as received (1) gives two unequal models, for example "abc0" and
        // "abc1". The cast throws ClassCastException for a non-BaseMessageModel argument, and
        // hashCode uses the same key.
        String thisLoadId = mMsgId + mIsReceived;
        String otherLoadId = ((BaseMessageModel) obj).getMsgId() + ((BaseMessageModel) obj).getIsReceived();
        return thisLoadId.equals(otherLoadId);
    }

    @Override
    public int hashCode() {
        // Hashes the same msg_id-plus-received-flag key that equals compares, so equal models
        // always land in the same hash bucket.
        return getMsgLoadId().hashCode();
    }


    /**
     * Needed by the cls.newInstance call in parseJsonToMessage.
     */
    public BaseMessageModel() {
        super();

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a field on one side only shifts every later read. mFileStatus, isResend and
     * mNeedShowTime are not in the Parcel and keep their initializer values.
     */
    public BaseMessageModel(Parcel in) {
        mMsgId = in.readString();
        mFromId = in.readString();
        mFromName = in.readString();
        mFromType = in.readInt();
        mToId = in.readString();
        mToName = in.readString();
        mToType = in.readInt();
        mMsgType = in.readInt();
        mSendTime = in.readLong();
        mContent = in.readString();
        mCreatedTime = in.readLong();
        mTalkWithCompany = in.readString();
        mTalkWithId = in.readString();
        mTalkWithName = in.readString();
        mTalkWithType = in.readInt();
        mIsRead = in.readInt();
        mSendStatus = in.readInt();
        mFilePath = in.readString();
        mIsReceived = in.readInt();
        mKeyword = in.readString();
        mThumbnailPath = in.readString();
        mIsSyncMsg = in.readInt();
        mIsVoicePlayed = in.readInt();
        mLoadProg = in.readInt();
        mReceiptStatus = in.readInt();
        mFromCompany = in.readString();
        mToCompany = in.readString();
        mIsVisible = in.readByte() == TRUE;
        mIsCountUnread = in.readByte() == TRUE;
        isNeedReadReceipt = in.readByte() == TRUE;
        isDeleteAfterRead = in.readByte() == TRUE;
        atUserIds = in.readString();
        isOffLineMsg = in.readByte() == TRUE;
        toDeviceTypes = in.readString();
        isReadOnScreen = in.readInt();
        replyMsgId = in.readString();
        isHint4OldClient = in.readByte() == TRUE;
        localExtraInfo = in.readString();
        encryptedContent = in.readString();
        isReadOnly = in.readByte() == TRUE;
        isNeedRetry = in.readByte() == TRUE;
    }

    @Override
    public String toString() {
        return "MsgId: " + mMsgId + "; " +
                "Content: " + mContent + "; " +
                "MsgType: " + mMsgType + "; " +
                "FromName: " + mFromName + "; " +
                "ToName: " + mToName;
    }

    /**
     * Builds the outgoing message JSON, with content taken from encryptedContent when that is
     * non-empty and from mContent otherwise. Android's JSONObject.put drops a key whose value is
     * null, so a message with no reply id sends no reply_msg_id key. Talk-with fields, times and
     * local flags other than is_resend are not included. A JSONException is only printed, and
     * whatever was put before it is still returned.
     */
    public String getSendJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", mMsgId);
            json.put("msg_type", mMsgType);
            json.put("from_company", mFromCompany);
            json.put("from_id", mFromId);
            json.put("from_name", mFromName);
            json.put("from_type", mFromType);
            json.put("to_company", mToCompany);
            json.put("to_id", mToId);
            json.put("to_name", mToName);
            json.put("to_type", mToType);
            if (TextUtils.isEmpty(encryptedContent))
                json.put("content", mContent);
            else
                json.put("content", encryptedContent);
            json.put("is_count_unread", isCountUnread());
            json.put("is_need_read_receipt", isNeedReadReceipt());
            json.put("is_delete_after_read", isDeleteAfterRead());
            json.put("at_user_ids", getAtUserIds());
            json.put("to_device_types", getToDeviceTypes());
            json.put("reply_msg_id", getReplyMsgId());
            json.put("is_hint_4_old_client", isHint4OldClient());
            json.put("is_resend", isResend());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return json.toString();
    }


    /**
     * kw starts as an empty string, so a branch whose JSON parsing throws leaves the preview
     * empty. After the switch, the unsupported-type hint may fill an empty kw, and in group and
     * org conversations a sender prefix is added. Example: a group text "hi" from user u2,
     * previewed for user u1, becomes u2's from_name + ": hi"; the same text sent by u1 becomes the
     * localized me prefix + "hi".
     */
    public static String generateKeyword(BaseMessageModel msg, String currLoginUserId) {
        String kw = "";

        // RPT messages have no preview at all, so callers get null rather than an empty string.
        if (msg.getMsgType() == BaseMessageModel.MSG_TYPE_RPT)
            return null;

        switch (msg.getMsgType()) {
            case BaseMessageModel.MSG_TYPE_CTRL:
                // A control message with no keyword, exchanged between different ids, shows the
                // generic instruct text. One whose keyword is set, or whose from and to ids are
                // equal, keeps msg.getKeyword(), which may itself be empty.
                if (TextUtils.isEmpty(msg.getKeyword()) && !msg.getFromId().equals(msg.getToId())) {
                    kw = UITools.getLocaleTextResource(R.string.instruct);
                } else {
                    kw = msg.getKeyword();
                }
                break;
            case BaseMessageModel.MSG_TYPE_TEXT:
                kw = msg.getContent();
                break;
            case BaseMessageModel.MSG_TYPE_ERROR:
                kw = msg.getContent();
                break;
            // Shared content is expected to be a JSON object with a brief key; if parsing fails
            // the preview stays empty.
            case BaseMessageModel.MSG_TYPE_SHARED: {
                try {
                    String content = msg.getContent();
                    JSONObject jsonObject = new JSONObject(content);
                    kw = JsonUtil.getString(jsonObject, "brief");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // getMixMsgKeyword throws on malformed content, and the catch then leaves kw as the
            // empty string.
            case BaseMessageModel.MSG_TYPE_MIX: {
                try {
                    kw = getMixMsgKeyword(msg.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case BaseMessageModel.MSG_TYPE_IMAGE:
                kw = "[" + UITools.getLocaleTextResource(R.string.image) + "]";
                break;
            // optString yields an empty string for a missing file_name, so the preview is the
            // bracketed file label alone; with a name it is "[label]" followed by the name.
            case BaseMessageModel.MSG_TYPE_FILE: {
                String fileName = null;
                try {
                    fileName = new JSONObject(msg.getContent()).optString("file_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(fileName)) {
                    kw = "[" + UITools.getLocaleTextResource(R.string.file) + "]" + fileName;
                } else {
                    kw = "[" + UITools.getLocaleTextResource(R.string.file) + "]";
                }
                break;
            }
            case BaseMessageModel.MSG_TYPE_AUDIO:
                kw = "[" + UITools.getLocaleTextResource(R.string.audio) + "]";
                break;
            case BaseMessageModel.MSG_TYPE_VIDEO:
                kw = "[" + UITools.getLocaleTextResource(R.string.video) + "]";
                break;
            case BaseMessageModel.MSG_TYPE_VOICE:
                kw = "[" + UITools.getLocaleTextResource(R.string.voice) + "]";
                break;
            // Bulletins use the title from content and are exempt from the sender prefix added
            // below.
            case BaseMessageModel.MSG_TYPE_BULLETIN:
                kw = msg.getTitle();
                break;
            // Prefers brief and falls back to title, the same rule as the default branch.
            case BaseMessageModel.MSG_TYPE_COMMON_1:
                kw = msg.getAppBrief();
                if (TextUtils.isEmpty(kw)) {
                    kw = msg.getTitle();
                }
                break;
            case MSG_TYPE_RED_PACKET:
                kw = msg.getAppBrief();
                if (TextUtils.isEmpty(kw)) {
                    kw = "[" + UITools.getLocaleTextResource(R.string.red_packet) + "]";
                }
                break;
            case MSG_TYPE_NEW_DISK_SHARE: {
                String fileDiskName = null;
                try {
                    fileDiskName = new JSONObject(msg.getContent()).optString("shareName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(fileDiskName)) {
                    kw = "[" + UITools.getLocaleTextResource(R.string.disk_file) + "]" + fileDiskName;
                } else {
                    kw = "[" + UITools.getLocaleTextResource(R.string.disk_file) + "]";
                }
                break;
            }
            case BaseMessageModel.MSG_TYPE_REMOTE_VIDEO:
                kw = "[" + UITools.getLocaleTextResource(R.string.video) + "]";
                break;
            case BaseMessageModel.MSG_TYPE_VIDEO_CALL:
                kw = "[" + UITools.getLocaleTextResource(R.string.video_meeting) + "]";
                break;
            case BaseMessageModel.MSG_TYPE_COMBINE_FORWARD:
                kw = "[" + UITools.getLocaleTextResource(R.string.chat_history) + "]";
                break;
            case BaseMessageModel.MSG_TYPE_VOICE_CALL:
                kw = "[" + UITools.getLocaleTextResource(R.string.voice_meeting) + "]";
                break;
            // Events add no text here, so only the hint below can fill kw.
            case BaseMessageModel.MSG_TYPE_EVENT:
                break;
            // The wording depends on direction: mIsReceived TRUE picks the other-party text,
            // anything else the self text.
            case BaseMessageModel.MSG_TYPE_SHAKE: {
                kw = msg.getIsReceived() == BaseMessageModel.TRUE ?
                        UITools.getLocaleTextResource(R.string.shake_once_other_msg) : UITools.getLocaleTextResource(R.string.shake_once_slef_msg);
                break;
            }
            case BaseMessageModel.MSG_TYPE_LOCATION: {
                kw = "[" + UITools.getLocaleTextResource(R.string.location) + "]";
                break;
            }
            // card_type 2, 4 and 5 share their numbers with TALK_WITH_TYPE_GROUP, ORG and ACCOUNT,
            // and any other value gives the personal label. The result is "[label] " followed by
            // card_name.
            case BaseMessageModel.MSG_TYPE_CARD: {
                try {
                    String content = msg.getContent();
                    JSONObject jsonObject = new JSONObject(content);
                    int cardType = JsonUtil.getInteger(jsonObject, "card_type");
                    String cardName = JsonUtil.getString(jsonObject, "card_name");
                    if (cardType == 2) {
                        kw = UITools.getLocaleTextResource(R.string.group_card);
                    } else if (cardType == 4) {
                        kw = UITools.getLocaleTextResource(R.string.organization_card);
                    } else if (cardType == 5) {
                        kw = UITools.getLocaleTextResource(R.string.account_card);
                    } else {
                        kw = UITools.getLocaleTextResource(R.string.personal_card);
                    }
                    kw = "[" + kw + "] " + cardName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // A CAMOF payload wraps a whole message as JSON and recurses on it. parseJsonToMessage
            // returns null on a bad payload, in which case the preview is left empty.
            case BaseMessageModel.MSG_TYPE_CAMOF: {
                BaseMessageModel messageModel = parseJsonToMessage(BaseMessageModel.class, msg.getContent());
                kw = messageModel == null ? "" : generateKeyword(messageModel, currLoginUserId);
                break;
            }
            // cmd 1 and cmd 5 each pick a localized sharing text, and any other cmd leaves the
            // preview empty. This matches initVisible, which shows only cmd 1.
            case BaseMessageModel.MSG_TYPE_SHARED_LOCATION: {
                try {
                    int cmd = JsonUtil.getInteger(new JSONObject(msg.getContent()), "cmd");
                    if (cmd == 1) {
                        kw = UITools.getLocaleTextResource(R.string.who_start_location_sharing);
                    } else if (cmd == 5) {
                        kw = UITools.getLocaleTextResource(R.string.location_sharing_is_over);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Unlisted kinds use brief and then title from the content JSON. getAppBrief and
            // getTitle return null instead of throwing, so a non-JSON content simply ends here
            // empty.
            default:
                kw = msg.getAppBrief();
                if (TextUtils.isEmpty(kw)) {
                    kw = msg.getTitle();
                }
                break;
        }
        // The unsupported-type hint replaces an empty preview only when the message asks for a
        // hint to old clients and is visible.
        if (TextUtils.isEmpty(kw) && msg.isHint4OldClient() && msg.getIsVisible())
            kw = UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open);

        // fromId is compared with currLoginUserId, so the current user's own messages get the me
        // prefix instead of their name.
        if (!TextUtils.isEmpty(kw) && msg.getMsgType() != BaseMessageModel.MSG_TYPE_BULLETIN && (msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG)) {
            if (msg.getFromId().equals(currLoginUserId)) {
                kw = UITools.getLocaleTextResource(R.string.me_) + kw;
            } else {
                kw = msg.getFromName() + ": " + kw;
            }
        }

        return kw;
    }


    /**
     * Concatenates the parts of a mixed message in array order: text parts add their content,
     * image parts add the bracketed image label, and other msg_type values add nothing. Example:
     * [{msg_type:1,content:"hi"},{msg_type:2}] gives "hi[image label]". A non-array string, or a
     * part without msg_type, throws JSONException to the caller.
     */
    protected static String getMixMsgKeyword(String msgContent) throws JSONException {
        StringBuilder sb = new StringBuilder();
        JSONArray jsonArray = new JSONArray(msgContent);
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int msgType = jsonObject.getInt("msg_type");
            switch (msgType) {
                case MSG_TYPE_TEXT:
                    String content = jsonObject.getString("content");
                    sb.append(content);
                    break;
                case MSG_TYPE_IMAGE:
                    sb.append("[" + UITools.getLocaleTextResource(R.string.image) + "]");
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Creates a cls instance through its no-arg constructor and fills it from a received JSON
     * string. If any of the seven keys checked below is absent, it logs at debug level and returns
     * null. from_name and send_time are read with getString and getLong, so their absence also
     * throws and ends in the outer catch, returning null, as does any other failure, including a
     * non-JSON string. initVisible runs last, so visibility reflects the final msg_type and the
     * rewritten content.
     */
    public static <T extends BaseMessageModel> T parseJsonToMessage(Class<T> cls, String jsonStr) {
        try {
            T msg = cls.newInstance();
            JSONObject json = new JSONObject(jsonStr);

            if (!json.has("msg_id")) {
                LogPrint.debug("消息缺少msg_id");
                return null;
            }
            if (!json.has("content")) {
                LogPrint.debug("消息缺少content");
                return null;
            }
            if (!json.has("from_id")) {
                LogPrint.debug("消息缺少from_id");
                return null;
            }
            if (!json.has("from_type")) {
                LogPrint.debug("消息缺少from_type");
                return null;
            }
            if (!json.has("to_id")) {
                LogPrint.debug("消息缺少to_id");
                return null;
            }
            if (!json.has("to_type")) {
                LogPrint.debug("消息缺少to_type");
                return null;
            }
            if (!json.has("msg_type")) {
                LogPrint.debug("消息缺少msg_type");
                return null;
            }

            // content is set first so the rewrite step further down can read it back through
            // getContent.
            msg.setContent(json.getString("content"));

            msg.setMsgId(json.getString("msg_id"));
            msg.setFromId(json.getString("from_id"));
            msg.setFromName(json.getString("from_name"));
            msg.setFromType(json.getInt("from_type"));

            msg.setToId(json.getString("to_id"));
            msg.setToName(JsonUtil.getString(json, "to_name"));
            msg.setToType(json.getInt("to_type"));

            msg.setMsgType(json.getInt("msg_type"));

            msg.setSendTime(json.getLong("send_time"));
            msg.setIsSyncMsg(json.getInt("is_read"));
            msg.setIsRead(json.getInt("is_read"));

            msg.setFromCompany(JsonUtil.getString(json, "from_company"));
            msg.setToCompany(JsonUtil.getString(json, "to_company"));

            // A true rec_receipt maps to RECEIPT_STATUS_REQUIRE (1), and false, the fallback
            // passed here, maps to RECEIPT_STATUS_NORMAL (0).
            msg.setReceiptStatus(JsonUtil.getBoolean(json, "rec_receipt", false) ? 1 : 0);

            // The third argument is the fallback: unread counting on, read receipt and
            // delete-after-read off.
            msg.setCountUnread(JsonUtil.getBoolean(json, "is_count_unread", true));
            msg.setNeedReadReceipt(JsonUtil.getBoolean(json, "is_need_read_receipt", false));
            msg.setDeleteAfterRead(JsonUtil.getBoolean(json, "is_delete_after_read", false));

            msg.setAtUserIds(JsonUtil.getString(json, "at_user_ids"));
            msg.setReplyMsgId(JsonUtil.getString(json, "reply_msg_id"));
            msg.setHint4OldClient(JsonUtil.getBoolean(json, "is_hint_4_old_client"));

            msg.setReadOnly(JsonUtil.getBoolean(json, "is_readonly"));
            msg.setOffLineMsg(JsonUtil.getBoolean(json, "offline"));

            // content arrives Base64-encoded; the raw value is kept if decoding fails
            try {
                byte[] contentBytes = Base64Util.de(msg.getContent());
                String content = new String(contentBytes);
                msg.setContent(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.initVisible();
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resets visibility to true, then hides RPT, CANCEL, READED, EVENT, CTRL, SCHEDULE, VIDEO_CALL
     * and VOICE_CALL; other kinds, BULLETIN included, stay visible. CTRL, SHAKE, SHARED_LOCATION
     * and the two call kinds are also marked read on screen unless the flag is UNKONW. The method
     * reads both msg_type and content, so it must run after both are final.
     */
    public void initVisible() {
        setIsVisible(true);
        if (getMsgType() == MSG_TYPE_RPT) {
            setIsVisible(false);
        } else if (getMsgType() == MSG_TYPE_CANCEL) {
            setIsVisible(false);
        } else if (getMsgType() == MSG_TYPE_READED) {
            setIsVisible(false);
        } else if (getMsgType() == MSG_TYPE_BULLETIN) {
            setIsVisible(true);
        } else if (getMsgType() == MSG_TYPE_EVENT) {
            setIsVisible(false);
        } else if (getMsgType() == MSG_TYPE_CTRL) {
            setIsVisible(false);
            setReadOnScreenWithoutUnkonw(1);
        } else if (getMsgType() == MSG_TYPE_SCHEDULE) {
            setIsVisible(false);
        } else if (getMsgType() == MSG_TYPE_SHAKE) {
            setReadOnScreenWithoutUnkonw(1);
        } else if (getMsgType() == MSG_TYPE_SHARED_LOCATION) {
            // Shared-location messages stay hidden unless content cmd is 1. Unparsable content or
            // any other cmd leaves them hidden.
            setReadOnScreenWithoutUnkonw(1);
            setIsVisible(false);
            try {
                int cmd = JsonUtil.getInteger(new JSONObject(getContent()), "cmd");
                if (cmd == 1) {
                    setIsVisible(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (getMsgType() == MSG_TYPE_VIDEO_CALL) {
            setIsVisible(false);
            setReadOnScreenWithoutUnkonw(1);
        } else if (getMsgType() == MSG_TYPE_VOICE_CALL) {
            setIsVisible(false);
            setReadOnScreenWithoutUnkonw(1);
        }
    }

    public String getMsgLoadId() {
        // The identity key behind hashCode: msg_id followed by 0 or 1, for example "m9" received
        // gives "m91". A null msg_id becomes "null0" or "null1" by string concatenation.
        return mMsgId + mIsReceived;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String mMsgId) {
        this.mMsgId = mMsgId;
    }

    public String getFromId() {
        return mFromId;
    }

    public void setFromId(String mFromId) {
        this.mFromId = mFromId;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String mFromName) {
        this.mFromName = mFromName;
    }

    public int getFromType() {
        return mFromType;
    }

    public void setFromType(int mFromType) {
        this.mFromType = mFromType;
    }

    public String getToId() {
        return mToId;
    }

    public void setToId(String mToId) {
        this.mToId = mToId;
    }

    public String getToName() {
        return mToName;
    }

    public void setToName(String mToName) {
        this.mToName = mToName;
    }

    public int getToType() {
        return mToType;
    }

    public void setToType(int mToType) {
        this.mToType = mToType;
    }

    public int getMsgType() {
        return mMsgType;
    }

    /**
     * Reads the type key of the content JSON, which callers compare with the MSG_TYPE_APP_*
     * values. It returns -1 when content is not JSON or lacks an int type.
     */
    public int getAppMsgType() {
        try {
            return new JSONObject(mContent).getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void setMsgType(int mMsgType) {
        this.mMsgType = mMsgType;
    }

    public long getSendTime() {
        return mSendTime;
    }

    public void setSendTime(long mSendTime) {
        this.mSendTime = mSendTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(long mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }

    public String getTalkWithCompany() {
        return mTalkWithCompany;
    }

    public void setTalkWithCompany(String mTalkWithCompany) {
        this.mTalkWithCompany = mTalkWithCompany;
    }

    public String getTalkWithId() {
        return mTalkWithId;
    }

    public void setTalkWithId(String mTalkWithId) {
        this.mTalkWithId = mTalkWithId;
    }

    public String getTalkWithName() {
        return mTalkWithName;
    }

    public void setTalkWithName(String mTalkWithName) {
        this.mTalkWithName = mTalkWithName;
    }

    public int getTalkWithType() {
        return mTalkWithType;
    }

    public void setTalkWithType(int mTalkWithType) {
        this.mTalkWithType = mTalkWithType;
    }

    /**
     * Derives and stores mTalkWithType from mToType, also consulting mFromType for private
     * recipients. To GROUP gives GROUP, to ACCOUNT gives ACCOUNT, to ORG gives ORG, and to PRIVATE
     * gives PRIVATE or ACCOUNT depending on the sender type. Any other combination, for example to
     * PRIVATE from GROUP, leaves the field unchanged and returns its current value.
     */
    public int getTalkWithTypeByFromAndToType() {
        if (mToType == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            mTalkWithType = BaseMessageModel.TALK_WITH_TYPE_GROUP;
        } else if (mToType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
            if (mFromType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
                mTalkWithType = BaseMessageModel.TALK_WITH_TYPE_PRIVATE;
            } else if (mFromType == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                mTalkWithType = BaseMessageModel.TALK_WITH_TYPE_ACCOUNT;
            }
        } else if (mToType == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
            mTalkWithType = BaseMessageModel.TALK_WITH_TYPE_ACCOUNT;
        } else if (mToType == BaseMessageModel.TALK_WITH_TYPE_ORG) {
            mTalkWithType = BaseMessageModel.TALK_WITH_TYPE_ORG;
        }
        return mTalkWithType;
    }

    public int getIsRead() {
        return mIsRead;
    }

    public void setIsRead(int mIsRead) {
        this.mIsRead = mIsRead;
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    public void setSendStatus(int mSendStatus) {
        this.mSendStatus = mSendStatus;
    }

    public int getIsReceived() {
        return mIsReceived;
    }

    public void setIsReceived(int mIsReceived) {
        this.mIsReceived = mIsReceived;
    }

    public String getKeyword() {
        return mKeyword;
    }

    /**
     * Setting a null or empty keyword also hides the message, while a non-empty one does not make
     * it visible again.
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            setIsVisible(false);
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String mThumbNailPath) {
        mThumbnailPath = mThumbNailPath;
    }

    public long getTopOrder() {
        // The top order value comes from shared preferences keyed by mTalkWithId, and needs
        // BaseApplication.Instance to be set.
        return SharedPrefManager.getInstance(BaseApplication.Instance).getTalkWithIdTopOrder(mTalkWithId);
    }

    public int getIsVoicePlayed() {
        // Messages this user sent (mIsReceived FALSE) always report 1, so only received messages
        // can read as unplayed.
        if (mIsReceived == FALSE)
            return 1;
        else
            return mIsVoicePlayed;
    }

    public void setIsVoicePlayed(int mIsVoicePlayed) {
        this.mIsVoicePlayed = mIsVoicePlayed;
    }

    public int getReceiptStatus() {
        return mReceiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        mReceiptStatus = receiptStatus;
    }

    public String getFromCompany() {
        return mFromCompany;
    }

    public void setFromCompany(String fromCompany) {
        mFromCompany = fromCompany;
    }

    public String getToCompany() {
        return mToCompany;
    }

    public void setToCompany(String toCompany) {
        mToCompany = toCompany;
    }

    public boolean getIsVisible() {
        return mIsVisible;
    }

    public void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public boolean isCountUnread() {
        return mIsCountUnread;
    }

    public void setCountUnread(boolean countUnread) {
        mIsCountUnread = countUnread;
    }

    public boolean isNeedReadReceipt() {
        return isNeedReadReceipt;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.isNeedReadReceipt = needReadReceipt;
    }

    public boolean isDeleteAfterRead() {
        return isDeleteAfterRead;
    }

    public void setDeleteAfterRead(boolean deleteAfterRead) {
        this.isDeleteAfterRead = deleteAfterRead;
    }

    public String getAtUserIds() {
        return atUserIds;
    }

    public void setAtUserIds(String atUserIds) {
        this.atUserIds = atUserIds;
    }

    public String getToDeviceTypes() {
        return toDeviceTypes;
    }

    public void setToDeviceTypes(String toDeviceTypes) {
        this.toDeviceTypes = toDeviceTypes;
    }

    public String getEncryptedContent() {
        return encryptedContent;
    }

    public void setEncryptedContent(String encryptedContent) {
        this.encryptedContent = encryptedContent;
    }

    public int getIsReadOnScreen() {
        return isReadOnScreen;
    }

    public void setIsReadOnScreen(int readOnScreen) {
        isReadOnScreen = readOnScreen;
    }

    public String getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    public boolean isHint4OldClient() {
        return isHint4OldClient;
    }

    public void setHint4OldClient(boolean hint4OldClient) {
        isHint4OldClient = hint4OldClient;
    }

    public boolean isResend() {
        return isResend;
    }

    public void setResend(boolean resend) {
        isResend = resend;
    }

    public String getLocalExtraInfo() {
        return this.localExtraInfo;
    }

    public void setLocalExtraInfo(String localExtraInfo) {
        this.localExtraInfo = localExtraInfo;
    }


    public int getIsSyncMsg() {
        return mIsSyncMsg;
    }

    public void setIsSyncMsg(int mIsSyncMsg) {
        this.mIsSyncMsg = mIsSyncMsg;
    }

    public int getLoadProg() {
        return mLoadProg;
    }

    public void setLoadProg(int prog) {
        mLoadProg = prog;
    }

    public boolean isNeedShowTime() {
        return mNeedShowTime;
    }

    public void setNeedShowTime(boolean needShowTime) {
        mNeedShowTime = needShowTime;
    }

    public int getFileStatus() {
        return mFileStatus;
    }

    public void setFileStatus(int status) {
        mFileStatus = status;
    }

    public boolean isOffLineMsg() {
        return isOffLineMsg;
    }

    public void setOffLineMsg(boolean offLineMsg) {
        isOffLineMsg = offLineMsg;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public boolean isNeedRetry() {
        return isNeedRetry;
    }

    public void setNeedRetry(boolean needRetry) {
        isNeedRetry = needRetry;
    }

    /**
     * Returns the msgTitle key of the content JSON, or an empty string when the key is absent or
     * content is not JSON. The value is also written to the debug log.
     */
    public String getMsgTitle() {
        try {
            JSONObject object = new JSONObject(getContent());
            if (object.has("msgTitle")) {
                LogPrint.debug(object.getString("msgTitle"));
                return object.getString("msgTitle");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * For a COMPLEX message whose content type is APP_DISK_SHARED, the file fields live at
     * contents[0].content; every other message keeps them at the top level of content. Returns
     * null on any lookup failure, and getFileLength, getThumbDiskId and getDiskId read the same
     * two layouts.
     */
    public String getFileName() {
        String fileName = null;
        try {
            if (mMsgType == BaseMessageModel.MSG_TYPE_COMPLEX
                    && getAppMsgType() == BaseMessageModel.MSG_TYPE_APP_DISK_SHARED) {
                fileName = new JSONObject(mContent).getJSONArray("contents")
                        .getJSONObject(0).getJSONObject("content").getString("file_name");
            } else {
                JSONObject json = new JSONObject(mContent);
                fileName = json.getString("file_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Returns -1 when size cannot be read, and the exception is dropped without printing.
     */
    public long getFileLength() {
        long size = -1;
        try {
            if (mMsgType == BaseMessageModel.MSG_TYPE_COMPLEX
                    && getAppMsgType() == BaseMessageModel.MSG_TYPE_APP_DISK_SHARED) {
                size = new JSONObject(mContent).getJSONArray("contents").getJSONObject(0)
                        .getJSONObject("content").getLong("size");
            } else {
                JSONObject json = new JSONObject(mContent);
                size = json.getLong("size");
            }
        } catch (Exception e) {
        }

        return size;
    }

    public String getThumbDiskId() {
        String diskId = null;
        try {
            if (mMsgType == BaseMessageModel.MSG_TYPE_COMPLEX
                    && getAppMsgType() == BaseMessageModel.MSG_TYPE_APP_DISK_SHARED) {
                diskId = new JSONObject(mContent).getJSONArray("contents").getJSONObject(0)
                        .getJSONObject("content").getString("thumbnail");
            } else {
                JSONObject json = new JSONObject(mContent);
                diskId = json.getString("thumbnail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diskId;
    }

    public String getDiskId() {
        String diskId = null;
        try {
            if (mMsgType == BaseMessageModel.MSG_TYPE_COMPLEX
                    && getAppMsgType() == BaseMessageModel.MSG_TYPE_APP_DISK_SHARED) {
                diskId = new JSONObject(mContent).getJSONArray("contents").getJSONObject(0)
                        .getJSONObject("content").getString("download_url");
            } else {
                JSONObject json = new JSONObject(mContent);
                diskId = json.getString("download_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diskId;

    }

    /**
     * Writes thumbnail at the top level of mContent and re-serializes it. If mContent is not a
     * JSON object nothing changes and no error surfaces. setDiskId and setFileLength work the same
     * way for download_url and size.
     */
    public void setThumbDiskId(String id) {
        try {
            JSONObject json = new JSONObject(mContent);
            json.put("thumbnail", id);
            mContent = json.toString();
        } catch (JSONException e) {
        }
    }

    public void setDiskId(String id) {
        try {
            JSONObject json = new JSONObject(mContent);
            json.put("download_url", id);
            mContent = json.toString();
        } catch (JSONException e) {
        }
    }

    public void setFileLength(long size) {
        try {
            JSONObject json = new JSONObject(mContent);
            json.put("size", size);
            mContent = json.toString();
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the trimmed addr value, or null when the key is missing, blank after trimming, or
     * content is not JSON.
     */
    public String getLocAddr() {
        String locAddr = null;
        try {
            JSONObject json = new JSONObject(mContent);
            String addr = json.has("addr") ? json.getString("addr").trim() : null;
            if (addr != null && !addr.equals("")) {
                locAddr = addr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locAddr;
    }

    /**
     * Returns the content with addr replaced as a new JSON string but does not store it, so
     * callers must pass the result to setContent themselves. Returns null if content is not JSON.
     */
    public String setLocAddr(String addr) {
        try {
            JSONObject json = new JSONObject(mContent);
            json.put("addr", addr);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to -1 when content is not JSON or lacks latitude; getLocLongitude does the same
     * for longitude.
     */
    public double getLocLatitude() {
        try {
            return new JSONObject(mContent).getDouble("latitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public double getLocLongitude() {
        try {
            return new JSONObject(mContent).getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the from key of the content JSON, with "location" used both as JsonUtil's fallback
     * and when content is not JSON.
     */
    public String getLocFrom() {
        String devalutValue = "location";
        try {
            return JsonUtil.getString(new JSONObject(mContent), "from", devalutValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devalutValue;
    }

    /**
     * Reads action_type from the first element of the contents array, and returns 0 when content,
     * the array, its first element or the key is missing.
     */
    public int getActionType() {
        try {
            JSONArray items = new JSONObject(mContent).getJSONArray("contents");
            return items.getJSONObject(0).getInt("action_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A top-level action_param takes precedence; otherwise the value comes from contents[0].
     * Returns null when neither is found.
     */
    public String getActionParam() {
        String paramString = null;
        try {
            JSONObject contentJson = new JSONObject(mContent);
            if (contentJson.has("action_param")) {
                return contentJson.getString("action_param");
            }
            JSONObject firstItem = contentJson.getJSONArray("contents").getJSONObject(0);
            return firstItem.getString("action_param");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramString;
    }

    /**
     * invokeType is stored as a string that is trimmed and parsed, so " 3 " gives 3. A missing key
     * logs and returns -1, and a non-numeric value throws NumberFormatException inside the try,
     * which also gives -1.
     */
    public int getAppInvokeType() {
        int invokeType = -1;
        try {
            JSONObject contentJson = new JSONObject(mContent);
            if (contentJson.has("invokeType")) {
                invokeType = Integer.valueOf(contentJson.getString("invokeType").trim());
            } else {
                LogPrint.debug("没有invokeType这个字段");
            }
        } catch (Exception e) {
        }
        return invokeType;
    }

    /**
     * Null when content is not JSON or has no brief; generateKeyword relies on that null to fall
     * back to title, and getTitle behaves the same way for title.
     */
    public String getAppBrief() {
        String brief = null;
        try {
            brief = new JSONObject(mContent).getString("brief");
        } catch (Exception e) {
        }
        return brief;
    }

    public String getTitle() {
        String title = null;
        try {
            title = new JSONObject(mContent).getString("title");
        } catch (Exception e) {
        }
        return title;
    }

    /**
     * Skips the update while isReadOnScreen holds IS_READ_ON_SCREEN_UNKONW (-1), so initVisible
     * never overwrites an unknown state; from 0 or 1 the new value is stored.
     */
    public void setReadOnScreenWithoutUnkonw(int readOnScreen) {
        if (isReadOnScreen == IS_READ_ON_SCREEN_UNKONW)
            return;
        setIsReadOnScreen(readOnScreen);
    }

    @Override
    public int describeContents() {
        // Nothing in the Parcel is a file descriptor, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor reads back. Booleans go as single
        // bytes 1 or 0, matching the TRUE comparison on read.
        dest.writeString(mMsgId);
        dest.writeString(mFromId);
        dest.writeString(mFromName);
        dest.writeInt(mFromType);
        dest.writeString(mToId);
        dest.writeString(mToName);
        dest.writeInt(mToType);
        dest.writeInt(mMsgType);
        dest.writeLong(mSendTime);
        dest.writeString(mContent);
        dest.writeLong(mCreatedTime);
        dest.writeString(mTalkWithCompany);
        dest.writeString(mTalkWithId);
        dest.writeString(mTalkWithName);
        dest.writeInt(mTalkWithType);
        dest.writeInt(mIsRead);
        dest.writeInt(mSendStatus);
        dest.writeString(mFilePath);
        dest.writeInt(mIsReceived);
        dest.writeString(mKeyword);
        dest.writeString(mThumbnailPath);
        dest.writeInt(mIsSyncMsg);
        dest.writeInt(mIsVoicePlayed);
        dest.writeInt(mLoadProg);
        dest.writeInt(mReceiptStatus);
        dest.writeString(mFromCompany);
        dest.writeString(mToCompany);
        dest.writeByte((byte) (mIsVisible ? 1 : 0));
        dest.writeByte((byte) (mIsCountUnread ? 1 : 0));
        dest.writeByte((byte) (isNeedReadReceipt ? 1 : 0));
        dest.writeByte((byte) (isDeleteAfterRead ? 1 : 0));
        dest.writeString(atUserIds);
        dest.writeByte((byte) (isOffLineMsg ? 1 : 0));
        dest.writeString(toDeviceTypes);
        dest.writeInt(isReadOnScreen);
        dest.writeString(replyMsgId);
        dest.writeByte((byte) (isHint4OldClient ? 1 : 0));
        dest.writeString(localExtraInfo);
        dest.writeString(encryptedContent);
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeByte((byte) (isNeedRetry ? 1 : 0));
    }
}
