package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllergenDetails implements Serializable
{

    @SerializedName("AllergenGroupDescription")
    private String allergenGroupDescription;
    @SerializedName("SelectionStatus")
    private int selectionStatus;
    @SerializedName("AllergenGroupImage")
    private String allergenGroupImage;
    @SerializedName("AllergenGroupName")
    private String allergenGroupName;
    @SerializedName("AllergenName")
    private String allergenName;
    @SerializedName("Allergens")
    private List<Allergens> allergensList;

    /**
     * No args constructor for use in serialization
     */
    public AllergenDetails() {
    }

    /**
     * Getter for allegenGroupDescription
     * @return
     */
    public String getAllergenGroupDescription() {
        return allergenGroupDescription;
    }

    /**
     * Getter for selectionStatus
     * @return
     */
    public int getSelectionStatus() {
        return selectionStatus;
    }

    /**
     * Getter for allergenGroupImage
     * @return
     */
    public String getAllergenGroupImage() {
        return allergenGroupImage;
    }

    /**
     * Getter for allegenGroupName
     * @return
     */
    public String getAllergenGroupName() {
        return allergenGroupName;
    }

    /**
     * Getter for AllergenName
     * @return
     */
    public String getAllergenName() {
        return allergenName;
    }

    /**
     * Getter for AllergenList
     * @return
     */
    public List<Allergens> getAllergensList() {
        return allergensList;
    }

    /**
     * Setter for AllergenList
     * @param allergensList
     */
    public void setAllergensList(List<Allergens> allergensList) {
        this.allergensList = allergensList;
    }

    /**
     * Get count for Allergen list whose values are 1
     * @return
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (Allergens allergen : allergensList) {
            if (allergen.getSelectionStatus().equals("1"))
                checkedCount++;
        }
        return checkedCount;
    }
}
