/*
 * Gson target for a data block that holds allergen, intolerance, profile and lifestyle detail
 * lists. Nothing here creates a list, so each getter returns null when its key is missing from the
 * JSON.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data implements Serializable
{

    @SerializedName("AllergenDetails")
    private ArrayList<AllergenDetails> allergenDetails = null;
    @SerializedName("IntoleranceDetails")
    private ArrayList<IntoleranceDetails> intoleranceDetails = null;
    @SerializedName("ProfileDetails")
    private ArrayList<ProfileDetails> profileDetails;
    @SerializedName("LifeStyleDetails")
    private ArrayList<LifeStyleDetails> lifeStyleDetails;
    /**
     * No args constructor for use in serialization
     *
     */
    public Data() {
    }

    /**
     * The getters return the stored lists themselves, so a caller's changes show up in this
     * object.
     */
    public ArrayList<LifeStyleDetails> getLifeStyleDetails() {
        return lifeStyleDetails;
    }

    public ArrayList<com.cydeza.cydeza.models.IntoleranceDetails> getIntoleranceDetails() {
        return intoleranceDetails;
    }

    public ArrayList<AllergenDetails> getAllergenDetails() {
        return allergenDetails;
    }

    public ArrayList<ProfileDetails> getProfileDetails() {
        return profileDetails;
    }
}
