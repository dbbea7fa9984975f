/*
 * Bare holder for one profile identifier in a public field.
 */
package com.cydeza.cydeza.models;

public class Profile {
    public String ProfileID;
}
