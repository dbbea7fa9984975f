package com.cydeza.cydeza.models;

/**
 * Allergen model class to represent single allergen details.
 */
public class AllergenModel {

    public int SelectionStatus;

    public String CondtionID;

}
