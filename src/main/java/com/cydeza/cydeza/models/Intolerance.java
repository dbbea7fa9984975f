/*
 * Gson model for one intolerance item inside a group, with its ID, name, order and selection
 * state.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Intolerance implements Serializable
{

    @SerializedName("IntoleranceID")
    private String intoleranceID;
    @SerializedName("IntoleranceName")
    private String intoleranceName;
    /**
     * Read from the "OrderID" key, unlike the group model's lowercase "orderid".
     */
    @SerializedName("OrderID")
    private  int orderid;
    /**
     * Kept as a string. The group's checked count treats only the exact text "1" as selected, and
     * the setter lets a screen change it.
     */
    @SerializedName("SelectionStatus")
    private String selectionStatus;

    /**
     * No args constructor for use in serialization
     *
     */
    public Intolerance() {
    }

    /**
     *
     * @return
     * The intoleranceName
     */
    public String getIntoleranceName() {
        return intoleranceName;
    }

    public String getIntoleranceID() {
        return intoleranceID;
    }

    public String getSelectionStatus() {
        return selectionStatus;
    }

    public void setSelectionStatus(String selectionStatus) {
        this.selectionStatus = selectionStatus;
    }

    public int getOrderid() {
        return orderid;
    }
}
