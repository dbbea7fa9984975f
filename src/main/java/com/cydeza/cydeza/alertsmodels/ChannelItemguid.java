/*
 * Gson model for an RSS item's guid: an isPermaLink flag and numeric content, mapped by the
 * SerializedName keys. Both fields start as null, so keys missing from the input stay null rather
 * than false or 0. toString prints each field on its own line for debugging.
 */
package com.cydeza.cydeza.alertsmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * guid
 */
public class ChannelItemguid implements Serializable {
    @SerializedName("isPermaLink")
    private Boolean isPermaLink = null;
    @SerializedName("content")
    private Integer content = null;
    /**
     * Get isPermaLink
     *
     * @return isPermaLink
     */
    public Boolean getIsPermaLink() {
        return isPermaLink;
    }

    public void setIsPermaLink(Boolean isPermaLink) {
        this.isPermaLink = isPermaLink;
    }

    /**
     * Get content
     *
     * @return content
     */
    public Integer getContent() {
        return content;
    }

    public void setContent(Integer content) {
        this.content = content;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChannelItemguid {\n");

        sb.append("isPermaLink: ").append(isPermaLink).append("\n");
        sb.append("content: ").append(content).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

}
