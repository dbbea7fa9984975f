package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

/**
 * The common reply shape: a status (1 is success), a message to show on failure and, for the
 * food profile replies, the profile's data. Replies with more fields extend it.
 */
public class CommonApiResponseModel {

    @SerializedName("Status")
    private int status;

    @SerializedName("Message")
    private String message;

    @SerializedName("Data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
