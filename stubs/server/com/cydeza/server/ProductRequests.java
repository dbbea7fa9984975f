/*
 * The replacement of the CydeZa server, used for runs and tests: the requests of the scanner, the
 * product screens, likes, favourites and questions about a product.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Reads the catalogue and the accounts' LikedProductIDs and FavouriteProductIDs; reads the
 * section "NoteLikes" ({AccountID, ProductNotesIDs}); writes the sections "ScanHistory" (by
 * AccountID, the ProductIDs newest first) and "ProductQuestions" ({AccountID, ProductID,
 * Question}, made when absent).
 */
final class ProductRequests {

    private ProductRequests() {
    }

    static void register() {
        CydeZaServer.route("GetProductDetails", true, call -> details(call, Catalogue.product(call.body.get("ProductID").getAsInt())));
        CydeZaServer.route("GetProductDetailsByBarcode", true, ProductRequests::detailsByBarcode);
        CydeZaServer.route("GetProductNotes", true, ProductRequests::notes);
        CydeZaServer.route("SetProductLike", true, ProductRequests::like);
        CydeZaServer.route("SetProductFavourite", true, ProductRequests::favourite);
        CydeZaServer.route("GetProductFavourites", true, ProductRequests::favourites);
        CydeZaServer.route("SendFeedback", true, ProductRequests::feedback);
    }

    private static JsonObject unknownProduct(CydeZaServer.Call call) {
        JsonObject reply = call.fail(404, "No product is known by this id, barcode or name.");
        reply.addProperty("ErrorMessage", reply.get("SystemError").getAsString());
        return reply;
    }

    /** The account's entry of a per-account section, made (with the section) when absent. */
    private static JsonObject entry(String section, JsonObject account, String listKey) {
        if (!CydeZaServer.data().has(section)) {
            CydeZaServer.data().add(section, new JsonArray());
        }
        JsonObject entry = Catalogue.find(section, "AccountID", account.get("AccountID").getAsString());
        if (entry == null) {
            entry = new JsonObject();
            entry.add("AccountID", account.get("AccountID"));
            entry.add(listKey, new JsonArray());
            CydeZaServer.data().getAsJsonArray(section).add(entry);
        }
        return entry;
    }

    /** Adds or removes the id in the list; returns whether the list changed. */
    private static boolean set(JsonArray ids, int id, boolean present) {
        JsonPrimitive value = new JsonPrimitive(id);
        if (ids.contains(value) == present) {
            return false;
        }
        if (present) {
            ids.add(value);
        } else {
            ids.remove(value);
        }
        return true;
    }

    private static JsonObject details(CydeZaServer.Call call, JsonObject product) {
        return product == null ? unknownProduct(call) : Catalogue.productDetails(product, call.account, call.base);
    }

    /** Body {BarCodeNumber}. A known product also goes to the front of the account's scan history. */
    private static JsonObject detailsByBarcode(CydeZaServer.Call call) {
        JsonObject product = Catalogue.productByBarcode(call.body.get("BarCodeNumber").getAsString());
        if (product != null) {
            JsonObject history = CydeZaServer.data().getAsJsonObject("ScanHistory");
            String accountId = call.account.get("AccountID").getAsString();
            JsonArray newestFirst = new JsonArray();
            newestFirst.add(product.get("ProductID"));
            if (history.has(accountId)) {
                for (JsonElement id : history.getAsJsonArray(accountId)) {
                    if (!id.equals(product.get("ProductID"))) {
                        newestFirst.add(id);
                    }
                }
            }
            history.add(accountId, newestFirst);
        }
        return details(call, product);
    }

    /** Body {ProductID}: the product's notes, each with whether this account likes it. */
    private static JsonObject notes(CydeZaServer.Call call) {
        JsonObject product = Catalogue.product(call.body.get("ProductID").getAsInt());
        if (product == null) {
            return unknownProduct(call);
        }
        JsonArray liked = entry("NoteLikes", call.account, "ProductNotesIDs").getAsJsonArray("ProductNotesIDs");
        JsonArray notes = new JsonArray();
        for (JsonElement each : product.getAsJsonArray("Notes")) {
            JsonObject note = each.getAsJsonObject().deepCopy();
            note.addProperty("isUserLiked", liked.contains(note.get("ProductNotesID")));
            notes.add(note);
        }
        return CydeZaServer.ok("NotesDetails", notes);
    }

    /** Body {ProductID, isLiked}: the account's like, and the product's count when it changes. */
    private static JsonObject like(CydeZaServer.Call call) {
        JsonObject product = Catalogue.product(call.body.get("ProductID").getAsInt());
        if (product == null) {
            return unknownProduct(call);
        }
        boolean liked = call.body.get("isLiked").getAsBoolean();
        if (set(call.account.getAsJsonArray("LikedProductIDs"), product.get("ProductID").getAsInt(), liked)) {
            product.addProperty("TotalLikeCount", product.get("TotalLikeCount").getAsInt() + (liked ? 1 : -1));
        }
        return CydeZaServer.ok();
    }

    /** Body {ProductID, isFavourite}. */
    private static JsonObject favourite(CydeZaServer.Call call) {
        JsonObject product = Catalogue.product(call.body.get("ProductID").getAsInt());
        if (product == null) {
            return unknownProduct(call);
        }
        set(call.account.getAsJsonArray("FavouriteProductIDs"), product.get("ProductID").getAsInt(),
                call.body.get("isFavourite").getAsBoolean());
        return CydeZaServer.ok();
    }

    private static JsonObject favourites(CydeZaServer.Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement id : call.account.getAsJsonArray("FavouriteProductIDs")) {
            rows.add(Catalogue.itemRow(Catalogue.product(id.getAsInt()), call.account, call.base));
        }
        return CydeZaServer.ok("ProductFavouriteList", rows);
    }

    /** Body {ProductName, Feedback}: records the question for the product of that name. */
    private static JsonObject feedback(CydeZaServer.Call call) {
        JsonObject product = Catalogue.find("Products", "ProductName", call.body.get("ProductName").getAsString());
        if (product == null) {
            return unknownProduct(call);
        }
        if (!CydeZaServer.data().has("ProductQuestions")) {
            CydeZaServer.data().add("ProductQuestions", new JsonArray());
        }
        JsonObject question = new JsonObject();
        question.add("AccountID", call.account.get("AccountID"));
        question.add("ProductID", product.get("ProductID"));
        question.add("Question", call.body.get("Feedback"));
        CydeZaServer.data().getAsJsonArray("ProductQuestions").add(question);
        return CydeZaServer.ok();
    }
}
