package sec.vpn;

import android.os.Parcel;
import android.os.Parcelable;

/** The TF certificate card's state as the secure VPN client reports it: result "0" when read, and the holder's id. */
public class ICertService_TfInfo implements Parcelable {
    private String result;
    private String userID;

    public ICertService_TfInfo(String result, String userID) {
        this.result = result;
        this.userID = userID;
    }

    protected ICertService_TfInfo(Parcel in) {
        result = in.readString();
        userID = in.readString();
    }

    public String getResult() {
        return result;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(userID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICertService_TfInfo> CREATOR = new Creator<ICertService_TfInfo>() {
        @Override
        public ICertService_TfInfo createFromParcel(Parcel in) {
            return new ICertService_TfInfo(in);
        }

        @Override
        public ICertService_TfInfo[] newArray(int size) {
            return new ICertService_TfInfo[size];
        }
    };
}
