/*
 * Holds one feed item: its title, description, link, publish date and a separate created-date
 * string. The four-argument constructor parses the date text with this instance's own formatter.
 * The setters turn null into an empty string, but the constructor stores the title and description
 * as given.
 */
package com.cydeza.cydeza.models;

import com.cydeza.cydeza.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedInformation {
    /**
     * Expects an abbreviated weekday, day, month name, year, 12-hour time and numeric zone offset.
     * Locale.US fixes English day and month names.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy h:mm:ss Z", Locale.US);
    private String title;
    private String description;
    private Date pubDate;
    private String link;
    private String createdDateString;

    public FeedInformation() {

    }

    public FeedInformation(String title, String link, String description, String pubDate) {
        this.title = title;
        this.description = description;
        try {
            // If parsing fails, the exception is logged and pubDate stays null, so callers of
            // getPubDate must handle null.
            this.pubDate=formatter.parse(pubDate);
        } catch (ParseException e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(),e);
        }
        this.link = link;
    }

    public String getCreatedDateString() {
        return createdDateString;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setCreatedDateString(String date) {
        if (date==null)
            this.createdDateString ="";
            else
        this.createdDateString = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (title==null)
            this.title ="";
            else
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (description==null)
            this.description ="";
        else
            this.description = description;
    }

    public String getLink() {
        return link;
    }
}
