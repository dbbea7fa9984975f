/*
 * The replacement of the CydeZa server, used for runs and tests: the shopping-list requests (the
 * lists tab, a list's items, adding products to a list).
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Reads and changes the section "ShoppingLists" of the data: each list has its AccountID, a
 * ShoppingListID, ListName, CreatedDate and Items ({ShoppingListItemID, ProductID, Status}, Status 1
 * = crossed out). A request reaches only the lists of its token's account; new lists and items
 * take the next id after the highest one held.
 */
final class ShoppingListRequests {

    private ShoppingListRequests() {
    }

    static void register() {
        CydeZaServer.route("GetShoppingLists", true, ShoppingListRequests::lists);
        CydeZaServer.route("CreateShoppingList", true, ShoppingListRequests::create);
        CydeZaServer.route("DeleteShoppingList", true, ShoppingListRequests::delete);
        CydeZaServer.route("GetShoppingListItems", true, ShoppingListRequests::items);
        CydeZaServer.route("AddShoppingListItem", true, ShoppingListRequests::addItem);
        CydeZaServer.route("DeleteShoppingListItem", true, ShoppingListRequests::deleteItem);
        CydeZaServer.route("SetShoppingListItemStatus", true, ShoppingListRequests::setItemStatus);
    }

    private static JsonArray allLists() {
        return CydeZaServer.data().getAsJsonArray("ShoppingLists");
    }

    private static boolean owns(JsonObject account, JsonObject list) {
        return list.get("AccountID").getAsString().equals(account.get("AccountID").getAsString());
    }

    /** The account's list with the body's ShoppingListID, or null. */
    private static JsonObject list(CydeZaServer.Call call) {
        JsonObject list = Catalogue.find("ShoppingLists", "ShoppingListID", call.body.get("ShoppingListID").getAsInt());
        return list != null && owns(call.account, list) ? list : null;
    }

    /** The item with the body's ShoppingListItemID in one of the account's lists, with that list, or null. */
    private static JsonObject[] item(CydeZaServer.Call call) {
        int itemId = call.body.get("ShoppingListItemID").getAsInt();
        for (JsonElement list : allLists()) {
            for (JsonElement item : owns(call.account, list.getAsJsonObject()) ? list.getAsJsonObject().getAsJsonArray("Items") : new JsonArray()) {
                if (item.getAsJsonObject().get("ShoppingListItemID").getAsInt() == itemId) {
                    return new JsonObject[] {list.getAsJsonObject(), item.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private static JsonObject status(int status, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        if (error != null) {
            reply.addProperty("SystemError", error);
        }
        return reply;
    }

    private static JsonObject data(String key, JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add(key, rows);
        JsonObject reply = status(1, null);
        reply.add("Data", data);
        return reply;
    }

    /** The account's lists, each with its number of items. */
    private static JsonObject lists(CydeZaServer.Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement each : allLists()) {
            JsonObject list = each.getAsJsonObject();
            if (owns(call.account, list)) {
                JsonObject row = new JsonObject();
                row.addProperty("ShoppingListID", list.get("ShoppingListID").getAsInt());
                row.addProperty("AccountID", list.get("AccountID").getAsInt());
                row.addProperty("ListName", list.get("ListName").getAsString());
                row.addProperty("CreatedDate", list.get("CreatedDate").getAsString());
                row.addProperty("totalSubItemCount", list.getAsJsonArray("Items").size());
                rows.add(row);
            }
        }
        return data("ShoppingLists", rows);
    }

    /** Body {ListName}. Status 0 when the account already has a list of that name (ignoring case). */
    private static JsonObject create(CydeZaServer.Call call) {
        String name = call.body.get("ListName").getAsString();
        int id = 0;
        for (JsonElement list : allLists()) {
            if (owns(call.account, list.getAsJsonObject()) && list.getAsJsonObject().get("ListName").getAsString().equalsIgnoreCase(name)) {
                return status(0, "A shopping list with this name already exists.");
            }
            id = Math.max(id, list.getAsJsonObject().get("ShoppingListID").getAsInt());
        }
        JsonObject list = new JsonObject();
        list.addProperty("ShoppingListID", id + 1);
        list.addProperty("AccountID", call.account.get("AccountID").getAsString());
        list.addProperty("ListName", name);
        list.addProperty("CreatedDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        list.add("Items", new JsonArray());
        allLists().add(list);
        return status(1, null);
    }

    /** Body {ShoppingListID}. */
    private static JsonObject delete(CydeZaServer.Call call) {
        JsonObject list = list(call);
        if (list == null) {
            return status(0, "No such shopping list.");
        }
        allLists().remove(list);
        return status(1, null);
    }

    /** Body {ShoppingListID}: the list's items as product rows with ShoppingListItemID and Status. */
    private static JsonObject items(CydeZaServer.Call call) {
        JsonObject list = list(call);
        if (list == null) {
            return status(0, "No such shopping list.");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement each : list.getAsJsonArray("Items")) {
            JsonObject item = each.getAsJsonObject();
            JsonObject row = Catalogue.itemRow(Catalogue.product(item.get("ProductID").getAsInt()), call.account, call.base);
            row.addProperty("ShoppingListItemID", item.get("ShoppingListItemID").getAsInt());
            row.addProperty("Status", item.get("Status").getAsInt());
            rows.add(row);
        }
        return data("ShoppingListItems", rows);
    }

    /** Body {ShoppingListID, ProductID}. Status 0 when the product is already in the list. */
    private static JsonObject addItem(CydeZaServer.Call call) {
        JsonObject list = list(call);
        int productId = call.body.get("ProductID").getAsInt();
        if (list == null || Catalogue.product(productId) == null) {
            return status(-1, list == null ? "No such shopping list." : "No such product.");
        }
        int id = 0;
        for (JsonElement each : allLists()) {
            for (JsonElement item : each.getAsJsonObject().getAsJsonArray("Items")) {
                if (each == list && item.getAsJsonObject().get("ProductID").getAsInt() == productId) {
                    return status(0, "This product is already in the shopping list.");
                }
                id = Math.max(id, item.getAsJsonObject().get("ShoppingListItemID").getAsInt());
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("ShoppingListItemID", id + 1);
        item.addProperty("ProductID", productId);
        item.addProperty("Status", 0);
        list.getAsJsonArray("Items").add(item);
        return status(1, null);
    }

    /** Body {ShoppingListItemID}. */
    private static JsonObject deleteItem(CydeZaServer.Call call) {
        JsonObject[] found = item(call);
        if (found == null) {
            return status(0, "No such shopping list item.");
        }
        found[0].getAsJsonArray("Items").remove(found[1]);
        return status(1, null);
    }

    /** Body {ShoppingListItemID, Status}: 1 crosses the item out, 0 puts it back. */
    private static JsonObject setItemStatus(CydeZaServer.Call call) {
        JsonObject[] found = item(call);
        if (found == null) {
            return status(0, "No such shopping list item.");
        }
        found[1].addProperty("Status", call.body.get("Status").getAsInt() == 1 ? 1 : 0);
        return status(1, null);
    }
}
