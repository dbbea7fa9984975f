/*
 * Holds only a package-private name string and has no behaviour.
 */
package com.cydeza.cydeza;

public class IngredientDetail {

    String name;

}
