/*
 * Callback invoked when a product row's add-to-list action is clicked.
 */
package com.cydeza.cydeza;

interface OnProductRowAddToListListener {
    void onProductRowAddToListClicked(ProductRow productRow);
}
