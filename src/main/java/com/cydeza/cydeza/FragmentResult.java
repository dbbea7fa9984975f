/*
 * Carries a screen result through a Parcel: a validity flag, a request code, one int and one
 * string. CREATOR rebuilds instances through the Parcel constructor, which reads the fields in the
 * order writeToParcel writes them.
 */
package com.cydeza.cydeza;

import android.os.Parcel;
import android.os.Parcelable;

public class FragmentResult implements Parcelable {
    public boolean isValid;
    public int requestCode;
    public int dataInt;
    public String dataString;


    public FragmentResult() {
        isValid = false;
    }

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel holds no field names and a
     * mismatch would shift every later value.
     */
    protected FragmentResult(Parcel in) {
        isValid = in.readByte() != 0;
        requestCode = in.readInt();
        dataInt = in.readInt();
        dataString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeInt(requestCode);
        dest.writeInt(dataInt);
        dest.writeString(dataString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FragmentResult> CREATOR = new Creator<FragmentResult>() {
        @Override
        public FragmentResult createFromParcel(Parcel in) {
            return new FragmentResult(in);
        }

        @Override
        public FragmentResult[] newArray(int size) {
            return new FragmentResult[size];
        }
    };
}
