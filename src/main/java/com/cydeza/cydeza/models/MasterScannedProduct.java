/*
 * Gson mapping for a response with a "Status" integer and a scan-history array of ScannedProduct
 * entries. Callers read the entries through the list getter.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MasterScannedProduct {


    @SerializedName("Status")
    private int status;

    /**
     * The JSON key is "ProductScanHistory", not the field name. If that key is missing, the empty
     * list stays in place.
     */
    @SerializedName("ProductScanHistory")
    private List<ScannedProduct> productScanedList = new ArrayList<>();

    public List<ScannedProduct> getProductScanedList() {
        return productScanedList;
    }

    public void setProductScanedList(List<ScannedProduct> productScanedList) {
        this.productScanedList = productScanedList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
