/*
 * Wraps one byte array so it can cross an Android Parcel, using the same length-prefix scheme as
 * the key blob: writeToParcel writes the length and then the bytes, and readFromParcel reads the
 * length and allocates exactly that many bytes before reading them.
 */
package hsic.com.skfcertclient;

import android.os.Parcel;
import android.os.Parcelable;

public class IHSlpstr implements Parcelable {
	private byte[] bData;

	public static final Parcelable.Creator<IHSlpstr> CREATOR = new Creator<IHSlpstr>() {

		@Override
		public IHSlpstr createFromParcel(Parcel in) {
			return new IHSlpstr(in);
		}

		@Override
		public IHSlpstr[] newArray(int size) {
			return new IHSlpstr[size];
		}
	};

	public IHSlpstr() {

	}

	public IHSlpstr(Parcel in) {
		readFromParcel(in);
	}

	public byte[] get_byte() {
		return bData;
	}

	public void set_byte(byte[] _byte) {
		this.bData = _byte;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null is sent as a bare 0, and readFromParcel maps a 0 back to null, so a null
		// round-trips as null.
		if (bData == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(bData.length);
			dest.writeByteArray(bData);
		}
	}

	public void readFromParcel(Parcel in) {
		int len = in.readInt();
		if (len == 0) {
			bData = null;
		} else {
			bData = new byte[len];
			in.readByteArray(bData);
		}
	}

}
