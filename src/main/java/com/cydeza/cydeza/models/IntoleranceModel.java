package com.cydeza.cydeza.models;

/**
 *
 * Represent class to hold intolerance model selection values.
 */
public class IntoleranceModel {

    public int SelectionStatus;

    public String IntoleranceID;

}
