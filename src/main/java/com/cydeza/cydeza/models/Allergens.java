package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Allergens implements Serializable
{

    @SerializedName("AllergenID")
    private String allergenID;
    @SerializedName("AllergenName")
    private String allergenName;
    @SerializedName("SelectionStatus")
    private String selectionStatus;

    /**
     * No args constructor for use in serialization
     *
     */
    public Allergens() {
    }

    /**
     *
     * @return
     * The allergenID
     */
    public String getAllergenID() {
        return allergenID;
    }

    /**
     *
     * @param allergenID
     * The AllergenID
     */
    public void setAllergenID(String allergenID) {
        this.allergenID = allergenID;
    }

    /**
     *
     * @return
     * The allergenName
     */
    public String getAllergenName() {
        return allergenName;
    }

    /**
     *
     * @param allergenName
     * The AllergenName
     */
    public void setAllergenName(String allergenName) {
        this.allergenName = allergenName;
    }

    /**
     *
     * @return
     * The selectionStatus
     */
    public String getSelectionStatus() {
        return selectionStatus;
    }

    /**
     *
     * @param selectionStatus
     * The SelectionStatus
     */
    public void setSelectionStatus(String selectionStatus) {
        this.selectionStatus = selectionStatus;
    }

}
