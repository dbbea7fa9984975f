/*
 * The replacement of the CydeZa server, used for runs and tests: the product catalogue that the
 * home, search, product, favourites and shopping-list requests share.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sections "Products", "Ingredients" and "CategoryGroups" of the data, and the accounts'
 * profiles (AllergenIDs, IntoleranceIDs, LifeStyleIDs: numbers) and their LikedProductIDs and
 * FavouriteProductIDs. A product's image path is relative to the server, so the rows take the
 * address the app reached ({@link CydeZaServer.Call#base}).
 */
final class Catalogue {

    private Catalogue() {
    }

    /** The entry of a data section whose key has this value (compared as text), or null. */
    static JsonObject find(String section, String key, Object value) {
        return find(CydeZaServer.data().getAsJsonArray(section), key, value);
    }

    static JsonObject product(int productId) {
        return find("Products", "ProductID", productId);
    }

    static JsonObject productByBarcode(String barcode) {
        return find("Products", "BarCodeNumber", barcode);
    }

    /** The account's profile with this id, or null. */
    static JsonObject profile(JsonObject account, String profileId) {
        for (JsonElement profile : account.getAsJsonArray("Profiles")) {
            if (profile.getAsJsonObject().get("ProfileID").getAsString().equals(profileId)) {
                return profile.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name the app matches a profile by: FirstName, a space, LastName. */
    static String profileName(JsonObject profile) {
        return profile.get("FirstName").getAsString() + " " + profile.get("LastName").getAsString();
    }

    /** The id of the category group that holds the category, or 0. */
    static int categoryGroupID(int categoryId) {
        for (JsonElement group : CydeZaServer.data().getAsJsonArray("CategoryGroups")) {
            if (find(group.getAsJsonObject().getAsJsonArray("Categories"), "CategoryID", categoryId) != null) {
                return group.getAsJsonObject().get("CategoryGroupID").getAsInt();
            }
        }
        return 0;
    }

    /**
     * The names of the product's ingredients that trigger one of the profile's allergens or
     * intolerances or conflict with one of its lifestyles, in the product's order.
     */
    static List<String> offendingIngredients(JsonObject product, JsonObject profile) {
        List<String> names = new ArrayList<>();
        for (JsonObject ingredient : ingredients(product)) {
            if (shares(ingredient.getAsJsonArray("AllergenIDs"), profile.getAsJsonArray("AllergenIDs"))
                    || shares(ingredient.getAsJsonArray("IntoleranceIDs"), profile.getAsJsonArray("IntoleranceIDs"))
                    || shares(ingredient.getAsJsonArray("ConflictingLifeStyleIDs"), profile.getAsJsonArray("LifeStyleIDs"))) {
                names.add(ingredient.get("IngredientName").getAsString());
            }
        }
        return names;
    }

    /** Whether no ingredient of the product offends any of the profiles. */
    static boolean suits(JsonObject product, Iterable<? extends JsonElement> profiles) {
        for (JsonElement profile : profiles) {
            if (!offendingIngredients(product, profile.getAsJsonObject()).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The sugar level the results screen filters on, from the grams of sugar per 100g. */
    static String sugarLevel(JsonObject product) {
        double sugar = product.get("SugarPer100g").getAsDouble();
        return sugar <= 0.5 ? "Zero" : sugar <= 5 ? "Low" : sugar <= 22.5 ? "Medium" : "High";
    }

    /** The recency label the results screen filters on. */
    static String lastModifiedLabel(JsonObject product) {
        int days = product.get("DaysSinceModified").getAsInt();
        return days <= 30 ? "Last 30 days" : days <= 60 ? "Last 60 days" : "Older than 60 days";
    }

    /** A search-result row (Data.ProductDetails entry); totalRecordCount is the search's number of results. */
    static JsonObject searchRow(JsonObject product, JsonObject account, String base, int totalRecordCount) {
        JsonObject row = row(product, account, base, "TotalLikeCount");
        row.addProperty("TotalRecordCount", totalRecordCount);
        row.addProperty("Brand", product.get("Brand").getAsString());
        return row;
    }

    /**
     * A ready-made list item row (Data.ReadyMadeListItems entry); it also holds every key of a
     * favourites row and of a shopping-list item's product.
     */
    static JsonObject itemRow(JsonObject product, JsonObject account, String base) {
        return row(product, account, base, "totalLikeCount");
    }

    private static JsonObject row(JsonObject product, JsonObject account, String base, String likeCountKey) {
        int id = product.get("ProductID").getAsInt();
        List<String> unsuited = new ArrayList<>();
        for (JsonElement profile : account.getAsJsonArray("Profiles")) {
            if (!offendingIngredients(product, profile.getAsJsonObject()).isEmpty()) {
                unsuited.add(profileName(profile.getAsJsonObject()));
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("ProductID", id);
        row.addProperty("ProductName", product.get("ProductName").getAsString());
        row.addProperty("ProductImageURL", base + product.get("ProductImageURL").getAsString());
        row.addProperty(likeCountKey, product.get("TotalLikeCount").getAsInt());
        row.addProperty("isUserLiked", contains(account.getAsJsonArray("LikedProductIDs"), id));
        row.addProperty("isUserFavourite", contains(account.getAsJsonArray("FavouriteProductIDs"), id));
        row.addProperty("isNoteVisible", product.getAsJsonArray("Notes").size() > 0 ? 1 : 0);
        row.addProperty("FilterBrand", product.get("Brand").getAsString());
        row.addProperty("FilterManufacturer", product.get("ManufacturerName").getAsString());
        row.addProperty("FilterPopularity", product.get("TotalLikeCount").getAsString());
        row.addProperty("FilterLastModified", LocalDate.now().minusDays(product.get("DaysSinceModified").getAsInt()).toString());
        row.addProperty("NotCompatibleProfileNames", String.join(", ", unsuited));
        row.addProperty("isCompatibleWithAllProfiles", unsuited.isEmpty() ? 1 : 0);
        row.addProperty("Sugar", sugarLevel(product));
        row.addProperty("LastModified", lastModifiedLabel(product));
        row.addProperty("SugarPer100g", product.get("SugarPer100g").getAsDouble());
        row.addProperty("IsSugarWise", product.get("IsSugarWise").getAsBoolean());
        return row;
    }

    /**
     * The whole product-details reply for the account: the product, each offending ingredient of
     * each of the account's profiles, the manufacturer's label, the itemised ingredients and the
     * nutrition table (unit names first, then one entry per nutrient).
     */
    static JsonObject productDetails(JsonObject product, JsonObject account, String base) {
        int id = product.get("ProductID").getAsInt();
        JsonObject details = new JsonObject();
        details.addProperty("ProductID", id);
        details.addProperty("ProductName", product.get("ProductName").getAsString());
        details.addProperty("PackagingName", product.get("PackagingName").getAsString());
        details.addProperty("Manufacture Name", product.get("ManufacturerName").getAsString());
        details.addProperty("ProductImageURL", base + product.get("ProductImageURL").getAsString());
        details.addProperty("totalLikeCount", product.get("TotalLikeCount").getAsInt());
        details.addProperty("isUserLiked", contains(account.getAsJsonArray("LikedProductIDs"), id));
        details.addProperty("isUserFavourite", contains(account.getAsJsonArray("FavouriteProductIDs"), id));
        details.addProperty("sugarPer100g", product.get("SugarPer100g").getAsDouble());
        details.addProperty("IsSugarWise", product.get("IsSugarWise").getAsBoolean());
        JsonArray productDetails = new JsonArray();
        productDetails.add(details);

        JsonArray allergyDetails = new JsonArray();
        for (JsonElement profile : account.getAsJsonArray("Profiles")) {
            for (String name : offendingIngredients(product, profile.getAsJsonObject())) {
                JsonObject detail = new JsonObject();
                detail.addProperty("ProfileID", profile.getAsJsonObject().get("ProfileID").getAsString());
                detail.addProperty("ProfileName", profileName(profile.getAsJsonObject()));
                detail.addProperty("IngredientName", name);
                allergyDetails.add(detail);
            }
        }

        JsonObject label = new JsonObject();
        label.addProperty("IngredientLabel", product.get("IngredientLabel").getAsString());
        JsonArray labels = new JsonArray();
        labels.add(label);

        JsonArray itemised = new JsonArray();
        for (JsonObject ingredient : ingredients(product)) {
            JsonObject item = new JsonObject();
            item.addProperty("Name", ingredient.get("IngredientName").getAsString());
            itemised.add(item);
        }

        JsonObject nutrition = product.getAsJsonObject("Nutrition");
        JsonObject unitNames = new JsonObject();
        JsonArray columns = nutrition.getAsJsonArray("Columns");
        for (int i = 0; i < columns.size(); i++) {
            unitNames.add("UnitName" + (i + 1), columns.get(i));
        }
        JsonObject types = new JsonObject();
        types.add("Types", one(unitNames));
        JsonArray nutritionDetails = new JsonArray();
        nutritionDetails.add(types);
        for (JsonElement nutrient : nutrition.getAsJsonArray("Rows")) {
            JsonObject units = new JsonObject();
            JsonArray quantities = nutrient.getAsJsonObject().getAsJsonArray("Quantity");
            for (int i = 0; i < quantities.size(); i++) {
                units.add("Unit" + (i + 1), quantities.get(i));
            }
            JsonObject detail = new JsonObject();
            detail.add("Nutrition Name", nutrient.getAsJsonObject().get("Name"));
            detail.add("Quantity", one(units));
            nutritionDetails.add(detail);
        }

        JsonObject data = new JsonObject();
        data.add("ProductDetails", productDetails);
        data.add("AllergyDetails", allergyDetails);
        data.add("IngredientLabel", labels);
        data.add("IngredientDetails", itemised);
        data.add("NutritionDetails", nutritionDetails);
        JsonObject reply = CydeZaServer.ok();
        reply.add("Data", data);
        return reply;
    }

    private static JsonObject find(JsonArray entries, String key, Object value) {
        for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> ingredients(JsonObject product) {
        List<JsonObject> ingredients = new ArrayList<>();
        for (JsonElement id : product.getAsJsonArray("IngredientIDs")) {
            ingredients.add(find("Ingredients", "IngredientID", id.getAsInt()));
        }
        return ingredients;
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement each : ids) {
            if (each.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean shares(JsonArray ids, JsonArray others) {
        for (JsonElement id : ids) {
            if (contains(others, id.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray one(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
