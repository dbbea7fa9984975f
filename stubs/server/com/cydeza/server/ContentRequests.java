/*
 * The replacement of the CydeZa server, used for runs and tests: the blogs (tips), the guidance
 * notes with their pages, and the account's notifications.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the sections "Tips", "GuidanceNotes" and "Notifications" (keyed by AccountID) of the
 * data. Lists come newest first; image paths are relative to the server.
 */
final class ContentRequests {

    /** Notifications per page of GetNotifications. */
    static final int PAGE_SIZE = 5;

    private ContentRequests() {
    }

    static void register() {
        CydeZaServer.route("GetTips", true, ContentRequests::tips);
        CydeZaServer.route("GetGuidanceNotes", true, ContentRequests::guidanceNotes);
        CydeZaServer.route("GetNotifications", true, ContentRequests::notifications);
        CydeZaServer.page("/guidance", ContentRequests::guidancePage);
        FoodAlertFeeds.start();
    }

    /** The section's entries, newest first by the date key. */
    private static List<JsonObject> newestFirst(String section, String dateKey) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement entry : CydeZaServer.data().getAsJsonArray(section)) {
            entries.add(entry.getAsJsonObject());
        }
        entries.sort(Comparator.comparing((JsonObject entry) -> entry.get(dateKey).getAsString()).reversed());
        return entries;
    }

    /** Body {Count}: the newest Count tips. */
    private static JsonObject tips(CydeZaServer.Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject tip : newestFirst("Tips", "DateAdded")) {
            if (rows.size() == call.body.get("Count").getAsInt()) {
                break;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[] {"Content", "DateAdded", "ReferTargetURL", "ShortSummary"}) {
                row.add(key, tip.get(key));
            }
            row.addProperty("ImageURL", call.base + tip.get("ImageURL").getAsString());
            rows.add(row);
        }
        return CydeZaServer.ok("Tips", rows);
    }

    /** The notes; each one's Content is the address of its page. */
    private static JsonObject guidanceNotes(CydeZaServer.Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject note : newestFirst("GuidanceNotes", "CreatedDate")) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"EducationalID", "TenantID", "CreatedDate", "Heading", "ShortDescription"}) {
                row.add(key, note.get(key));
            }
            row.addProperty("Content", call.base + "guidance?id=" + note.get("EducationalID").getAsInt());
            row.addProperty("ImageUrl", call.base + note.get("ImageUrl").getAsString());
            rows.add(row);
        }
        return CydeZaServer.ok("EducationalContent", rows);
    }

    /** The page of the note whose EducationalID is the query's id. */
    private static String guidancePage(CydeZaServer.Call call) {
        JsonObject note = Catalogue.find("GuidanceNotes", "EducationalID", call.query.get("id"));
        if (note == null) {
            call.status = 404;
            return "<!DOCTYPE html><html><body><p>No such note.</p></body></html>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + note.get("Heading").getAsString()
                + "</title></head><body><h1>" + note.get("Heading").getAsString() + "</h1><p>"
                + note.get("Text").getAsString() + "</p></body></html>";
    }

    /** Body {PageNumber} (from 1): that page of the account's notifications; past the end, none. */
    private static JsonObject notifications(CydeZaServer.Call call) {
        String accountId = call.account.get("AccountID").getAsString();
        int first = (call.body.get("PageNumber").getAsInt() - 1) * PAGE_SIZE;
        int index = 0;
        JsonArray rows = new JsonArray();
        for (JsonObject notification : newestFirst("Notifications", "CreatedDateUTC")) {
            if (notification.get("AccountID").getAsString().equals(accountId) && index++ >= first && rows.size() < PAGE_SIZE) {
                JsonObject row = new JsonObject();
                for (String key : new String[] {"NotificationTitle", "NotificationText", "CreatedDateUTC"}) {
                    row.add(key, notification.get(key));
                }
                rows.add(row);
            }
        }
        JsonObject reply = CydeZaServer.ok();
        reply.add("Notifications", rows);
        return reply;
    }
}
