/*
 * Gson model for an intolerance group. It holds the group's name, image and description, fields
 * for a single intolerance, and the list of child Intolerance items. getCheckedCount walks that
 * list to report how many children are selected.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IntoleranceDetails implements Serializable {

    /**
     * An int at group level, while each child's status is a string.
     */
    @SerializedName("SelectionStatus")
    private int selectionStatus;
    @SerializedName("IntoleranceGroupImage")
    private String intoleranceGroupImage;
    @SerializedName("IntoleranceGroupName")
    private String intoleranceGroupName;
    @SerializedName("IntoleranceName")
    private String intoleranceName;
    @SerializedName("IntoleranceID")
    private int intoleranceID;
    /**
     * Maps the lowercase "orderid" key.
     */
    @SerializedName("orderid")
    private int orderid;
    @SerializedName("IntoleranceGroupDescription")
    private String intoleranceGroupDescription;
    @SerializedName("Intolerances")
    private List<Intolerance> intolerances = null;

    public IntoleranceDetails() {
    }

    public int getSelectionStatus() {
        return selectionStatus;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getIntoleranceGroupName() {
        return intoleranceGroupName;
    }

    public String getIntoleranceName() {
        return intoleranceName;
    }

    public int getIntoleranceID() {
        return intoleranceID;
    }

    public String getIntoleranceGroupImage() {
        return intoleranceGroupImage;
    }

    public String getIntoleranceGroupDescription() {
        return intoleranceGroupDescription;
    }

    public List<Intolerance> getIntolerances() {
        return intolerances;
    }

    /**
     * Counts the children whose status equals "1"; for example, statuses "1", "0", "1" give 2. The
     * list and every child's status must be non-null, or the loop or the equals call throws.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (Intolerance intolerance : intolerances) {
            if (intolerance.getSelectionStatus().equals("1"))
                checkedCount++;
        }
        return checkedCount;
    }
}
