/*
 * A tip shown on the home screen, passed between Android components as a Parcelable made of six
 * strings.
 */
package com.cydeza.cydeza.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HomeTip implements Parcelable {

    public String ID;

    public String ImageURL;

    public String DateAdded;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other puts values into the wrong fields.
     */
    protected HomeTip(Parcel in) {
        ID = in.readString();
        ImageURL = in.readString();
        DateAdded = in.readString();
        ReferTargetURL = in.readString();
        Content = in.readString();
        ShortSummary = in.readString();

    }

    /**
     * Android uses this creator to rebuild single tips and arrays of tips from a parcel.
     */
    public static final Creator<HomeTip> CREATOR = new Creator<HomeTip>() {
        @Override
        public HomeTip createFromParcel(Parcel in) {
            return new HomeTip(in);
        }

        @Override
        public HomeTip[] newArray(int size) {
            return new HomeTip[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(ImageURL);
        dest.writeString(DateAdded);
        dest.writeString(ReferTargetURL);
        dest.writeString(Content);
        dest.writeString(ShortSummary);
    }

    public String ReferTargetURL;

    public String Content;

    public String ShortSummary;

    public void initWith(JSONObject json) {

    }

    public HomeTip() {

    }
}
