package com.cydeza.cydeza.models;

import java.util.ArrayList;

/**
 * Represent class to hold allergen selection values.
 */

public class AllergenSelectionModel extends BaseModelEditFoodProfile {

    public ArrayList<AllergenModel> ConditionSelection;

}
