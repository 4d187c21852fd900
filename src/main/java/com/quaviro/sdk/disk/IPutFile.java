/*
 * Uploads the file described by a model, reporting progress to listeners.
 */
package com.quaviro.sdk.disk;

import com.quaviro.sled.model.UploadDiskModel;

public interface IPutFile {

	public String upload(UploadDiskModel model, ProgressListenerList listenerList) throws Throwable;
}
