package com.cydeza.cydeza.alertsmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * channel
 */
public class Channel implements Serializable {
    /**
     * The feed's items. It is null when the channel has no "item" key.
     */
    @SerializedName("item")
    private List<ChannelItem> item = null;

    public List<ChannelItem> getItem() {
        return item;
    }
}
