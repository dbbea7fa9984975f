package com.cydeza.cydeza.alertsmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The root of a feed turned into JSON: {"rss":{"channel":{"item":[...]}}}.
 */
public class RssResponse implements Serializable {
    @SerializedName("rss")
    private Rss rss = null;

    public Rss getRss() {
        return rss;
    }
}
