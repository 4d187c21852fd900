// Stand-in for the police client (PClient) app's ID card record, as its card reader service hands it
// over (Parcelable): the holder's name, card number and address.
package com.dalrobex.pclient.service;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardInformation implements Parcelable {
    public String name;
    public String cardNumber;
    public String address;

    public IDCardInformation() {
    }

    protected IDCardInformation(Parcel in) {
        name = in.readString();
        cardNumber = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cardNumber);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IDCardInformation> CREATOR = new Creator<IDCardInformation>() {
        @Override
        public IDCardInformation createFromParcel(Parcel in) {
            return new IDCardInformation(in);
        }

        @Override
        public IDCardInformation[] newArray(int size) {
            return new IDCardInformation[size];
        }
    };
}
