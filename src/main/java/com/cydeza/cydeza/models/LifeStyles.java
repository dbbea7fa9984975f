/*
 * Gson model for one lifestyle choice in a group: its ID, name, image, display order and selection
 * state.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LifeStyles implements Serializable
{

    @SerializedName("LifeStyleName")
    private String lifeStyleName;
    /**
     * A string here, while the group model stores its own ID as an int.
     */
    @SerializedName("LifeStyleID")
    private String lifeStyleID;
    @SerializedName("LifeStyleImage")
    private String lifeStyleImage;
    @SerializedName("OrderID")
    private int orderId;
    /**
     * Stored as text. The group's count treats only "1" as selected, and setSelectionStatus lets a
     * screen change it.
     */
    @SerializedName("SelectionStatus")
    private String selectionStatus;

    /**
     * No args constructor for use in serialization
     *
     */
    public LifeStyles() {
    }

    /**
     *
     * @return
     * The lifeStyleName
     */
    public String getLifeStyleName() {
        return lifeStyleName;
    }

    public String getLifeStyleID() {
        return lifeStyleID;
    }

    public String getLifeStyleImage() {
        return lifeStyleImage;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getSelectionStatus() {
        return selectionStatus;
    }

    public void setSelectionStatus(String selectionStatus) {
        this.selectionStatus = selectionStatus;
    }
}
