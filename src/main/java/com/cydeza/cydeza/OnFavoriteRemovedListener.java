/*
 * Callbacks for reporting a removed favourite row and asking to confirm deleting one.
 */
package com.cydeza.cydeza;

import com.cydeza.cydeza.models.ProductViewHolder;

public interface OnFavoriteRemovedListener {
    void removed(ProductRow productRow);

    void showFavoriteDeleteConfirmationPopup(ProductRow productRow, ProductViewHolder viewHolder);
}
