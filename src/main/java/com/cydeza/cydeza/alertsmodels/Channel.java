package com.cydeza.cydeza.alertsmodels;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * channel
 */
public class Channel implements Serializable {
    /**
     * The feed's "item": an object when the channel holds one item, an array when it holds
     * several, and null when it holds none.
     */
    @SerializedName("item")
    private JsonElement item = null;

    /** The feed's items, one, several or none (an empty list). */
    public List<ChannelItem> getItem() {
        JsonArray items = new JsonArray();
        if (item != null && item.isJsonArray()) {
            items = item.getAsJsonArray();
        } else if (item != null) {
            items.add(item);
        }
        return new Gson().fromJson(items, new TypeToken<List<ChannelItem>>() {
        }.getType());
    }
}
