/*
 * Ingredient id and name, parsed from JSON that may use any of several key spellings.
 */
package com.cydeza.cydeza;

import org.json.JSONException;
import org.json.JSONObject;

public class FODMAPLowIngredientModel {
	public String ingredientName;
	public long ingredientID;
	
	public FODMAPLowIngredientModel() {
		
	}
	/**
	 * Takes the first key present from each list of spellings. Missing keys leave the fields at 0
	 * and null, and a JSONException is logged while the partly filled object is still returned.
	 */
	public FODMAPLowIngredientModel initWith(JSONObject obj){
		try {
			if(obj.has("IngredientID")){
				ingredientID = obj.getLong("IngredientID");
			}else if(obj.has("IngredientsID")){
				ingredientID = obj.getLong("IngredientsID");
			}
			if(obj.has("IngredientName")){
				ingredientName = obj.getString("IngredientName");
			}else if(obj.has("IngredientsName")){
				ingredientName = obj.getString("IngredientsName");
			}else if(obj.has("Name")){
				ingredientName = obj.getString("Name");
			}
		} catch (JSONException e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
		}
		return this;
	}
}
