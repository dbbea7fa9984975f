/*
 * The replacement of the CydeZa server, used for runs and tests: the requests of the product
 * search (search, keyword suggestions, categories, ingredients, search history, popular and
 * ready-made searches).
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the catalogue (through {@link Catalogue}) and the sections "SearchHistory" (per AccountID,
 * the account's searches, oldest first), "PopularSearches" and "ReadyMadeLists" of the data.
 * Id lists in requests are comma-joined text; empty parts (such as a trailing comma) are ignored.
 */
final class SearchRequests {

    private SearchRequests() {
    }

    static void register() {
        CydeZaServer.route("SearchProducts", true, SearchRequests::searchProducts);
        CydeZaServer.route("SearchProductsByKeyword", true, SearchRequests::searchProductsByKeyword);
        CydeZaServer.route("GetProductCategories", true, SearchRequests::productCategories);
        CydeZaServer.route("GetSearchCategories", true, SearchRequests::searchCategories);
        CydeZaServer.route("SearchIngredients", true, SearchRequests::searchIngredients);
        CydeZaServer.route("GetSearchHistory", true, SearchRequests::searchHistory);
        CydeZaServer.route("ClearSearchHistory", true, SearchRequests::clearSearchHistory);
        CydeZaServer.route("GetPopularSearches", true, SearchRequests::popularSearches);
        CydeZaServer.route("GetReadyMadeLists", true, SearchRequests::readyMadeLists);
        CydeZaServer.route("GetReadyMadeListItems", true, SearchRequests::readyMadeListItems);
    }

