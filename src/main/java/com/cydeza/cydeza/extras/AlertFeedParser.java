/*
 * Turns RSS XML text into its channel items by converting it to JSON and letting Gson map that
 * JSON onto RssResponse, so model field names must match the XML element names.
 */
package com.cydeza.cydeza.extras;

import com.cydeza.cydeza.alertsmodels.ChannelItem;
import com.cydeza.cydeza.alertsmodels.RssResponse;
import com.cydeza.cydeza.org.jsonapp.XML;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AlertFeedParser {

    public List<ChannelItem> parse(String xml) {

        String json = XML.toJSONObject(xml).toString();

        Gson gson = new Gson();
        Type rssResponseType = new TypeToken<RssResponse>() {
        }.getType();
        RssResponse rssResponse = gson.fromJson(json, rssResponseType);
        return rssResponse.getRss().getChannel().getItem();

    }


}
