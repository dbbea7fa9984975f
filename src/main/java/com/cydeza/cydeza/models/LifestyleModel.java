package com.cydeza.cydeza.models;

/**
 * Represent class to hold lifestyle selection values.
 */

public class LifestyleModel extends BaseModelEditFoodProfile {

    public int SelectionStatus;

    public String LifeStyleID;

}
