/*
 * Gson model for the home screen response: a status code plus recommended, latest and scan-history
 * product lists.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides model class plain java object, to represent the home screen products.
 */
public class HomeProductsModel {

    @SerializedName("Status")
    private int status;

    /**
     * Each list starts empty, so a response missing one of these keys still gives its getter a
     * list rather than null.
     */
    @SerializedName("RecommendedProducts")
    private List<RecommendedProduct> recommendedProductList = new ArrayList<>();

    @SerializedName("LatestProducts")
    private List<LatestProduct> latestProductList = new ArrayList<>();

    @SerializedName("ProductScanHistory")
    private List<ScannedProduct> productScannedList = new ArrayList<>();

    /**
     * The getters return the stored lists, so adding to them changes this model.
     */
    public List<RecommendedProduct> getRecommendedProductList() {
        return recommendedProductList;
    }

    public List<LatestProduct> getLatestProductList() {
        return latestProductList;
    }

    public List<ScannedProduct> getProductScannedList() {
        return productScannedList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
