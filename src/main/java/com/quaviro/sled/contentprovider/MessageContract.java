/*
 * Constants for a message content provider: a dot-prefixed authority fragment, the message query
 * path, and the column names a message row carries, covering sender, recipient, conversation
 * partner, content, timing, read and send state, media paths and receipt flags.
 */
package com.quaviro.sled.contentprovider;

public class MessageContract {
    public static final String AUTHORITY = ".messageProvider";
    public static final String QUERY_PATH_MESSAGE = "message";

    /**
     * Sender and recipient each get id, name and type columns here; their company columns,
     * from_company and to_company, come further down.
     */
    public static String COL_MSG_ID = "msg_id";
    public static String COL_FROM_ID = "from_id";
    public static String COL_FROM_NAME = "from_name";
    public static String COL_FROM_TYPE = "from_type";
    public static String COL_TO_ID = "to_id";
    public static String COL_TO_NAME = "to_name";
    public static String COL_TO_TYPE = "to_type";
    public static String COL_MSG_TYPE = "msg_type";
    public static String COL_SEND_TIME = "send_time";
    public static String COL_CONTENT = "content";
    public static String COL_CREATED_TIME = "created_time";
    /**
     * The talk_with_* group describes the other side of the conversation as a separate set of
     * company, id, name and type columns.
     */
    public static String COL_TALK_WITH_COMPANY = "talk_with_company";
    public static String COL_TALK_WITH_ID = "talk_with_id";
    public static String COL_TALK_WITH_NAME = "talk_with_name";
    public static String COL_TALK_WITH_TYPE = "talk_with_type";
    public static String COL_IS_READ = "is_read";
    public static String COL_SEND_STATUS = "send_status";
    public static String COL_IS_RECEIVED = "is_received";
    /**
     * The constant is named COL_IS_KEYWORD but its column string is "keyword"; cursors must be
     * read with the string value.
     */
    public static String COL_IS_KEYWORD = "keyword";
    public static String COL_FILE_PATH = "file_path";
    public static String COL_THUMBNAIL_PATH = "thumbnail_path";
    public static String COL_VOICE_PLAYED = "is_voice_played";
    public static String COL_RECEIPT_STATUS = "receipt_status";
    public static String COL_FROM_COMPANY = "from_company";
    public static String COL_TO_COMPANY = "to_company";
    public static String COL_IS_VISIBLE = "is_visible";
    public static String COL_IS_COUNT_UNREAD = "is_count_unread";
    public static String COL_IS_NEED_READ_RECEIPT = "is_need_read_receipt";
    public static String COL_IS_DELETE_AFTER_READ = "is_delete_after_read";
    public static String COL_AT_USER_IDS = "at_user_ids";
    public static String COL_TO_DEVICE_TYPES = "to_device_types";
}
