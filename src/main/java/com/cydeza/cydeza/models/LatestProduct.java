/*
 * Holds one product's id, name and image address as Gson fills them from the reply, and carries it
 * between Android components by writing the three fields to a Parcel and reading them back through
 * CREATOR in the same order.
 */
package com.cydeza.cydeza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable product from the latest-products list, mapped by Gson. The keys must match the reply
 * exactly.
 */
public class LatestProduct implements Parcelable {
    @SerializedName("ProductID")
    private int productId;

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("ProductImageURL")
    private String productImageURL;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImageURL() {
        return productImageURL;
    }

    /**
     * Fields stay 0 and null until Gson sets them from the reply.
     */
    public LatestProduct() {
    }

    /**
     * The read order must match writeToParcel exactly: int, then two strings.
     */
    protected LatestProduct(Parcel in) {
        this.productId = in.readInt();
        this.productName = in.readString();
        this.productImageURL = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productId);
        // A null name or address is written as null and comes back as null from readString.
        dest.writeString(this.productName);
        dest.writeString(this.productImageURL);
    }

    /**
     * The platform finds this field by the name CREATOR, so it must stay public, static and named
     * so.
     */
    public static final Parcelable.Creator<LatestProduct> CREATOR = new Parcelable.Creator<LatestProduct>() {
        @Override
        public LatestProduct createFromParcel(Parcel source) {
            return new LatestProduct(source);
        }

        @Override
        public LatestProduct[] newArray(int size) {
            return new LatestProduct[size];
        }
    };
}
