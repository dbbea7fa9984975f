/*
 * Holds one shopping-list item; it shows as crossed out when `isCrossedOut` differs from
 * `isCrossedOutLocallyFlipped`, and keeps its own swipe detector.
 */
package com.cydeza.cydeza;

class ShopListRow {
    public int productID;
    public int shoppingListItemID;
    public int isCompatibleWithAllProfiles;
    public String productName;
    public String imageURL;
    public boolean isCrossedOut;
    public boolean isCrossedOutLocallyFlipped;
    public SwipeDetector swipeDetector;

    public boolean isSugarWise;
    public float sugarPer100gram;
}
