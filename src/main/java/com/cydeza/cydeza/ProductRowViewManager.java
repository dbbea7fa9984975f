/*
 * Draws a product row's state into a ProductViewHolder: title, thumbnail, like or sugar figures,
 * icon images, visibilities and the suitability smiley. associateViewAndRow calls updateView,
 * which calls updateViewIcons. The adapter also calls updateViewIcons on its own after a like or
 * favourite succeeds. The static ProductRowAdapter.fromFavourites flag chooses between a
 * like-count layout and a sugar layout for every row.
 */
package com.cydeza.cydeza;

import android.view.View;
import android.widget.ImageView;

import com.cydeza.cydeza.models.ProductViewHolder;

class ProductRowViewManager {


    /**
     * Sets one of two drawable ids depending on the condition.
     */
    private static void updateImageView(ImageView imageView, boolean predicate, int yesImage, int noImage) {
        if (predicate) {
            imageView.setImageResource(yesImage);
        } else {
            imageView.setImageResource(noImage);
        }
    }

    public static void updateViewIcons(ProductViewHolder productViewHolder, ProductRow productRow) {

        int likeCount = productRow.totalLikeCount;

        // A locally flipped like moves the loaded count one step: liked rows lose one and unliked
        // rows gain one. Example: totalLikeCount 5 with isUserLiked true and the flag set shows 4.
        if (productRow.isLikeLocallyFlipped) {
            if (productRow.isUserLiked) {
                likeCount -= 1;
            } else {
                likeCount +=1;
            }
        }

        if(ProductRowAdapter.fromFavourites) {
            // The singular unit is used only for exactly 1; 0 and every other count take the
            // plural.
            productViewHolder.tvNumLikes.setText(likeCount + " " + (likeCount == 1 ? CydeZaApplication.getResString(R.string.num_likes_unit) : CydeZaApplication.getResString(R.string.num_likes_unit_plural)));
        }else{
            // -1 marks missing sugar data and gives a grey badge reading "no data".
            if(productRow.sugarPer100g == -1)
            {
                productViewHolder.viewSugarBackground.setBackgroundResource(R.drawable.bg_sugar_grey);
                productViewHolder.tvNumLikes.setText("no data");
            }else {
                productViewHolder.viewSugarBackground.setBackgroundResource(R.drawable.bg_sugar_pink);
                // Grams per 100 g divided by 4 become teaspoons with one decimal, so 8 gives "2.0
                // tsp sugar"; String.format uses the default locale, so the decimal separator can
                // be a comma.
                String sugarSpoon = String.format("%.1f", (productRow.sugarPer100g / 4));
                productViewHolder.tvNumLikes.setText(sugarSpoon + " tsp sugar");
            }
        }

        //Reset the add button
        productViewHolder.ivAddProduct.setImageResource(R.drawable.add_icon);
        //Sugar icons
        if(ProductRowAdapter.fromFavourites)
        {
            // In favourites the badge behind the like count is hidden, and sugar is shown through
            // ivSugarwise or sugarDetailView instead.
            productViewHolder.viewSugarBackground.setVisibility(View.GONE);
            if(productRow.isSugarWise())
            {
                //show only sugarwise icon
                productViewHolder.ivSugarwise.setVisibility(View.VISIBLE);
                productViewHolder.sugarDetailView.setVisibility(View.GONE);
            }
            else
            {
                productViewHolder.ivSugarwise.setVisibility(View.GONE);
                productViewHolder.sugarDetailView.setVisibility(View.VISIBLE);
                if(productRow.sugarPer100g == -1)
                {
                    productViewHolder.sugarDetailView.setBackgroundResource(R.drawable.bg_sugar_grey);
                    productViewHolder.tvSugarAmountDescription.setText("no data");
                }else {
                    productViewHolder.sugarDetailView.setBackgroundResource(R.drawable.bg_sugar_pink);
                    String sugarSpoon = String.format("%.1f", (productRow.sugarPer100g / 4));
                    productViewHolder.tvSugarAmountDescription.setText(sugarSpoon + " tsp sugar");
                }
            }
        }
        else
        {


            productViewHolder.ivSugarwise.setVisibility(View.GONE);
            productViewHolder.viewSugarBackground.setVisibility(View.VISIBLE);
            if(productRow.isSugarWise())
            {
                // Outside favourites the like button's image is reused as the sugar icon.
                // SugarWise products get that badge and lose the text and background; other
                // products get a spoon.
                productViewHolder.ivProductLike.setImageResource(R.drawable.ic_sugarwise);
               productViewHolder.tvNumLikes.setVisibility(View.GONE);
                // A resource id of 0 removes the background.
                productViewHolder.viewSugarBackground.setBackgroundResource(0);
            }else {
                productViewHolder.ivProductLike.setImageResource(R.drawable.spoon);

                productViewHolder.tvNumLikes.setVisibility(View.VISIBLE);
                productViewHolder.viewSugarBackground.setBackgroundResource(productRow.sugarPer100g == -1 ? R.drawable.bg_sugar_grey : R.drawable.bg_sugar_pink);
            }
        }
        // The favourite icon is drawn last in both layouts.
        updateImageView(productViewHolder.ivFavourite, productRow.getFavoriteStatus(), R.drawable.added_to_favourite, R.drawable.add_to_favourite);
    }

    public static void updateView(ProductViewHolder productViewHolder, ProductRow productRow) {

        productViewHolder.tvProductTitle.setText(productRow.name);
        ProductRowViewManager.updateViewIcons(productViewHolder, productRow);
        // item_not_found is the placeholder shown while the thumbnail loads.
        CydeZaApplication.loadImageWithPicassoWithPlaceHolder(productRow.imageURL, R.drawable.item_not_found, productViewHolder.ivProductThumbnail);
    }

    public static void associateViewAndRow(ProductViewHolder productViewHolder, ProductRow productRow,boolean shouldHideSmiley) {
        ProductRowViewManager.updateView(productViewHolder, productRow);
        if (shouldHideSmiley){
            productViewHolder.ivSmiley.setVisibility(View.GONE);
        }else {
            productViewHolder.ivSmiley.setVisibility(View.VISIBLE);
            // Only the value 1 counts as suitable; any other value shows the unsuitable icon.
            if(productRow.isCompatibleWithAllProfiles == 1) {
                productViewHolder.ivSmiley.setImageResource(R.drawable.suitable_icon);
            }else {
                productViewHolder.ivSmiley.setImageResource(R.drawable.unsuitable_icon);
            }
        }
    }

}
