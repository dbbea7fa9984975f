/*
 * Gson model for one guidance note, read-only once filled: numeric ID and tenant, heading, short
 * description, content, image URL and creation date.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

public class GuidanceNoteModel {

    /**
     * Numeric fields stay 0 when their keys are missing from the response.
     */
    @SerializedName("EducationalID")
    private int educationalId;

    @SerializedName("ShortDescription")
    private String shortDescription;

    @SerializedName("Content")
    private String content;

    @SerializedName("Heading")
    private String heading;

    /**
     * Kept as the raw response text; nothing here parses it into a date.
     */
    @SerializedName("CreatedDate")
    private String createdDate;

    @SerializedName("ImageUrl")
    private String imageUrl;

    @SerializedName("TenantID")
    private  int  tenantID;

    public String getShortDescription() {
        return shortDescription;
    }

    public int getEducationalId() {
        return educationalId;
    }

    public String getHeading() {
        return heading;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTenantID() {
        return tenantID;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
