/*
 * Holds one product note with its like state and makes it Parcelable so it can travel in a Bundle.
 * The server's like flag and count stay unchanged while a local flip flag records the user's
 * pending toggle, and the two getters derive the displayed values from both.
 */
package com.cydeza.cydeza;

import android.os.Parcel;
import android.os.Parcelable;

public class NotesDetail implements Parcelable {
    int productNotesID, totalLikeCount;
    String productNotesText;
    String timeStamp;
    boolean isUserLiked;
    boolean isUserLikedLocallyFlipped; // to keep track if the user has pressed like.

    public boolean isUserLiked() {
        if(isUserLikedLocallyFlipped) return !isUserLiked;
        else return isUserLiked;
    }

    /**
     * Adjusts the server count by one when flipped: 10 likes, not liked, flipped makes
     * isUserLiked() true and returns 11; liked and flipped returns 9.
     */
    public int getLikeCount() {
        int count = totalLikeCount;
        if(isUserLikedLocallyFlipped) {
            if(isUserLiked())
                ++count;
            else
                --count;
        }
        return count;
    }

    public NotesDetail() {
        isUserLikedLocallyFlipped = false;
    }

    protected NotesDetail(Parcel in) {
        productNotesID = in.readInt();
        productNotesText = in.readString();
        timeStamp = in.readString();
        totalLikeCount = in.readInt();
        isUserLiked = in.readByte() != 0;
        isUserLikedLocallyFlipped = in.readByte() != 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since parcels are read back by
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productNotesID);
        dest.writeString(productNotesText);
        dest.writeString(timeStamp);
        dest.writeInt(totalLikeCount);
        dest.writeByte((byte) (isUserLiked ? 1 : 0));
        dest.writeByte((byte) (isUserLikedLocallyFlipped ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotesDetail> CREATOR = new Creator<NotesDetail>() {
        @Override
        public NotesDetail createFromParcel(Parcel in) {
            return new NotesDetail(in);
        }

        @Override
        public NotesDetail[] newArray(int size) {
            return new NotesDetail[size];
        }
    };
}
