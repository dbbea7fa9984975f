/*
 * Checks how XML.toJSONObject maps an RSS feed to org.json objects, which the alerts parser then
 * maps with Gson. Repeated elements become arrays and a single one an object. Attributes sit
 * beside the element's text, entities are decoded and namespaced names are kept. Malformed input
 * must fail with an unchecked exception.
 */
package com.cydeza.cydeza.org.jsonapp;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The feed shape the alerts parser maps with Gson. Runs on the platform's org.json and pull
 * parser without a device.
 */
public class XMLTest {

    @Test
    public void feedBecomesNestedObjectsWithItemArrays() throws Exception {
        JSONObject two = XML.toJSONObject("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
                + "<item><title>Nuts &amp; seeds</title><guid isPermaLink=\"false\">123</guid></item>"
                + "<item><description><![CDATA[ <p>007</p> ]]></description><dc:creator>Editor</dc:creator></item>"
                + "</channel></rss>");
        JSONArray items = two.getJSONObject("rss").getJSONObject("channel").getJSONArray("item");
        assertEquals(2, items.length());
        assertEquals("Nuts & seeds", items.getJSONObject(0).get("title"));
        JSONObject guid = items.getJSONObject(0).getJSONObject("guid");
        assertEquals(Boolean.FALSE, guid.get("isPermaLink"));
        // guid has an attribute as well as text, so its text goes under "content", and "123" comes
        // back as the number 123.
        assertEquals(123, guid.get("content"));
        // CDATA text keeps its surrounding spaces, unlike plain text.
        assertEquals(" <p>007</p> ", items.getJSONObject(1).get("description"));
        assertEquals("Editor", items.getJSONObject(1).get("dc:creator"));

        JSONObject one = XML.toJSONObject("<rss><channel><item><title> 007 </title></item></channel></rss>");
        // With only one item, "item" is an object and not an array. " 007 " is trimmed to "007",
        // and its leading zero keeps it a string.
        assertEquals("007", one.getJSONObject("rss").getJSONObject("channel").getJSONObject("item").get("title"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedFeedThrowsUnchecked() {
        // The unclosed channel tag must raise IllegalArgumentException.
        XML.toJSONObject("<rss><channel></rss>");
    }
}
