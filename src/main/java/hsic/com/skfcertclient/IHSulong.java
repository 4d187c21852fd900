/*
 * Boxes a single int so it can be passed through an Android Parcel; the parcel holds exactly that
 * int and nothing else.
 */
package hsic.com.skfcertclient;

import android.os.Parcel;
import android.os.Parcelable;

public class IHSulong implements Parcelable {
	private int ulData;

	public static final Parcelable.Creator<IHSulong> CREATOR = new Creator<IHSulong>() {

		@Override
		public IHSulong createFromParcel(Parcel source) {
			// CREATOR reads the int itself rather than calling readFromParcel; both consume
			// exactly one int, matching writeToParcel, so all three must change together.
			return new IHSulong(source.readInt());
		}

		@Override
		public IHSulong[] newArray(int size) {
			return new IHSulong[size];
		}
	};

	public IHSulong() {

	}

	public IHSulong(int uldata) {
		this.ulData = uldata;
	}

	public void setulData(int uldata) {
		this.ulData = uldata;
	}

	public int getulData() {
		return ulData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ulData);
	}

	public void readFromParcel(Parcel dest) {
		ulData = dest.readInt();
	}

}
