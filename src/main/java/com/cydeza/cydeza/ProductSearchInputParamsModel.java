/*
 * Holds the parameters of a product search as strings: ID filter lists, matching display text,
 * free-text comments and paging. The constructor starts every filter empty and sets paging to 2500
 * records from offset 0. initWithPopularSearch and initWith then overwrite the filters from a
 * server JSON object. clearIdFilters empties the ID filters and the product name while keeping the
 * display text.
 */
package com.cydeza.cydeza;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchInputParamsModel {
    String displayName;
    String productName;
    /**
     * Display text, filled by initWith from AdditionalComments, describing the ID filters.
     */
    String productNameString;

    String profileNameString;
    /**
     * ID lists are stored as received, with the literal "null" replaced by an empty string.
     */
    String ingredientsIncludeIds;
    String ingredientsIncludeString;
    String ingredientsExcludeIds;
    String ingredientsExcludeString;
    String profilesExcludeIDs;
    String categoryIDs;
    String categorySubGroupIDs;
    String categoryGroupIDs;
    String categoryString;
    String additionalComments;

    /**
     * Paging values are kept as strings, like every other parameter.
     */
    String fetchNumberofRecords ;
    String fetchRecordStart;

    public ProductSearchInputParamsModel()
    {
        this.displayName="";
        this.productName = "";
        this.productNameString = "";
        this.profileNameString = "";

        this.ingredientsIncludeIds = "";
        this.ingredientsIncludeString = "";
        this.ingredientsExcludeIds = "";
        this.ingredientsExcludeString = "";
        this.profilesExcludeIDs ="";


        this. categoryIDs = "";
         this.categorySubGroupIDs = "";
         this.categoryGroupIDs = "";
         this.categoryString = "";
         this.additionalComments = "";

         this.fetchNumberofRecords ="2500";
         this.fetchRecordStart ="0";
    }

    /**
     * Each getString throws if its key is missing; the catch only logs, so fields set before the
     * failing key keep their new values and the rest keep their old ones.
     */
    public void initWithPopularSearch(JSONObject popularSearch){
        try {
            String displayName = popularSearch.getString("DisplayName");
            this.displayName=displayName;
            String productName = popularSearch.getString("ProductName");
            this.productName = productName;
            String categoryGroupIDs = popularSearch.getString("CategoryGroupID");
            this.categoryGroupIDs =categoryGroupIDs;
            String categoryIDs = popularSearch.getString("CategoryID");
            this.categoryIDs = categoryIDs;
            String categorySubGroupIDs = popularSearch.getString("CategorySubGroupID");
            this.categorySubGroupIDs = categorySubGroupIDs;
            String ingredientsIncludeIds = popularSearch.getString("IngredientsInclude");
            this.ingredientsIncludeIds=ingredientsIncludeIds;

            // A JSON null read through getString arrives as the text "null"; these checks turn it
            // into an empty filter.
            if(productName.equalsIgnoreCase("null")){
                this.productName = "";
            }
            if(categoryGroupIDs.equalsIgnoreCase("null")){
                this.categoryGroupIDs = "";
            }
            if(categorySubGroupIDs.equalsIgnoreCase("null")){
                this.categorySubGroupIDs = "";
            }
            if(categoryIDs.equalsIgnoreCase("null")){
                this.categoryIDs = "";
            }
            if(ingredientsIncludeIds.equalsIgnoreCase("null")){
                this.ingredientsIncludeIds = "";
            }
            if(ingredientsExcludeIds.equalsIgnoreCase("null")){
                this.ingredientsExcludeIds = "";
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns this so calls can be chained; display strings, profilesExcludeIDs and paging are
     * left as they were.
     */
    public ProductSearchInputParamsModel clearIdFilters(){
        this.productName = "";
        this.categoryGroupIDs = "";
        this.categoryIDs = "";
        this.categorySubGroupIDs = "";
        this.ingredientsIncludeIds ="";
        this.ingredientsExcludeIds = "";

        return this;
    }
    public void initWith(JSONObject favoriteObject){
        try {
            // ProfilesExclude is stored exactly as received.
            String profilesExcludeIDs = favoriteObject.getString("ProfilesExclude");
            this.profilesExcludeIDs = profilesExcludeIDs;
            String productName = favoriteObject.getString("ProductName");
            this.productName = productName;
            String categoryGroupIDs = favoriteObject.getString("CategoryGroupID");
            this.categoryGroupIDs =categoryGroupIDs;
            String categoryIDs = favoriteObject.getString("CategoryID");
            this.categoryIDs = categoryIDs;
            String categorySubGroupIDs = favoriteObject.getString("CategorySubGroupID");
            this.categorySubGroupIDs = categorySubGroupIDs;
            String ingredientsIncludeIds = favoriteObject.getString("IngredientsInclude");
            this.ingredientsIncludeIds=ingredientsIncludeIds;
            String ingredientsExcludeIds = favoriteObject.getString("IngredientsExclude");
            this.ingredientsExcludeIds = ingredientsExcludeIds;

            if(productName.equalsIgnoreCase("null")){
                this.productName = "";
            }
            if(categoryGroupIDs.equalsIgnoreCase("null")){
                this.categoryGroupIDs = "";
            }
            if(categorySubGroupIDs.equalsIgnoreCase("null")){
                this.categorySubGroupIDs = "";
            }
            if(categoryIDs.equalsIgnoreCase("null")){
                this.categoryIDs = "";
            }
            if(ingredientsIncludeIds.equalsIgnoreCase("null")){
                this.ingredientsIncludeIds = "";
            }
            if(ingredientsExcludeIds.equalsIgnoreCase("null")){
                this.ingredientsExcludeIds = "";
            }
            // Read after the ID filters, so if this key is missing those filters are already
            // updated when the exception is caught.
            this.additionalComments=favoriteObject.getString("AdditionalComments");

            // "|"-separated "label:value" parts: product, include, exclude, profile, category
            String[] items = this.additionalComments.split("[|]");
        List<String> list = new ArrayList<String>(Arrays.asList(items));
            // With fewer than three parts every display string keeps its value. Example:
            // "Product:Milk|Include:Oats|Exclude:Nuts|Profile:Kids|Category:Dairy" sets all five
            // strings.
            if(list.size()>=3){
                // Only the text between the first and second colon is kept; a part with nothing
                // after a colon leaves its field unchanged.
                List<String> productParts= Arrays.asList(list.get(0).split("[:]"));
                if(productParts.size()>=2){
                    this.productNameString = productParts.get(1);
                }

                List<String> includeParts= Arrays.asList(list.get(1).split("[:]"));
                if(includeParts.size()>=2){
                    this.ingredientsIncludeString = includeParts.get(1);
                }
                List<String> excludeParts= Arrays.asList(list.get(2).split("[:]"));
                if(excludeParts.size()>=2){
                    this.ingredientsExcludeString = excludeParts.get(1);
                }
                // The profile part and the category part are optional, read only when the string
                // has four and five parts.
                if(list.size()>3){
                    List<String> profileParts= Arrays.asList(list.get(3).split("[:]"));
                    if(profileParts.size()>=2){
                        this.profileNameString = profileParts.get(1);
                    }
                }
                if(list.size()>4){
                    List<String> categoryParts= Arrays.asList(list.get(4).split("[:]"));
                    if(categoryParts.size()>=2){
                        this.categoryString = categoryParts.get(1);
                    }
                }

            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
