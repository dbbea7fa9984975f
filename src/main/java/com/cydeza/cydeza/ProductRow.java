/*
 * Holds one product as shown in lists and detail screens, and passes it between fragments inside a
 * Bundle as a Parcelable. writeToParcel and the Parcel constructor handle the same fields in the
 * same order, and CREATOR rebuilds objects through that constructor. Only id through sugarPer100g
 * make that round trip; the other fields come back with Java defaults. Like and favourite state
 * come from a server value combined with a local flip flag.
 */
package com.cydeza.cydeza;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductRow implements Parcelable {

    public int id;
    public String name;
    public String imageURL;
    public int totalLikeCount;
    public boolean isUserLiked;
    public boolean isUserFavorite;
    /**
     * The two locally flipped flags record a user toggle on top of the server values, and the
     * status getters combine them.
     */
    public boolean isLikeLocallyFlipped;
    public boolean isFavoriteLocallyFlipped;
    public String brand;
    public String sugarContent;
    /**
     * The nutrition screen treats exactly -1 here as the case with no column headers.
     */
    public float sugarPer100g;
    public int isCompatibleWithAllProfiles;
    public int isNoteVisible;
    public String notCompatibleProfileNames;
    public String lastModified;
    private boolean isSugarWise;

    public String filterBrand;
    public String filterManufacturer;
    public String filterPopulariy;
    public String filterLastModified;


    public ProductRow() {
    }

    protected ProductRow(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageURL = in.readString();
        totalLikeCount = in.readInt();
        // Booleans travel as one byte each, 1 or 0, and any nonzero byte reads back as true; the
        // order must match writeToParcel.
        isUserLiked = in.readByte() != 0;
        isUserFavorite = in.readByte() != 0;
        isLikeLocallyFlipped = in.readByte() != 0;
        isFavoriteLocallyFlipped = in.readByte() != 0;
        brand = in.readString();
        sugarContent = in.readString();
        sugarPer100g = in.readFloat();
    }

    boolean isSugarWise() {
        return isSugarWise;
    }

    void setSugarWise(boolean isSugarWise) {
        this.isSugarWise = isSugarWise;
    }

    /**
     * Returns true when exactly one of the two is set. Liked with no flip gives true, liked and
     * flipped gives false, and not liked but flipped gives true.
     */
    boolean getLikeStatus() {
        return (isLikeLocallyFlipped != isUserLiked);
    }

    /**
     * Applies the same exclusive-or rule to the favourite flags.
     */
    boolean getFavoriteStatus() {
        return (isFavoriteLocallyFlipped != isUserFavorite);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageURL);
        dest.writeInt(totalLikeCount);
        dest.writeByte((byte) (isUserLiked ? 1 : 0));
        dest.writeByte((byte) (isUserFavorite ? 1 : 0));
        dest.writeByte((byte) (isLikeLocallyFlipped ? 1 : 0));
        dest.writeByte((byte) (isFavoriteLocallyFlipped ? 1 : 0));
        dest.writeString(brand);
        dest.writeString(sugarContent);
        dest.writeFloat(sugarPer100g);
    }

    public static final Parcelable.Creator<ProductRow> CREATOR = new Parcelable.Creator<ProductRow>() {
        @Override
        public ProductRow createFromParcel(Parcel in) {
            return new ProductRow(in);
        }

        @Override
        public ProductRow[] newArray(int size) {
            return new ProductRow[size];
        }
    };
}
