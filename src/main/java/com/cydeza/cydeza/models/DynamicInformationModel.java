/*
 * Gson model for a status code and the list of registration questions.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides model plain java object for dynamic information.
 */

public class DynamicInformationModel {

    /**
     * Stays 0 when the response has no Status key.
     */
    @SerializedName("Status")
    private int status;

    /**
     * Starts as an empty list, so a response without RegistrationQuestions still gives a list to
     * iterate.
     */
    @SerializedName("RegistrationQuestions")
    private List<RegistrationModel> registrationList = new ArrayList<>();

    public List<RegistrationModel> getRegistrationList() {
        return registrationList;
    }

    public void setRegistrationList(List<RegistrationModel> registrationList) {
        this.registrationList = registrationList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
