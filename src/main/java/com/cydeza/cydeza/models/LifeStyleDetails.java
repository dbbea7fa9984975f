/*
 * Gson model for a lifestyle group. It holds group fields, fields for a single lifestyle and the
 * list of child LifeStyles items. getCheckedCount reports how many of those children are selected.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LifeStyleDetails implements Serializable {

    @SerializedName("LifeStyleGroupDescription")
    private String lifeStyleGroupDescription;
    /**
     * An int here, unlike the string status on each child.
     */
    @SerializedName("SelectionStatus")
    private int selectionStatus;
    @SerializedName("LifeStyleGroupImage")
    private String lifeStyleGroupImage;
    @SerializedName("LifeStyleGroupName")
    private String lifeStyleGroupName;
    @SerializedName("LifeStyleName")
    private String lifeStyleName;
    @SerializedName("LifeStyleID")
    private int lifeStyleID;
    /**
     * Maps the lowercase "orderid" key.
     */
    @SerializedName("orderid")
    private int orderid;
    /**
     * Stays null when the response has no "LifeStyles" key.
     */
    @SerializedName("LifeStyles")
    private List<LifeStyles> lifeStyles = null;
    @SerializedName("LifeStyleImage")
    private String lifeStyleImage;

    public LifeStyleDetails() {
    }

    public String getLifeStyleImage() {
        return lifeStyleImage;
    }

    public int getSelectionStatus() {
        return selectionStatus;
    }

    public String getLifeStyleName() {
        return lifeStyleName;
    }

    public int getLifeStyleID() {
        return lifeStyleID;
    }

    public String getLifeStyleGroupName() {
        return lifeStyleGroupName;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getLifeStyleGroupImage() {
        return lifeStyleGroupImage;
    }

    public String getLifeStyleGroupDescription() {
        return lifeStyleGroupDescription;
    }

    public List<LifeStyles> getLifeStyles() {
        return lifeStyles;
    }

    /**
     * Counts the children whose status is exactly "1"; for statuses "1", "1", "0" it returns 2,
     * and text such as "true" or "01" is not counted. A null list or a null child status makes it
     * throw.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (LifeStyles lifeStyle : lifeStyles) {
            if (lifeStyle.getSelectionStatus().equals("1"))
                checkedCount++;
        }
        return checkedCount;
    }
}
