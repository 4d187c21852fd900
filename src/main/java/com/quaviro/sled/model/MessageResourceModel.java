/*
 * Plain in-memory holder pairing a DMessageModel with its FileModel and a disk id string; it is
 * not persisted, and the constructor and setters store whatever they are given without checks.
 */
package com.quaviro.sled.model;

public class MessageResourceModel {

    protected DMessageModel messageModel;
    protected FileModel fileModel;
    protected String diskId;

    /**
     * All three references are kept as passed, including nulls.
     */
    public MessageResourceModel(DMessageModel messageModel, FileModel fileModel, String diskId) {
        this.messageModel = messageModel;
        this.fileModel = fileModel;
        this.diskId = diskId;
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(FileModel fileModel) {
        this.fileModel = fileModel;
    }

    public DMessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(DMessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }
}
