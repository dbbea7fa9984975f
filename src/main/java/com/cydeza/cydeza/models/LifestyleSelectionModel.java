/*
 * Request for lifestyle selections; unlike the inherited lists, LifeStyleSelection starts null.
 */
package com.cydeza.cydeza.models;

import java.util.ArrayList;

public class LifestyleSelectionModel extends BaseModelEditFoodProfile {

    public ArrayList<LifestyleModel> LifeStyleSelection;

}
