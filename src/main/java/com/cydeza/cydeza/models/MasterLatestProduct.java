/*
 * Gson mapping for a response with a "Status" integer and a "LatestProducts" array. After parsing,
 * callers read the LatestProduct entries through the getter.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MasterLatestProduct {
    @SerializedName("Status")
    private int status;

    /**
     * Starts as an empty list, so a response without this key leaves an empty list rather than
     * null.
     */
    @SerializedName("LatestProducts")
    private List<LatestProduct> latestProductList = new ArrayList<>();

    public List<LatestProduct> getLatestProductList() {
        return latestProductList;
    }

    public void setLatestProductList(List<LatestProduct> latestProductList) {
        this.latestProductList = latestProductList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
