/*
 * Plain holder for a two-level category choice and its display name; selectedLevel starts at 0.
 */
package com.cydeza.cydeza;

public class CategoryModel {
    public String categoryName_lv_1;
    public int categoryId_lv_1;
    public String categoryName_lv_2;
    public int categoryId_lv_2;
    public String nameToDisplay;
    public int selectedLevel;

    public CategoryModel() {
        selectedLevel = 0;
    }
}
