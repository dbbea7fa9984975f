/*
 * Top-level guidance response: a status code and a data object that wraps the note list.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

public class GuidanceNotesBaseModel {

    @SerializedName("Status")
    private int status;

    @SerializedName("Data")
    private GuidanceNotesData data;

    public int getStatus() {
        return status;
    }

    public GuidanceNotesData getData() {
        return data;
    }
}
