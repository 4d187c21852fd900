/*
 * Unchecked exception for message content errors; without an argument it carries the localized
 * text asking the user to download the picture, video or file before forwarding.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.dao.R;
import com.quaviro.sled.util.UITools;

public class MessageContentException extends RuntimeException {
    public MessageContentException(String message) {
        super(message);
    }

    public MessageContentException() {
        super(UITools.getLocaleTextResource(R.string.download_the_picture_video_file_and_forward_it));
    }
}
