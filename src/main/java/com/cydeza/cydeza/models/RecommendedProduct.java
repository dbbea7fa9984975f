/*
 * Gson mapping of one recommended product: highlight ID, product ID, name, brand, image URL,
 * ingredient and allergy-advice text, a sugar flag, sugar per 100 g and a barcode. It is
 * Serializable, so a whole instance can be passed along. It also has a constructor that reads
 * fields from a Parcel in a fixed order, although the class is declared Serializable, not
 * Parcelable.
 */
package com.cydeza.cydeza.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendedProduct  implements Serializable{

    /**
     * Both IDs are ints, so a missing key leaves 0, which looks the same as an ID of 0.
     */
    @SerializedName("ProductHighLightsID")
    private int productHighLightsID;

    @SerializedName("ProductID")
    private int productId;

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("Brand")
    private String brand;

    @SerializedName("ProductImageURL")
    private String productImageURL;

    @SerializedName("IngredientLabel")
    private String ingredientLabel;

    @SerializedName("AllergyAdviceLabel")
    private String allergyAdviceLabel;

    /**
     * This key starts with a lower-case "is", unlike the capitalised keys around it. The
     * annotation must match the server's spelling exactly, because Gson key matching is
     * case-sensitive.
     */
    @SerializedName("isSugarWise")
    private boolean isSugarWise;

    /**
     * A float amount; if the key is absent, Gson leaves 0.0, which reads the same as a product
     * with no sugar.
     */
    @SerializedName("SugarPer100g")
    private float sugarPer100g;

    @SerializedName("BarCodeNumber")
    private String barCodeNumber;

    public String getBarCodeNumber() {
        return barCodeNumber;
    }

    public void setBarCodeNumber(String barCodeNumber) {
        this.barCodeNumber = barCodeNumber;
    }

    public int getProductHighLightsID() {
        return productHighLightsID;
    }

    public void setProductHighLightsID(int productHighLightsID) {
        this.productHighLightsID = productHighLightsID;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductImageURL() {
        return productImageURL;
    }

    public void setProductImageURL(String productImageURL) {
        this.productImageURL = productImageURL;
    }

    public String getIngredientLabel() {
        return ingredientLabel;
    }

    public void setIngredientLabel(String ingredientLabel) {
        this.ingredientLabel = ingredientLabel;
    }

    public String getAllergyAdviceLabel() {
        return allergyAdviceLabel;
    }

    public void setAllergyAdviceLabel(String allergyAdviceLabel) {
        this.allergyAdviceLabel = allergyAdviceLabel;
    }

    public boolean isSugarWise() {
        return isSugarWise;
    }

    /**
     * The parameter is capitalised, so the assignment targets the field isSugarWise directly.
     */
    public void setSugarWise(boolean SugarWise) {
        isSugarWise = SugarWise;
    }

    public float getSugarPer100g() {
        return sugarPer100g;
    }

    public void setSugarPer100g(float sugarPer100g) {
        this.sugarPer100g = sugarPer100g;
    }

    public RecommendedProduct() {
    }

    /**
     * Reads two ints, five strings, a byte where nonzero means true, a float, then the barcode
     * string. Anything that writes these values must use the same order.
     */
    protected RecommendedProduct(Parcel in) {
        this.productHighLightsID = in.readInt();
        this.productId = in.readInt();
        this.productName = in.readString();
        this.brand = in.readString();
        this.productImageURL = in.readString();
        this.ingredientLabel = in.readString();
        this.allergyAdviceLabel = in.readString();
        this.isSugarWise = in.readByte() != 0;
        this.sugarPer100g = in.readFloat();
        this.barCodeNumber = in.readString();
    }

}
