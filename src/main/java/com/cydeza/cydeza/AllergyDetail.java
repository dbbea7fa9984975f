/*
 * Plain data holder pairing a profile's ID and name with one ingredient name.
 */
package com.cydeza.cydeza;

public class AllergyDetail {
    public String profileID;
    public String profileName;
    public String ingredientName;
}
