/*
 * Carries an ECC public key's bit length and coordinate bytes across an Android Parcel.
 * writeToParcel writes the bit length, then a length prefix, then the bytes, and readFromParcel
 * reads the same fields in the same order, so a field added to one must be added to the other at
 * the same position. CREATOR and the Parcel constructor both go through readFromParcel.
 */
package hsic.com.skfcertclient;

import android.os.Parcel;
import android.os.Parcelable;

public class IHSECCPublicKeyBlob implements Parcelable {
	private int BitLen; // key length in bits
	private byte[] Cooridinate;

	public static final Parcelable.Creator<IHSECCPublicKeyBlob> CREATOR = new Creator<IHSECCPublicKeyBlob>() {

		@Override
		public IHSECCPublicKeyBlob createFromParcel(Parcel source) {
			return new IHSECCPublicKeyBlob(source);
		}

		@Override
		public IHSECCPublicKeyBlob[] newArray(int size) {
			return new IHSECCPublicKeyBlob[size];
		}
	};

	public IHSECCPublicKeyBlob() {

	}

	public IHSECCPublicKeyBlob(Parcel in) {
		readFromParcel(in);
	}

	public int getBitLen() {
		return BitLen;
	}

	public byte[] getCooridinate() {
		return Cooridinate;
	}

	public void setBitLen(int modlen) {
		this.BitLen = modlen;
	}

	public void setCooridinate(byte[] key) {
		this.Cooridinate = key;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(BitLen);

		// A null array is written as a bare prefix of 0 with no bytes after it, and readFromParcel
		// turns a prefix of 0 back into null.
		if (Cooridinate == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(Cooridinate.length);
			dest.writeByteArray(Cooridinate);
		}
	}

	public void readFromParcel(Parcel in) {

		BitLen = in.readInt();

		int len = in.readInt();
		if (len == 0) {
			Cooridinate = null;
		} else {
			// The array is sized from the prefix before readByteArray fills it.
			Cooridinate = new byte[len];
			in.readByteArray(Cooridinate);
		}

	}

}
