/*
 * Saves a user's draft (id, title, type, date and data text) in the Draft table through
 * ActiveAndroid, and lets it be passed through a Parcel. writeToParcel and CREATOR must use the
 * same field order: draftId, userId, title, type, data, date. Changing the order in one without
 * the other would shift the values into the wrong fields. createFromParcel builds a new object
 * that holds only these six values.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Draft")
public class DraftModel extends Model implements Parcelable {

    @Column(name = "userId")
    private String userId;
    @Column(name = "draftId")
    private String draftId;
    @Column(name = "draftTitle")
    private String draftTitle;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public String getDraftTitle() {
        return draftTitle;
    }

    public void setDraftTitle(String draftTitle) {
        this.draftTitle = draftTitle;
    }

    public int getDraftType() {
        return draftType;
    }

    public void setDraftType(int draftType) {
        this.draftType = draftType;
    }

    public String getDraftDate() {
        return draftDate;
    }

    public void setDraftDate(String draftDate) {
        this.draftDate = draftDate;
    }

    public String getDraftData() {
        return draftData;
    }

    public void setDraftData(String draftData) {
        this.draftData = draftData;
    }

    @Column(name = "draftType")
    private int draftType;
    @Column(name = "draftDate")
    private String draftDate;
    @Column(name = "draftData")
    private String draftData;

    /**
     * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(draftId);
        dest.writeString(userId);
        dest.writeString(draftTitle);
        dest.writeInt(draftType);
        dest.writeString(draftData);
        dest.writeString(draftDate);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    public static final Creator<DraftModel> CREATOR = new Creator<DraftModel>() {
        @Override
        public DraftModel createFromParcel(Parcel source) {
            DraftModel draft = new DraftModel();
            draft.draftId = source.readString();
            draft.userId = source.readString();
            draft.draftTitle = source.readString();
            draft.draftType = source.readInt();
            draft.draftData = source.readString();
            draft.draftDate = source.readString();
            return draft;
        }

        @Override
        public DraftModel[] newArray(int size) {
            return new DraftModel[size];
        }
    };

}
