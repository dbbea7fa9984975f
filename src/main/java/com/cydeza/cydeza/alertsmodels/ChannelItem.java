package com.cydeza.cydeza.alertsmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * item: one entry of a feed's channel.
 */
public class ChannelItem implements Serializable {
    /**
     * Gson maps JSON keys by these names. Fields stay null when their key is missing.
     */
    @SerializedName("title")
    private String title = null;

    @SerializedName("link")
    private String link = null;

    @SerializedName("description")
    private String description = null;

    /**
     * The feed's RFC 822 text, for example "Tue, 14 Aug 2018 10:15:00 GMT".
     */
    @SerializedName("pubDate")
    private String pubDate = null;

    @SerializedName("guid")
    private ChannelItemguid guid = null;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The publication time read from pubDate, so items order by time; null when the text is not
     * an RFC 822 date.
     */
    public Date getPubDate() {
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
        } catch (ParseException e) {
            return null;
        }
    }
}
