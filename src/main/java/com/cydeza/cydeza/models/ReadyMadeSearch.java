/*
 * Parcelable description of one ready-made search list: ID, pinned flag, image URL, display order,
 * sub-item count, creation date and name, all in public fields. Every field crosses the Parcel,
 * written and read back in the same order.
 */
package com.cydeza.cydeza.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadyMadeSearch implements Parcelable {

    public int readyMadeListID;
    public boolean pinnedToTop;
    public String listImageURL;
    public int displayOrder;
    public int totalSubItemCount;
    public String createdDate;
    public String listName;

    public ReadyMadeSearch() {
    }


    /**
     * Reads an int, a byte, a string, two ints, then two strings, the same order writeToParcel
     * uses. A nonzero byte means the list is pinned.
     */
    protected ReadyMadeSearch(Parcel in) {
        this.readyMadeListID = in.readInt();
        this.pinnedToTop = in.readByte() != 0;
        this.listImageURL = in.readString();
        this.displayOrder = in.readInt();
        this.totalSubItemCount = in.readInt();
        this.createdDate = in.readString();
        this.listName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.readyMadeListID);
        // pinnedToTop goes out as a single byte, 1 or 0, so the constructor above must read it
        // with readByte at this same position.
        dest.writeByte(this.pinnedToTop ? (byte) 1 : (byte) 0);
        dest.writeString(this.listImageURL);
        dest.writeInt(this.displayOrder);
        dest.writeInt(this.totalSubItemCount);
        dest.writeString(this.createdDate);
        dest.writeString(this.listName);
    }

    /**
     * The platform uses this creator to rebuild instances. It can call the protected constructor
     * because it is nested in the class.
     */
    public static final Parcelable.Creator<ReadyMadeSearch> CREATOR = new Parcelable.Creator<ReadyMadeSearch>() {
        @Override
        public ReadyMadeSearch createFromParcel(Parcel source) {
            return new ReadyMadeSearch(source);
        }

        @Override
        public ReadyMadeSearch[] newArray(int size) {
            return new ReadyMadeSearch[size];
        }
    };
}
