/*
 * Holds one category group's id and name, filled from a JSON object.
 */
package com.cydeza.cydeza;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryModel {
	public long categorygroupID;
	public String categoryGroupName;

	public ProductCategoryModel() {
	}
	
	/**
	 * Missing keys leave 0 or null; a JSONException is printed and the partly filled object is
	 * still returned, which allows new ProductCategoryModel().initWith(obj).
	 */
	public ProductCategoryModel initWith(JSONObject jsonObj) {
		try {
			if(jsonObj.has("categorygroupID"))
				this.categorygroupID = jsonObj.getLong("categorygroupID");
			if(jsonObj.has("CategoryGroupName"))
				this.categoryGroupName = jsonObj.getString("CategoryGroupName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
}
