/*
 * Binds each product in a list to a row view that shows its title, thumbnail, a sugar or like
 * figure, and action icons. It also wires the row's like, favourite and add-to-list buttons.
 * getView reuses a view holder stored as the row's tag, attaches fresh click listeners for the
 * current row, then hands all drawing to ProductRowViewManager. Like and favourite taps post to
 * PostAPI behind a progress dialog; on an OK status they change the ProductRow's flags and redraw
 * its icons. Add-to-list taps either go to the supplied listener, or fetch the user's shopping
 * lists, let the user pick one, add the product to it and open that list.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.extras.AppRater;
import com.cydeza.cydeza.models.ProductViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ProductRowAdapter extends BaseAdapter {

	private LayoutInflater inflater=null;
    /**
     * Null when the three-argument constructor is used; the favourite button then adds the product
     * to favourites instead of offering removal.
     */
    private  OnFavoriteRemovedListener onFavoriteRemovedListener;
    /**
     * May be null; add-to-list taps then run the built-in shopping-list picker below.
     */
    private final OnProductRowAddToListListener productRowAddToListListener;
    private final List<ProductRow> productRows;
    /**
     * Kept as an Activity because progress dialogs need a window context, and the add-to-list path
     * casts it to MainActivity, so on that path it must be one.
     */
    private final Activity context;
    /**
     * False by default, so the suitability smiley shows unless setHideSmiley(true) is called; it
     * is read on each bind, so a change only shows when rows are next bound.
     */
    private boolean shouldHideSmiley;

    //when set, rows show the like count instead of the sugar amount
    static boolean fromFavourites=false;

    //This constructor can be used for all cases other than deleting favorites
    ProductRowAdapter(Activity context,List<ProductRow> productRows, OnProductRowAddToListListener productRowAddToListListener) {
        // The list is held by reference and read on every adapter call, so later changes to it
        // show once the list view redraws.
        this.productRowAddToListListener = productRowAddToListListener;
        this.productRows = productRows;
        this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //This constructor is to be used if deleting favourite is required
    ProductRowAdapter(Activity context, List<ProductRow> productRows, OnProductRowAddToListListener productRowAddToListListener, OnFavoriteRemovedListener onFavoriteRemovedListener) {
        this.productRowAddToListListener = productRowAddToListListener;
        this.productRows = productRows;
        this.context = context;
        this.onFavoriteRemovedListener = onFavoriteRemovedListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    void setHideSmiley(boolean shouldHideSmiley){
        this.shouldHideSmiley  = shouldHideSmiley;
    }
    
	@Override
	public int getCount() {
        return productRows.size();
	}

    @Override
	public Object getItem(int position) {
        return productRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // The row and the holder are captured as finals by the listeners below, so each tap acts
        // on the product bound at this moment.
        final ProductRow productRow = productRows.get(position);
		final ProductViewHolder productViewHolder;
		
		// A null convertView means there is no recycled row: inflate one, look up each child once
		// and store the holder as its tag. Recycled views get that holder back from getTag and
		// skip the findViewById calls.
		if(convertView == null) {
            productViewHolder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.product_row, parent, false);
            productViewHolder.ivProductLike = (ImageView) convertView.findViewById(R.id.productRowLikeBtn);
            productViewHolder.ivFavourite= (ImageView) convertView.findViewById(R.id.productRowFaveBtn);
            productViewHolder.ivAddProduct=(ImageView)convertView.findViewById(R.id.productRowAddListBtn);
            productViewHolder.ivSmiley = (ImageView) convertView.findViewById(R.id.iv_smiley);

            productViewHolder.tvNumLikes = (TextView) convertView.findViewById(R.id.productRowNumLikesText);
            productViewHolder.ivProductThumbnail = (ImageView) convertView.findViewById(R.id.productRowThumbnail);
            productViewHolder.tvProductTitle = (TextView) convertView.findViewById(R.id.productRowTitle);
            //Sugar
            productViewHolder.tvSugarAmountDescription = (TextView) convertView.findViewById(R.id.tvSugarDescription);
            productViewHolder.ivSugarwise = (ImageView) convertView.findViewById(R.id.ivSugarwiseIcon);
            productViewHolder.ivProductNote=(ImageView) convertView.findViewById(R.id.iv_product_note);
            productViewHolder.sugarDetailView = convertView.findViewById(R.id.llSugarDescription);
            productViewHolder.viewSugarBackground =  convertView.findViewById(R.id.sugar_back);
            convertView.setTag(productViewHolder);
		} else {
            productViewHolder = (ProductViewHolder) convertView.getTag();
		}

		// Listeners are replaced on every bind; otherwise a recycled view would keep handlers
		// pointing at the product it showed before.
		productViewHolder.ivProductLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.loading));
                // Sends the opposite of the like state currently shown, which includes the local
                // flip of earlier taps that the server accepted.
                PostAPI.getInstance(context).requestSetProductLike(productRow.id, !productRow.getLikeStatus(), new PostAPI.PostResponseHandler() {

                    @Override
                    public void onPostResponse(JSONObject result) {

                        try {
                            // Any exception from cancelling is swallowed so the row update below
                            // still runs.
                            progressDialog.cancel();
                        } catch (Exception ignored) {
                        }

                        // optInt yields 0 when Status is absent or not a number; a null result or
                        // any status other than STATUS_OK leaves the row and its icons unchanged.
                        if (result != null && result.optInt("Status") == JSONHelper.STATUS_OK) {
                                // Toggling the flip flag instead of isUserLiked keeps the loaded
                                // state; ProductRowViewManager derives the shown count from both.
                                // Example: totalLikeCount 10 and isUserLiked false; one accepted
                                // tap sets the flag and the row shows 11, and a second accepted
                                // tap clears it and shows 10 again.
                                productRow.isLikeLocallyFlipped = !productRow.isLikeLocallyFlipped;
                                //GA Code for like/unlike
                                if(!productRow.isUserLiked){
                                    new CydeZaApplication().updateEventOnGA("select_content", "Product", "Product","Like", productRow.name+",#"+productRow.id);

                                }
                            // Evaluated after the flip, so the rater is counted against the new
                            // like state.
                            if(productRow.getLikeStatus()) {
                                AppRater appRater = new AppRater(context);
                                appRater.incrementProductLikesCount();
                            }
                                ProductRowViewManager.updateViewIcons(productViewHolder, productRow);

                        }

                    }
                });
            }
		});
		
		productViewHolder.ivFavourite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // With a removal listener the button always leads to the delete confirmation,
                // whatever isUserFavorite holds; the popup receives this row and its holder.
                if(onFavoriteRemovedListener!=null){
                    onFavoriteRemovedListener.showFavoriteDeleteConfirmationPopup(productRow,productViewHolder);
                }else if (productRow.isUserFavorite) {
                    CydeZaApplication.showMessageModal(context, "", "Already in favourite list",null, R.drawable.tick_round);
                }else {


                    // Only a row that is not yet a favourite reaches this request, and it always
                    // asks to set the favourite, never to clear it.
                    final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.loading));
                    PostAPI.getInstance(context).requestSetProductFavorite(productRow.id, true, new PostAPI.PostResponseHandler() {

                        @Override
                        public void onPostResponse(JSONObject result) {
                            try {
                                progressDialog.cancel();
                            } catch (Exception ignored) {
                            }

                            if (result != null) {
                                // status stays 0 when Status is missing or unreadable.
                                int status = 0;
                                try {
                                    status = result.getInt("Status");
                                } catch(Exception ignored) {}
                                if (status == JSONHelper.STATUS_OK) {
                                    // Set before updateViewIcons so the favourite icon switches to
                                    // its added image.
                                    productRow.isUserFavorite = true;
                                    CydeZaApplication.showMessageModal(context, "", "Added to favourites",null, R.drawable.tick_round);

                                    AppRater appRater = new AppRater(context);
                                    appRater.incrementFavItemsCount();

                                    ProductRowViewManager.updateViewIcons(productViewHolder, productRow);
                                    //GA Code for favourite
                                    if(productRow.isUserFavorite){
                                        new CydeZaApplication().updateEventOnGA("select_content", "Product", "Product","Favourite", productRow.name+",#"+productRow.id);

                                    }
                                }
                            }
                         }
                    });
                }
            }});

        productViewHolder.ivAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon changes before the listener or the request runs, and it stays until the
                // next bind, where updateViewIcons resets it to add_icon, even if adding fails.
                productViewHolder.ivAddProduct.setImageResource(R.drawable.added_icon);
                new CydeZaApplication().updateEventOnGA("select_content", "Product", "Product","Search-Add", productRow.name+",#"+productRow.id);

                // With a listener the caller decides where the product goes, and no request is
                // made here.
                if (productRowAddToListListener != null) {

                    productRowAddToListListener.onProductRowAddToListClicked(productRow);
                } else {


                    final ProgressDialog progressDialog = ProgressDialog.show(context, CydeZaApplication.getResString(R.string.app_name), CydeZaApplication.getResString(R.string.loading));
                    // Lists are fetched on every tap; parseGetShoppingLists fills shopRows and
                    // returns the status checked below.
                    PostAPI.getInstance(context).requestGetShoppingLists(new PostAPI.PostResponseHandler() {

                        @Override
                        public void onPostResponse(JSONObject result) {
                            try {
                            progressDialog.cancel();
                        } catch (Exception ignored) {
                        }

                        final ArrayList<ShopRow> shopRows = new ArrayList<ShopRow>();
                        JSONResponse jsonResponse = JSONHelper.getInstance().parseGetShoppingLists(result, shopRows);
                        if (jsonResponse.status == JSONHelper.STATUS_OK) {
                            // The picker is built only when the lists load; otherwise the parse
                            // error is shown.
                            final Dialog listSelectModal = CydeZaApplication.createDialog(context, R.layout.shop_list_select_modal);

                            ListView listView = (ListView) listSelectModal.findViewById(R.id.shopListSelectModalList);

                            ImageView closeBtn = (ImageView) listSelectModal.findViewById(R.id.closeBtn);
                            closeBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    listSelectModal.dismiss();
                                }
                            });

                            // The adapter shows shopRows directly, so a tapped position indexes
                            // straight into shopRows.
                            final HighlightArrayAdapter highlightArrayAdapter = new HighlightArrayAdapter(context, shopRows, R.layout.shop_list_select_modal_list_item
                                    , R.id.shopListSelectModalItemText);
                            listView.setAdapter(highlightArrayAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    // INVALID_POSITION is skipped, but the modal is still
                                    // dismissed below.
                                    if (position != AdapterView.INVALID_POSITION) {
                                        final ShopRow shopRow = shopRows.get(position);
                                        final ProgressDialog progressDialog = ProgressDialog.show(context, CydeZaApplication.getResString(R.string.app_name), CydeZaApplication.getResString(R.string.loading));
                                        PostAPI.getInstance(context).requestAddItemToShoppingList(shopRow.id, productRow.id, new PostAPI.PostResponseHandler() {

                                            @Override
                                            public void onPostResponse(JSONObject result) {
                                                try {
                                                    progressDialog.cancel();
                                                } catch (Exception ignored) {
                                                }

                                                if (result != null) {
                                                    JSONResponse jsonResponse = JSONHelper.getInstance().parseErrorResponse(result);
                                                    // Only a no-connection status shows an error; every
                                                    // other status, failures included, opens the chosen
                                                    // list's detail screen.
                                                    if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                                                        CydeZaApplication.showErrorModal(context, jsonResponse.error);
                                                    } else {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("shopListID", shopRow.id);
                                                        bundle.putString("shopListName", shopRow.name);
                                                        new CydeZaApplication().updateEventOnGA("select_content", "Basket", "Basket","Basket-Add", productRow.name+",#"+productRow.id);
                                                        // showModalType is set only for STATUS_OK and
                                                        // STATUS_FAIL; any other status opens the list
                                                        // without that entry.
                                                        if ( jsonResponse.status == JSONHelper.STATUS_OK) {
                                                            bundle.putInt("showModalType", ShoppingListDetailFragment.SHOW_MODAL_ADD_ITEM_SUCCESSFUL);
                                                        } else if (jsonResponse.status == JSONHelper.STATUS_FAIL) {
                                                            bundle.putInt("showModalType", ShoppingListDetailFragment.SHOW_MODAL_ADD_ITEM_UNSUCCESSFUL);
                                                        }
                                                        ((MainActivity) context).gotoFragment(new ShoppingListDetailFragment(), bundle, false, true);
                                                    }
                                                }
                                            }
                                        });

                                    }
                                    // Dismissed right after the tap; the add request keeps
                                    // running, and its callback navigates once it answers.
                                    listSelectModal.dismiss();
                                }
                            });
                            listSelectModal.show();

                        } else {
                            CydeZaApplication.showErrorModal(context, jsonResponse.error);
                        }
                        }

                    });

                }

            }
        });

        // Drawing comes last, so the recycled row's title, icons, thumbnail and smiley reflect
        // this product.
        ProductRowViewManager.associateViewAndRow(productViewHolder, productRow,shouldHideSmiley);
		
		return convertView;
	}
}
