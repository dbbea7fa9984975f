/*
 * Handles the delete and info buttons of one bound shopping-list row; one instance listens to both
 * buttons and branches on the view id. Delete asks for confirmation, shows a progress dialog and
 * asks the server to delete the item. When the reply has `Status` equal to `STATUS_OK`, it logs an
 * analytics event, removes the row through the adapter and rewrites the item count. Info shows a
 * progress dialog and fetches product details. On success it stores them app-wide, builds a
 * `ProductRow` and opens `ProductSummaryFragment`; on failure it shows an error only for a lost
 * connection. In both branches, the progress dialog is cancelled whenever a reply arrives.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

class ShopListRowOnClickListener implements View.OnClickListener{
	
	MainActivity  activity;
	ShopListRowAdapter shopListRowAdapter;
    TextView tvItemsCount;
	/**
	 * The row and its view are captured when the row is bound, and the server requests use this
	 * row's ids.
	 */
	ShopListRow shopListRow;
	View shopListRowView;

	ShopListRowOnClickListener(MainActivity activity, ShopListRow shopListRow, View shopListRowView, TextView tvItemsCount, ShopListRowAdapter shopListRowAdapter){
		this.shopListRowAdapter = shopListRowAdapter;
		this.activity         = activity;
        this.tvItemsCount     = tvItemsCount;
		this.shopListRow      = shopListRow;
		this.shopListRowView = shopListRowView;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.shopListRowDeleteBtn) {
			// A new confirmation dialog is built on each tap of delete.
			final Dialog dialog = CydeZaApplication.createDialog(this.activity, R.layout.shop_item_delete_modal);
			((Button)dialog.findViewById(R.id.shopListDeleteModalCancelBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    return;
                }
            });

			((Button)dialog.findViewById(R.id.shopListDeleteModalConfirmBtn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					final ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.app_name), activity.getString(R.string.loading));

					PostAPI.getInstance(activity).requestDeleteItemFromShoppingList(
                            shopListRow.shoppingListItemID,
                            new PostAPI.PostResponseHandler() {
                                @Override
                                public void onPostResponse(JSONObject result) {

                                    // A null result only cancels the progress dialog; the row
                                    // stays in the list.
                                    if (result != null) {

                                        // 0 stays as the status when `Status` is absent or not an
                                        // integer, and it then goes through the same `STATUS_OK`
                                        // comparison.
                                        int status = 0;


                                        try {
                                            status = result.getInt("Status");
                                        } catch (Exception e) {

                                        }

                                        if (status == JSONHelper.STATUS_OK) {
                                            ((CydeZaApplication) activity.getApplication()).updateEventOnGA("select_content", "Basket", "Basket", "Product-Delete", (shopListRow.productName + ",#" + shopListRow.productID));
                                            // The row is removed only after the server reports
                                            // success, so a failed delete leaves the list
                                            // unchanged.
                                            shopListRowAdapter.removeItem(shopListRow);
                                            // The count comes from the adapter after removal, for
                                            // example "5 items" becomes "4 items".
                                            tvItemsCount.setText(Integer.toString(shopListRowAdapter.getCount()) + " items");

                                        }

                                        try {
                                            // Any exception from `cancel` is swallowed so it
                                            // cannot interrupt the handler. The same pattern is
                                            // used in every branch below.
                                            progressDialog.cancel();
                                        } catch (Exception e) {

                                        }

                                    } else {
                                        try {
                                            progressDialog.cancel();
                                        } catch (Exception e) {

                                        }
                                    }

                                }
                            }
					);
				}
			});
			dialog.show();
		}else if (v.getId() == R.id.shopListRowInfoBtn) {

            ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString(R.string.app_name), activity.getString(R.string.loading));

            PostAPI.getInstance(activity).requestGetProductDetails(shopListRow.productID, new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject postResponseObj) {
                    if (postResponseObj != null) {
                        JSONResponse getProductDetailsResponse = JSONHelper.getInstance().parseGetProductDetails(postResponseObj
                                , null
                                , null
                                , null
                                , null
                        );

                        // For any non-OK status the progress dialog is cancelled. Only
                        // `STATUS_NO_CONNECTION` shows an error modal; other failures end
                        // silently.
                        if (getProductDetailsResponse.status != JSONHelper.STATUS_OK) {

                            try {
                                progressDialog.cancel();
                            } catch (Exception e) {
                            }

                            if (getProductDetailsResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                                CydeZaApplication.showErrorModal(activity, getProductDetailsResponse.error);
                            }

                            return;
                        }

                        // Reached only with `STATUS_OK`; the cast needs the parser to have
                        // returned its `GetProductDetailsResponse` subtype.
                        JSONHelper.GetProductDetailsResponse gpdResponse = (JSONHelper.GetProductDetailsResponse) getProductDetailsResponse;
                        // Kept app-wide for the summary's sugar line, as the scanner does.
                        CydeZaApplication.productDetails = gpdResponse;

                        ProductRow productRow = new ProductRow();
                        productRow.id = gpdResponse.productID;
                        productRow.imageURL = gpdResponse.productImageURL;
                        productRow.isUserFavorite = gpdResponse.isUserFavorite;
                        productRow.isUserLiked = gpdResponse.isUserLiked;
                        productRow.name = gpdResponse.productName;
                        productRow.totalLikeCount = gpdResponse.totalLikeCount;
                        productRow.sugarPer100g = gpdResponse.sugarPer100g;

                        // The summary fragment gets both the parsed row and the raw response JSON
                        // as text.
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("productRow", productRow);
                        arguments.putString("getProductDetailsResponseObj", postResponseObj.toString());
                        CydeZaApplication.detailsLoaded = false;

                        // The progress dialog is cancelled only after navigation has been
                        // requested.
                        activity.gotoFragment(new ProductSummaryFragment(), arguments, false, true);
                        try {
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }

                    } else {
                        try {
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }

                    }
                }
            });

            return;
		}
	}
	
}
