/*
 * Plain holder of public view references for one product row, so an adapter can look each view up
 * once and reuse it. Nothing in the class assigns these fields.
 */
package com.cydeza.cydeza.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a product item.
 */
public class ProductViewHolder {
    public TextView tvProductTitle;
    public TextView tvNumLikes;
    public ImageView ivProductLike;
    public ImageView ivProductNote;
    public ImageView ivProductThumbnail;
    public ImageView ivAddProduct;
    public ImageView ivSmiley;
    public ImageView ivSugarwise;
    public ImageView ivFavourite;
    public TextView tvSugarAmountDescription;
    public View viewSugarBackground;
    public View sugarDetailView;
}