    /** {"Status":1,"Data":{key:rows}}. */
    /** The body's value as text; "" when absent or null. */
    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** The non-empty parts of a comma-joined id list, trimmed. */
    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** Whether no ids are asked for, or one of the values is among them. */
    private static boolean anyOf(List<String> ids, JsonArray values) {
        if (ids.isEmpty()) {
            return true;
        }
        for (JsonElement value : values) {
            if (ids.contains(value.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> texts(JsonArray values) {
        List<String> texts = new ArrayList<>();
        for (JsonElement value : values) {
            texts.add(value.getAsString());
        }
        return texts;
    }

    /** Whether the product's name or brand holds the keyword, ignoring case; an empty keyword holds every product. */
    private static boolean matches(JsonObject product, String keyword) {
        String word = keyword.trim().toLowerCase();
        return product.get("ProductName").getAsString().toLowerCase().contains(word)
                || product.get("Brand").getAsString().toLowerCase().contains(word);
    }

    private static JsonArray groupIDs(JsonObject product) {
        JsonArray groups = new JsonArray();
        for (JsonElement category : product.getAsJsonArray("CategoryIDs")) {
            groups.add(Catalogue.categoryGroupID(category.getAsInt()));
        }
        return groups;
    }

    /** Search rows of the products; total is the search's number of results. */
    private static JsonArray rows(List<JsonObject> products, int total, CydeZaServer.Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject product : products) {
            rows.add(Catalogue.searchRow(product, call.account, call.base, total));
        }
        return rows;
    }

    /**
     * The body is the app's search model: productName, categoryGroupIDs, categoryIDs,
     * categorySubGroupIDs (the catalogue's categories are its finest level, so sub-groups are
     * matched against them too), ingredientsIncludeIds (the product holds all),
     * ingredientsExcludeIds (it holds none), profilesExcludeIDs (the account's profiles whose
     * choices every result must suit), fetchRecordStart and fetchNumberofRecords. The results are
     * sorted by name; the search is recorded in the account's history.
     */
    private static JsonObject searchProducts(CydeZaServer.Call call) {
        JsonObject body = call.body;
        String keyword = text(body, "productName").trim();
        List<String> groups = ids(text(body, "categoryGroupIDs"));
        List<String> categories = ids(text(body, "categoryIDs"));
        List<String> subGroups = ids(text(body, "categorySubGroupIDs"));
        List<String> include = ids(text(body, "ingredientsIncludeIds"));
        List<String> exclude = ids(text(body, "ingredientsExcludeIds"));
        List<JsonObject> profiles = new ArrayList<>();
        for (String id : ids(text(body, "profilesExcludeIDs"))) {
            JsonObject profile = Catalogue.profile(call.account, id);
            if (profile != null) {
                profiles.add(profile);
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement each : CydeZaServer.data().getAsJsonArray("Products")) {
            JsonObject product = each.getAsJsonObject();
            List<String> ingredients = texts(product.getAsJsonArray("IngredientIDs"));
            if (matches(product, keyword) && anyOf(groups, groupIDs(product))
                    && anyOf(categories, product.getAsJsonArray("CategoryIDs"))
                    && anyOf(subGroups, product.getAsJsonArray("CategoryIDs"))
                    && ingredients.containsAll(include) && exclude.stream().noneMatch(ingredients::contains)
                    && Catalogue.suits(product, profiles)) {
                found.add(product);
            }
        }
        found.sort(Comparator.comparing(product -> product.get("ProductName").getAsString()));

        JsonObject search = new JsonObject();
        search.addProperty("ProfilesExclude", text(body, "profilesExcludeIDs"));
        search.addProperty("ProductName", keyword);
        search.addProperty("CategoryGroupID", text(body, "categoryGroupIDs"));
        search.addProperty("CategoryID", text(body, "categoryIDs"));
        search.addProperty("CategorySubGroupID", text(body, "categorySubGroupIDs"));
        search.addProperty("IngredientsInclude", text(body, "ingredientsIncludeIds"));
        search.addProperty("IngredientsExclude", text(body, "ingredientsExcludeIds"));
        history(call.account).add(search);

        int start = Math.min(found.size(), Integer.parseInt(text(body, "fetchRecordStart")));
        int end = Math.min(found.size(), start + Integer.parseInt(text(body, "fetchNumberofRecords")));
        return CydeZaServer.ok("ProductDetails", rows(found.subList(start, end), found.size(), call));
    }

    /** Body {Keyword}: the products whose name or brand holds it, sorted by name. */
    private static JsonObject searchProductsByKeyword(CydeZaServer.Call call) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement product : CydeZaServer.data().getAsJsonArray("Products")) {
            if (matches(product.getAsJsonObject(), text(call.body, "Keyword"))) {
                found.add(product.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing(product -> product.get("ProductName").getAsString()));
        return CydeZaServer.ok("ProductDetails", rows(found, found.size(), call));
    }

    /** Body {Keyword}: the category groups that hold a product whose name or brand holds it. */
    private static JsonObject productCategories(CydeZaServer.Call call) {
        JsonArray groups = new JsonArray();
        for (JsonElement group : CydeZaServer.data().getAsJsonArray("CategoryGroups")) {
            String id = group.getAsJsonObject().get("CategoryGroupID").getAsString();
            for (JsonElement product : CydeZaServer.data().getAsJsonArray("Products")) {
                if (matches(product.getAsJsonObject(), text(call.body, "Keyword"))
                        && texts(groupIDs(product.getAsJsonObject())).contains(id)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("categorygroupID", Long.parseLong(id));
                    row.add("CategoryGroupName", group.getAsJsonObject().get("CategoryGroupName"));
                    groups.add(row);
                    break;
                }
            }
        }
        return CydeZaServer.ok("Categories", groups);
    }

    /** Every category with its group: one row per category. */
    private static JsonObject searchCategories(CydeZaServer.Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement group : CydeZaServer.data().getAsJsonArray("CategoryGroups")) {
            for (JsonElement category : group.getAsJsonObject().getAsJsonArray("Categories")) {
                JsonObject row = new JsonObject();
                row.add("Category_lvl_1_ID", group.getAsJsonObject().get("CategoryGroupID"));
                row.add("Category_lvl_2_ID", category.getAsJsonObject().get("CategoryID"));
                row.add("Category_lvl_1_Name", group.getAsJsonObject().get("CategoryGroupName"));
                row.add("Category_lvl_2_Name", category.getAsJsonObject().get("CategoryName"));
                rows.add(row);
            }
        }
        return CydeZaServer.ok("Categories", rows);
    }

    /** Body {Keyword}: the ingredients whose name holds it, ignoring case. */
    private static JsonObject searchIngredients(CydeZaServer.Call call) {
        String word = text(call.body, "Keyword").trim().toLowerCase();
        JsonArray rows = new JsonArray();
        for (JsonElement ingredient : CydeZaServer.data().getAsJsonArray("Ingredients")) {
            if (ingredient.getAsJsonObject().get("IngredientName").getAsString().toLowerCase().contains(word)) {
                JsonObject row = new JsonObject();
                row.add("IngredientID", ingredient.getAsJsonObject().get("IngredientID"));
                row.add("IngredientName", ingredient.getAsJsonObject().get("IngredientName"));
                rows.add(row);
            }
        }
        return CydeZaServer.ok("Ingredients", rows);
    }

    /** The account's recorded searches, oldest first. */
    private static JsonArray history(JsonObject account) {
        JsonObject histories = CydeZaServer.data().getAsJsonObject("SearchHistory");
        String accountId = account.get("AccountID").getAsString();
        if (!histories.has(accountId)) {
            histories.add(accountId, new JsonArray());
        }
        return histories.getAsJsonArray(accountId);
    }

    /** The names of the entries of a data section whose ids are in the list, joined with ", ". */
    private static String names(JsonArray entries, String idKey, String nameKey, String list) {
        List<String> names = new ArrayList<>();
        for (String id : ids(list)) {
            for (JsonElement entry : entries) {
                if (entry.getAsJsonObject().get(idKey).getAsString().equals(id)) {
                    names.add(entry.getAsJsonObject().get(nameKey).getAsString());
                }
            }
        }
        return String.join(", ", names);
    }

    /**
     * The account's searches, newest first, each with its labels in AdditionalComments:
     * "Product:..|Include:..|Exclude:..|Profiles:..|Category:..", the names of what it asked for.
     */
    private static JsonObject searchHistory(CydeZaServer.Call call) {
        JsonArray categories = new JsonArray();
        for (JsonElement group : CydeZaServer.data().getAsJsonArray("CategoryGroups")) {
            categories.addAll(group.getAsJsonObject().getAsJsonArray("Categories"));
        }
        JsonArray ingredients = CydeZaServer.data().getAsJsonArray("Ingredients");
        JsonArray searches = history(call.account);
        JsonArray rows = new JsonArray();
        for (int i = searches.size() - 1; i >= 0; i--) {
            JsonObject row = searches.get(i).getAsJsonObject().deepCopy();
            String category = names(categories, "CategoryID", "CategoryName",
                    text(row, "CategoryID") + "," + text(row, "CategorySubGroupID"));
            if (category.isEmpty()) {
                category = names(CydeZaServer.data().getAsJsonArray("CategoryGroups"), "CategoryGroupID", "CategoryGroupName",
                        text(row, "CategoryGroupID"));
            }
            row.addProperty("AdditionalComments", "Product:" + text(row, "ProductName")
                    + "|Include:" + names(ingredients, "IngredientID", "IngredientName", text(row, "IngredientsInclude"))
                    + "|Exclude:" + names(ingredients, "IngredientID", "IngredientName", text(row, "IngredientsExclude"))
                    + "|Profiles:" + names(call.account.getAsJsonArray("Profiles"), "ProfileID", "FirstName", text(row, "ProfilesExclude"))
                    + "|Category:" + category);
            rows.add(row);
        }
        return CydeZaServer.ok("ProductSearchHistory", rows);
    }

    private static JsonObject clearSearchHistory(CydeZaServer.Call call) {
        CydeZaServer.data().getAsJsonObject("SearchHistory").add(call.account.get("AccountID").getAsString(), new JsonArray());
        return CydeZaServer.ok();
    }

    /** The popular searches; a field a search does not set is null. */
    private static JsonObject popularSearches(CydeZaServer.Call call) {
        return CydeZaServer.ok("PopularSearch", CydeZaServer.data().getAsJsonArray("PopularSearches").deepCopy());
    }

    /** The ready-made lists, pinned ones first, each with its number of products. */
    private static JsonObject readyMadeLists(CydeZaServer.Call call) {
        List<JsonObject> lists = new ArrayList<>();
        for (JsonElement list : CydeZaServer.data().getAsJsonArray("ReadyMadeLists")) {
            lists.add(list.getAsJsonObject());
        }
        lists.sort(Comparator.comparing(list -> !list.get("pinnedToTop").getAsBoolean()));
        JsonArray rows = new JsonArray();
        for (JsonObject list : lists) {
            JsonObject row = new JsonObject();
            row.add("ReadyMadeListID", list.get("ReadyMadeListID"));
            row.add("ListName", list.get("ListName"));
            row.add("pinnedToTop", list.get("pinnedToTop"));
            row.add("CreatedDate", list.get("CreatedDate"));
            row.addProperty("ListImageURL", call.base + list.get("ListImageURL").getAsString());
            row.addProperty("totalSubItemCount", list.getAsJsonArray("ProductIDs").size());
            rows.add(row);
        }
        return CydeZaServer.ok("ReadyMadeList", rows);
    }

    /** Body {ReadyMadeListID}: the list's products. */
    private static JsonObject readyMadeListItems(CydeZaServer.Call call) {
        JsonObject list = Catalogue.find("ReadyMadeLists", "ReadyMadeListID", text(call.body, "ReadyMadeListID"));
        if (list == null) {
            return call.fail(404, "No ready-made list " + text(call.body, "ReadyMadeListID"));
        }
        JsonArray rows = new JsonArray();
        for (JsonElement id : list.getAsJsonArray("ProductIDs")) {
            rows.add(Catalogue.itemRow(Catalogue.product(id.getAsInt()), call.account, call.base));
        }
        return CydeZaServer.ok("ReadyMadeListItems", rows);
    }
}
