/*
 * One entry of a product scan history, mapped by Gson and Parcelable so it can be passed between
 * screens. It holds the product ID, name, image URL, total likes, and whether the current user
 * liked or favourited the product. All six fields cross a Parcel in the same order both ways, with
 * the two flags sent as bytes.
 */
package com.cydeza.cydeza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScannedProduct implements Parcelable {
    @SerializedName("ProductID")
    private int productId;

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("ProductImageURL")
    private String productImageURL;

    /**
     * These three keys are camel-case, unlike "ProductID" and the other capitalised keys. Each
     * annotation must match the server's spelling exactly.
     */
    @SerializedName("totalLikeCount")
    private int totalLikeCount;

    @SerializedName("isUserLiked")
    private boolean isUserLiked;

    @SerializedName("isUserFavourite")
    private boolean isUserFavourite;

    public boolean isUserFavourite() {
        return isUserFavourite;
    }

    public void setUserFavourite(boolean userFavourite) {
        isUserFavourite = userFavourite;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageURL() {
        return productImageURL;
    }

    public void setProductImageURL(String productImageURL) {
        this.productImageURL = productImageURL;
    }

    public int getTotalLikeCount() {
        return totalLikeCount;
    }

    /**
     * These setters change the like count and flags only in this object. Nothing here sends the
     * change anywhere or keeps the count in step with isUserLiked.
     */
    public void setTotalLikeCount(int totalLikeCount) {
        this.totalLikeCount = totalLikeCount;
    }

    public boolean isUserLiked() {
        return isUserLiked;
    }

    public void setUserLiked(boolean userLiked) {
        isUserLiked = userLiked;
    }


    public ScannedProduct() {
    }

    /**
     * The order must match writeToParcel: an int, two strings, an int, then two bytes where
     * nonzero means true. For example, liked but not favourited is written as 1 then 0.
     */
    protected ScannedProduct(Parcel in) {
        this.productId = in.readInt();
        this.productName = in.readString();
        this.productImageURL = in.readString();
        this.totalLikeCount = in.readInt();
        this.isUserLiked = in.readByte() != 0;
        this.isUserFavourite = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productImageURL);
        dest.writeInt(this.totalLikeCount);
        dest.writeByte(this.isUserLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUserFavourite ? (byte) 1 : (byte) 0);
    }

    /**
     * The platform uses this creator to rebuild entries; newArray returns an array of the given
     * size holding nulls.
     */
    public static final Parcelable.Creator<ScannedProduct> CREATOR = new Parcelable.Creator<ScannedProduct>() {
        @Override
        public ScannedProduct createFromParcel(Parcel source) {
            return new ScannedProduct(source);
        }

        @Override
        public ScannedProduct[] newArray(int size) {
            return new ScannedProduct[size];
        }
    };
}
