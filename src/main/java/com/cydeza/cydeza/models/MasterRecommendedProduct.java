/*
 * Gson mapping for a response with a "Status" integer and a "RecommendedProducts" array. Callers
 * read the parsed RecommendedProduct entries through the list getter.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MasterRecommendedProduct {
    @SerializedName("Status")
    private int status;

    public List<RecommendedProduct> getRecommendedProductList() {
        return recommendedProductList;
    }

    public void setRecommendedProductList(List<RecommendedProduct> recommendedProductList) {
        this.recommendedProductList = recommendedProductList;
    }

    /**
     * The field is declared below its accessors, but Gson maps it by annotation, not by position.
     * If the key is absent, the empty list stays in place.
     */
    @SerializedName("RecommendedProducts")
    private List<RecommendedProduct> recommendedProductList = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
