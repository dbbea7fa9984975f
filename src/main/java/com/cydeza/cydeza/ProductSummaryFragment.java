/*
 * Shows one product's summary screen and routes taps to detail screens, like and favourite
 * requests, a shopping-list picker, the share sheet and several popups. When
 * CydeZaApplication.detailsLoaded is false, onActivityCreated swaps in fresh static detail lists,
 * and parseJSONObj fills them from three sources: account profiles, the product's expert notes,
 * and product details. The product details come from a JSON string passed in the arguments, or are
 * requested from the server when none was passed. Each source sets its own flag, and whichever
 * finishes last calls updateScrollView, which marks the details loaded and adds one suitability
 * tile per profile. When the flag is already true, the cached lists are drawn at once, so later
 * summary screens reuse them until the back button or the loading overlay's button clears the
 * flag.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydeza.cydeza.extras.AppRater;
import com.cydeza.cydeza.models.ProfileRow;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Summary screen for one product: name, image, sugar, likes, per-profile suitability tiles, and
 * actions for ingredients, nutrition, expert notes, shopping lists, favourites and sharing. Loaded
 * details live in static lists on CydeZaApplication, and detailsLoaded marks them as
 * complete.
 */
public class ProductSummaryFragment extends BaseMiddleFragment implements View.OnClickListener {

    /**
     * Host activity, cached in onActivityCreated; handlers cast it to MainActivity, or reach
     * CydeZaApplication through getApplication.
     */
    private Activity activity;
    /**
     * Set when the product details parse with STATUS_OK; with the next two flags it lets whichever
     * loader finishes last call updateScrollView.
     */
    private boolean isGetProductDetailsParsed;
    /**
     * Set when the account details, which fill the profile list, parse with STATUS_OK.
     */
    private boolean isGetAccountDetailsParsed;
    /**
     * Set when the product's expert notes parse with STATUS_OK.
     */
    private boolean isGetNotesDetailsParsed;
    private ImageView productImage;
    /**
     * Product from the "productRow" argument; the like, favourite and details handlers change its
     * like and favourite fields in place.
     */
    private ProductRow productRow;
    /**
     * Activity inflater, used by updateScrollView to build the profile tiles.
     */
    LayoutInflater inflater;
    /**
     * Static, so it outlives this instance; when true, leaving through the back button or the
     * loading overlay opens ScanFragment instead of going back, and the flag is reset to false
     * first.
     */
    public static boolean fromScan;
    private ImageView proLike;
    private TextView tvSugarAmount, tvSugarTextFixed;
    private ImageView ivSugarWise;
    private TextView proLikeTxt;
    AllergyPopup allergyPopup;
    /**
     * Optional product details response passed as a JSON string argument; when present,
     * parseJSONObj parses it directly instead of requesting product details.
     */
    private JSONObject getProductDetailsResponseObj;

    /**
     * Request code passed to requestPermissions for sharing and matched in
     * onRequestPermissionsResult.
     */
    private final static int REQ_CODE_STORAGE_PERMISSIONS = 104;

    /**
     * Teaspoon sugar row; setSugarwiseViewsVisibility shows either this row or ivSugarWise, never
     * both.
     */
    private View spoonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates here; all wiring happens in onActivityCreated, where getView() returns
        // this layout.
        return inflater.inflate(R.layout.product_summary_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        View rootView = getView();

        inflater = getActivity().getLayoutInflater();
        activity = getActivity();
        Bundle args = getArguments();
        // The arguments must hold "productRow", because the analytics call below and nearly every
        // handler dereference it.
        productRow = args.getParcelable("productRow");
        CydeZaApplication application = (CydeZaApplication)activity.getApplication();
        // Log the Product details event
        application.updateEventOnGA("select_content", "Product", "Product",
                "Search-\u00adReview", productRow.name + ",#" + productRow.id);

        // A string that fails to parse is logged and leaves the field null, so parseJSONObj then
        // requests the details instead.
        String jsonResponseStr = args.getString("getProductDetailsResponseObj");
        if (jsonResponseStr != null) {
            try {
                getProductDetailsResponseObj = new JSONObject(jsonResponseStr);
            } catch (Exception e) {
                (new AppUtils()).logCydeZaException(getClass().getSimpleName(), e);
            }
        }

        proLike = rootView.findViewById(R.id.prolike);
        proLike.setOnClickListener(this);
        TextView productName=rootView.findViewById(R.id.pro_desc_txt);
        productName.setText(productRow.name);
        proLikeTxt = rootView.findViewById(R.id.pro_like_txt);
        proLikeTxt.setOnClickListener(this);
        // The row's like state and count, shown until a details request below refreshes them.
        if (productRow.getLikeStatus()) {
            proLike.setImageResource(R.drawable.pro_like_red);
        }
        // The singular unit is used only for a count of exactly 1, so 0 and 2 both take the plural
        // unit.
        proLikeTxt.setText(productRow.totalLikeCount + " " + (productRow.totalLikeCount == 1 ? CydeZaApplication.getResString(R.string.num_likes_unit) : CydeZaApplication.getResString(R.string.num_likes_unit_plural)));
        View ingClose = rootView.findViewById(R.id.ingredientsclose);
        ingClose.setOnClickListener(this);
        tvSugarAmount = rootView.findViewById(R.id.sugar_txt);
        tvSugarTextFixed = rootView.findViewById(R.id.sugartext);

        // Nutrition close icon
        View nutrientsClose = rootView.findViewById(R.id.nutritionclose);
        nutrientsClose.setOnClickListener(this);

        spoonLayout = rootView.findViewById(R.id.spoonLayout);
        ivSugarWise = rootView.findViewById(R.id.product_summary_fragment_is_sugar);

        ImageView backbtn = rootView.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);

        View expertClose = rootView.findViewById(R.id.expertclose);
        expertClose.setOnClickListener(this);

        productImage = rootView.findViewById(R.id.proimage);
        // Placeholder stays until Picasso loads productRow.imageURL into the same view.
        productImage.setImageResource(R.drawable.item_not_found);

        CydeZaApplication.loadImageWithPicasso(productRow.imageURL, productImage);

        View summaryShop = rootView.findViewById(R.id.summaryshop);
        summaryShop.setOnClickListener(this);

        View summaryFav = rootView.findViewById(R.id.summaryfav);
        summaryFav.setOnClickListener(this);

        View summaryShare = rootView.findViewById(R.id.summaryshare);
        summaryShare.setOnClickListener(this);

        View summaryAsk = rootView.findViewById(R.id.summaryask);
        summaryAsk.setOnClickListener(this);

        View qnBtn = rootView.findViewById(R.id.qnbtn);
        qnBtn.setOnClickListener(this);

        View iBtn = rootView.findViewById(R.id.ibtn);
        iBtn.setOnClickListener(this);

        // productDetails is static, so it may already hold a response parsed earlier; in that case
        // the sugar views are filled before any new load finishes.
        if (CydeZaApplication.productDetails != null) {
            setSugarwiseViewsVisibility();
            // A sugarPer100g of -1 means no data, and the fixed sugar label is then hidden;
            // otherwise the value is divided by 4 and printed to one decimal, e.g. 12 gives "3.0
            // teaspoons".
            if (CydeZaApplication.productDetails.sugarPer100g == -1) {
                tvSugarAmount.setText("no data");
                tvSugarTextFixed.setVisibility(View.GONE);
            } else {
                String sugarAmtTeaspoon = String.format("%.1f", (CydeZaApplication.productDetails.sugarPer100g / 4));
                tvSugarAmount.setText(sugarAmtTeaspoon + " teaspoons");
            }
        }

        // If the product details have already been loaded only populate the already loaded data into the views
        // Otherwise parse the getProductDetails server response to retrieve the required data
        if (!CydeZaApplication.detailsLoaded) {
            // New lists replace the old ones rather than clearing them, and the parsers below add
            // into these new lists.
            CydeZaApplication.nutritionDetailList = new ArrayList<>();
            CydeZaApplication.ingredientLabelList = new ArrayList<>();
            CydeZaApplication.ingredientDetailList = new ArrayList<>();
            CydeZaApplication.allergyDetailList = new ArrayList<>();
            CydeZaApplication.notesDetailList= new ArrayList<>();
            CydeZaApplication.profileRows  = new ArrayList<>();
            // Reset together so updateScrollView waits for all three sources of this load.
            isGetProductDetailsParsed = false;
            isGetAccountDetailsParsed = false;
            isGetNotesDetailsParsed = false;
            parseJSONObj(rootView);
        }
        else {
            // The cached lists are drawn without any request, so the loading overlay never appears
            // on this path.
            updateScrollView(rootView);
        }
    }

    /**
     * Assumes permission to write to external storage has been granted
     */
    private void shareProduct() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, productRow.name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check this product on CydeZa: "+productRow.name);

        String savedImageURL = null;
        // The drawable is cast to BitmapDrawable and written to the MediaStore with an empty
        // title, which is why storage permission is needed; insertImage returns the new content
        // URL as a string, or null if the insert fails.
        if (productImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable)productImage.getDrawable()).getBitmap();
            savedImageURL = MediaStore.Images.Media.insertImage(
                    activity.getContentResolver(),
                    bitmap,
                    "",
                    null
            );
        }
        // The chooser opens only when the image was saved, so with no drawable or a failed insert
        // nothing is shared, not even the text.
        if (savedImageURL != null) {
            Uri savedImageURI = Uri.parse(savedImageURL);
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedImageURI);
            // Lets the receiving app read the attached image URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result is granted: [0, 0] sums to 0, while [0, -1] sums to -1.
        int permissionTotalValue = 0;
        for (int i= 0; i<grantResults.length; ++i) {
            permissionTotalValue += grantResults[i];
        }
        // The length check matters because an empty result array, as on a cancelled request, would
        // also sum to 0.
        if (requestCode == REQ_CODE_STORAGE_PERMISSIONS && grantResults.length > 0 && permissionTotalValue == PackageManager.PERMISSION_GRANTED) {
            shareProduct();
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch assumes the host activity is a MainActivity.
        MainActivity mainActivity = (MainActivity) activity;
        switch (view.getId()) {
            // Clearing detailsLoaded makes the next summary screen reload its details instead of
            // drawing these cached lists.
            case R.id.backbtn:
                mainActivity.removeFragment(this);
                CydeZaApplication.detailsLoaded = false;
                // fromScan is consumed here, so only one exit returns to ScanFragment.
                if (fromScan) {
                    fromScan = false;
                    mainActivity.gotoFragment(new ScanFragment(), null, true, false);
                } else {
                    mainActivity.goBack();
                }
                break;

            case R.id.expertclose:
            {
                // The notes screen shows the last note, so a product without notes has none to open.
                if (CydeZaApplication.notesDetailList.isEmpty()) {
                    break;
                }
                mainActivity.removeFragment(this);
                Bundle bundle = new Bundle();
                bundle.putParcelable("productRow", productRow);
                mainActivity.gotoFragmentSummaryScreen(new ProductExpertNotesFragment(), bundle, true, false);
                break;
            }

            case R.id.ibtn:
                // The information popup closes from either its back image or the smiley view;
                // neither does anything else.
                final Dialog idialog = CydeZaApplication.createDialog(mainActivity, R.layout.important_info_popup);

                idialog.findViewById(R.id.importantInformationBackImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idialog.dismiss();
                    }
                });
                idialog.findViewById(R.id.smily2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idialog.dismiss();
                    }
                });
                idialog.show();
                break;
            case R.id.ingredientsclose:
            {
                // detailsLoaded stays true on this path, so a summary screen built afterwards
                // draws the cached lists without reloading.
                mainActivity.removeFragment(this);
                Bundle bundle = new Bundle();
                bundle.putParcelable("productRow", productRow);
                bundle.putString("name", productRow.name);
                mainActivity.gotoFragmentSummaryScreen(new ProductIngredientsFragment(), bundle, true, false);
                break;
            }
            case R.id.nutritionclose:     // Nutrition close icon
            {
                mainActivity.removeFragment(this);
                Bundle bundle = new Bundle();
                bundle.putParcelable("productRow", productRow);
                mainActivity.gotoFragmentSummaryScreen(new ProductNutritionFragment(), bundle, true, false);
                break;
            }
            // Tapping the heart or the count text both toggle the like.
            case R.id.pro_like_txt:
            case R.id.prolike:
            {
                likeAndDislikeProduct();

                break;
            }
            case R.id.product_allergy:
            {
                // The tag is the profile's index in profileRows, stored as a string by
                // updateScrollView on unsuitable tiles only, so it holds as long as profileRows is
                // not replaced between drawing and tapping.
                int profileIndex = Integer.parseInt(view.getTag().toString());
                ProfileRow row = CydeZaApplication.profileRows.get(profileIndex);
                // AllergyPopup reads static fields, so they are set before it is built; allergies
                // are matched by the same "first last" name key that isAllergic uses.
                AllergyPopup.allergies = getAllergyDetails(row.firstName + " " + row.lastName);
                AllergyPopup.productName = productRow.name;
                AllergyPopup.mainActivity = (MainActivity) activity;
                allergyPopup = new AllergyPopup(mainActivity);
                allergyPopup.show();
                break;
            }
            case R.id.qnbtn:
            {
                final Dialog dialog = CydeZaApplication.createDialog(mainActivity, R.layout.product_detail_information_modal);
                dialog.findViewById(R.id.informationModalCloseBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.summaryask:
            {
                // AskPopup receives the product name through a static field set just before it is
                // shown.
                AskPopup.productName = productRow.name;
                (new AskPopup(mainActivity)).show();
                break;
            }
            case R.id.summaryfav: {
                // An already-favourited product gets a notice and no request.
                if (productRow.isUserFavorite) {
                    (new AddedToPopup(mainActivity, "Already in favourite list")).show();
                    break;
                }
                final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading));
                PostAPI.getInstance(activity).requestSetProductFavorite(productRow.id, true, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject responseObj) {
                        try{
                            progressDialog.cancel();
                        } catch (Exception e) { }
                        // A null response only closes the progress dialog.
                        if (responseObj != null) {
                            // status starts at 0 and errorString at "", so missing fields keep
                            // these defaults; Status is read before ErrorMessage, so a response
                            // lacking only ErrorMessage still keeps its status.
                            int status = 0;
                            String errorString = "";
                            try {
                                status = responseObj.getInt("Status");
                                errorString = responseObj.getString("ErrorMessage");
                            } catch (Exception ignored) { }
                            if (status == JSONHelper.STATUS_OK) {
                                // The row is marked favourite only after the server accepts, so
                                // after a failure the button sends the request again.
                                productRow.isUserFavorite = true;

                                // Increment the count of the number of favorited products by the user
                                // Used to ask user to rate the app
                                AppRater appRater = new AppRater(getContext());
                                appRater.incrementFavItemsCount();

                                (new AddedToPopup(mainActivity, "Added to Favourites")).show();
                                CydeZaApplication application = (CydeZaApplication)activity.getApplication();
                                // Log the Fav event
                                application.updateEventOnGA("select_content", "Product", "Product",
                                        "Favorite", productRow.name + ",#" + productRow.id);
                            } else {
                                // The toast is skipped when the fragment has lost its view or
                                // context by the time the response arrives.
                                if (getView() != null && getContext() != null) {
                                    Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                break;
            }
            case R.id.summaryshare:
            {
                String[] permissionsToConfirm = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // With storage permission already held the share runs at once; otherwise
                // onRequestPermissionsResult calls shareProduct once every requested permission is
                // granted.
                if (AppUtils.hasRequiredPermissions(getContext(), permissionsToConfirm)) {
                    shareProduct();
                }
                else {
                    requestPermissions(permissionsToConfirm, REQ_CODE_STORAGE_PERMISSIONS);
                }
                break;
            }
            case R.id.summaryshop: {
                // No break follows, so control falls into default, which only breaks.
                showShoppingList();
            }
            default:
                break;
        }
    }

    /**
     * Sends the toggled like state and, on success, updates the icon and count according to the
     * direction of the change; on failure it undoes the toggle.
     */
    private void likeAndDislikeProduct() {
        // The flip is toggled before the request and toggled back when the request fails. The shown
        // like state is therefore isUserLiked XOR isLikeLocallyFlipped: isUserLiked keeps the
        // loaded value, and the flip records an odd number of accepted taps since then.
        productRow.isLikeLocallyFlipped ^= true;
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading));
        // getLikeStatus is read after the flip, so the request carries the state the user just
        // asked for.
        PostAPI.getInstance(activity).requestSetProductLike(productRow.id, productRow.getLikeStatus(), new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject responseObj) {
                try {
                    progressDialog.cancel();
                } catch (Exception e) { }
                if (responseObj != null) {
                    int status = 0;
                    try {
                        status = responseObj.getInt("Status");
                    } catch (Exception ignored) { }
                    if (status == JSONHelper.STATUS_OK) {
                        // Worked example: the product loaded as liked with 5 likes. The first tap
                        // flips to true and sends unliked; on success the branch below sees
                        // isUserLiked true, shows the plain icon and drops the count to 4. A
                        // second tap flips back to false and sends liked; on success the outer
                        // else branch sees isUserLiked true and restores the red icon and 5.
                        if (productRow.isLikeLocallyFlipped) {
                            if (productRow.isUserLiked) {   // Was unliked
                                proLike.setImageResource(R.drawable.pro_like);
                                productRow.totalLikeCount--;
                            }
                            else {  // Was liked
                                // The analytics event and the AppRater count fire only on a change
                                // to liked, never on an unlike.
                                CydeZaApplication application = (CydeZaApplication)activity.getApplication();
                                // Log the Liked product event
                                application.updateEventOnGA("select_content", "Product", "Product",
                                "Like", productRow.name + ",#" + productRow.id);

                                // Increment the count of userLikedProductsCount field
                                // Used to ask for app rating
                                AppRater appRater = new AppRater(getContext());
                                appRater.incrementProductLikesCount();

                                proLike.setImageResource(R.drawable.pro_like_red);
                                productRow.totalLikeCount++;
                            }
                        }
                        else {
                            // With the flip off, the shown state equals the loaded isUserLiked:
                            // true means this tap re-liked, false means it removed a like made
                            // earlier on this screen.
                            if (productRow.isUserLiked) {
                                CydeZaApplication application = (CydeZaApplication)activity.getApplication();
                                // Log the Liked product event
                                application.updateEventOnGA("select_content", "Product", "Product",
                                "Like", productRow.name + ",#" + productRow.id);

                                // Increment the count of userLikedProductsCount field
                                // Used to ask for app rating
                                AppRater appRater = new AppRater(getContext());
                                appRater.incrementProductLikesCount();

                                proLike.setImageResource(R.drawable.pro_like_red);
                                productRow.totalLikeCount++;
                            }
                            else {
                                proLike.setImageResource(R.drawable.pro_like);
                                productRow.totalLikeCount--;
                            }
                        }
                        // Same singular or plural rule as in onActivityCreated.
                        proLikeTxt.setText(productRow.totalLikeCount + " " + (productRow.totalLikeCount == 1 ? CydeZaApplication.getResString(R.string.num_likes_unit) : CydeZaApplication.getResString(R.string.num_likes_unit_plural)));
                    } else {
                        // A refused request restores the flip, so the state sent next time matches
                        // what the user still sees; icon and count were never changed.
                        productRow.isLikeLocallyFlipped ^= true;
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's shopping lists, shows them in a picker, adds this product to the chosen
     * list, then opens that list's screen.
     */
    private void showShoppingList() {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, CydeZaApplication.getResString(R.string.app_name), CydeZaApplication.getResString(R.string.loading));
        PostAPI.getInstance(activity).requestGetShoppingLists(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject responseObj) {
                try{
                    progressDialog.cancel();
                } catch (Exception e) { }
                final ArrayList<ShopRow> shopRows = new ArrayList<>();
                JSONResponse jsonResponse = JSONHelper.getInstance().parseGetShoppingLists(responseObj, shopRows);
                // Only a missing connection shows an error modal; other failures just return after
                // the progress dialog closes.
                if (jsonResponse.status != JSONHelper.STATUS_OK) {
                    if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                        CydeZaApplication.showErrorModal(activity, jsonResponse.error);
                    }
                    return;
                }
                final Dialog listSelectModal = CydeZaApplication.createDialog(activity, R.layout.shop_list_select_modal);
                ListView shopListSelectModalList = listSelectModal.findViewById(R.id.shopListSelectModalList);
                ImageView closeButton = listSelectModal.findViewById(R.id.closeBtn);
                HighlightArrayAdapter shopListSelectModalListAdapter = new HighlightArrayAdapter(activity, shopRows, R.layout.shop_list_select_modal_list_item, R.id.shopListSelectModalItemText);
                shopListSelectModalList.setAdapter(shopListSelectModalListAdapter);
                shopListSelectModalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // A click without a valid position only closes the picker.
                        if (position != AdapterView.INVALID_POSITION) {
                            final ShopRow item = shopRows.get(position);
                            final ProgressDialog progressDialog = ProgressDialog.show(activity, CydeZaApplication.getResString(R.string.app_name), CydeZaApplication.getResString(R.string.loading));
                            PostAPI.getInstance(activity).requestAddItemToShoppingList(item.id, productRow.id, new PostAPI.PostResponseHandler() {
                                @Override
                                public void onPostResponse(JSONObject responseObj) {
                                    try{
                                        progressDialog.cancel();
                                    } catch (Exception e) { }
                                    if (responseObj != null) {
                                        JSONResponse jsonResponse = JSONHelper.getInstance().parseErrorResponse(responseObj);
                                        // A connection error shows the modal and stops before any
                                        // logging or navigation.
                                        if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                                            CydeZaApplication.showErrorModal(activity, jsonResponse.error);
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("shopListID", item.id);
                                        bundle.putString("shopListName", item.name);
                                        // The basket event is logged for any connected response,
                                        // whether the add succeeded or failed.
                                        CydeZaApplication application = (CydeZaApplication)activity.getApplication();
                                        // Log the Basket-Add event
                                        application.updateEventOnGA("select_content", "Basket", "Basket",
                                                "Basket-\u00adAdd", productRow.name + ",#" + productRow.id);

                                        // STATUS_OK and STATUS_FAIL choose the success or failure
                                        // modal on the list screen; any other status leaves
                                        // showModalType unset.
                                        if (jsonResponse.status == JSONHelper.STATUS_OK) {
                                            bundle.putInt("showModalType", ShoppingListDetailFragment.SHOW_MODAL_ADD_ITEM_SUCCESSFUL);
                                        } else if (jsonResponse.status == JSONHelper.STATUS_FAIL) {
                                            bundle.putInt("showModalType", ShoppingListDetailFragment.SHOW_MODAL_ADD_ITEM_UNSUCCESSFUL);
                                        }
                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.gotoFragment(new ShoppingListDetailFragment(), bundle, false, true);
                                    }
                                }
                            });
                        }
                        // The picker closes right after the add request is sent, without waiting
                        // for its response.
                        listSelectModal.dismiss();
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the picker without a choice sends no request.
                        listSelectModal.cancel();
                    }
                });
                listSelectModal.show();
            }
        });
    }
    //Loading overlay popup
    private Dialog showLoadingOverlay(Context context) {
        // Builds, shows and returns a centred, dimmed overlay, so that the parseJSONObj handlers
        // can close it later.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, android.R.style.Animation_InputMethod);
        View loadingOverlay = inflater.inflate(R.layout.loading_popup, null);
        Button buttonRetry = loadingOverlay.findViewById(R.id.button1);
        // The overlay's button leaves the screen exactly as the back button does: it clears
        // detailsLoaded, then returns to ScanFragment or the previous screen.
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.removeFragment(ProductSummaryFragment.this);
                CydeZaApplication.detailsLoaded = false;
                if (fromScan) {
                    fromScan = false;
                    mainActivity.gotoFragment(new ScanFragment(), null, true, false);
                } else {
                    mainActivity.goBack();
                }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // ColorDrawable(0) is fully transparent, so only the inflated layout shows over the dimmed
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.85f; // 0.0f = no dimming, 1.0f = full dimming
        // The back key cannot dismiss the overlay; only a loader handler or its button closes it.
        dialog.setCancelable(false);
        dialog.setContentView(loadingOverlay);
        dialog.show();
        return dialog;
    }

    /**
     * Starts the three loads that feed updateScrollView and shows the overlay while they run.
     */
    private void parseJSONObj(final View rootView) {
        // Each request handler cancels the overlay on arrival, so the first response closes it;
        // the cancels are wrapped so later calls on the closed dialog are ignored.
        final Dialog progressDialog = showLoadingOverlay(activity);

        PostAPI.getInstance(activity).requestGetAccountDetails(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject responseObj) {
                try{
                    progressDialog.cancel();
                } catch (Exception e) { }
                // This handler checks that the view still exists before parsing; the parse fills
                // CydeZaApplication.profileRows.
                if (getView() != null) {
                    JSONResponse parsedResp = JSONHelper.getInstance().parseGetAccountDetails(responseObj, CydeZaApplication.profileRows,
                            activity);
                    if (parsedResp.status == JSONHelper.STATUS_OK) {
                        isGetAccountDetailsParsed = true;

                        // Its own flag was just set, so only the other two are checked; whichever
                        // handler finds all three set draws the tiles.
                        if (isGetProductDetailsParsed && isGetNotesDetailsParsed) {
                            updateScrollView(rootView);
                        }
                    }
                    else {
                        if (parsedResp.status == JSONHelper.STATUS_NO_CONNECTION) {
                            CydeZaApplication.showErrorModal(activity, parsedResp.error);
                        }
                    }
                }
            }
        });
        PostAPI.getInstance(activity).requestGetNoteByProduct(productRow.id, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject responseObj) {
                try{
                    progressDialog.cancel();
                } catch (Exception e) { }
                // Parsed notes go into notesDetailList, which the expert button checks for
                // emptiness before opening the notes screen.
                JSONResponse parsedResp = JSONHelper.getInstance().parseGetNoteByProduct(responseObj, CydeZaApplication.notesDetailList);
                if (parsedResp.status == JSONHelper.STATUS_OK) {
                    isGetNotesDetailsParsed = true;

                    if (isGetProductDetailsParsed && isGetAccountDetailsParsed && isGetNotesDetailsParsed) {
                        updateScrollView(rootView);
                    }
                }
                else {
                    if (parsedResp.status == JSONHelper.STATUS_NO_CONNECTION) {
                        CydeZaApplication.showErrorModal(activity, parsedResp.error);
                    }
                }
            }
        });
        // A passed-in response is parsed here directly, so no product details request is sent.
        if (getProductDetailsResponseObj != null) {
            JSONResponse parsedResp = JSONHelper.getInstance().parseGetProductDetails(getProductDetailsResponseObj,
                    CydeZaApplication.allergyDetailList, CydeZaApplication.ingredientLabelList,
                    CydeZaApplication.ingredientDetailList, CydeZaApplication.nutritionDetailList);
            if (parsedResp.status == JSONHelper.STATUS_OK) {
                // The parsed response is kept statically, so a later summary screen can fill its
                // sugar views without parsing again.
                CydeZaApplication.productDetails = (JSONHelper.GetProductDetailsResponse) parsedResp;
                isGetProductDetailsParsed = true;

                // The sugar badge or spoon row is chosen as soon as the details are known, before
                // the tiles are drawn.
                setSugarwiseViewsVisibility();

                if (isGetProductDetailsParsed && isGetAccountDetailsParsed && isGetNotesDetailsParsed) {
                    try{
                        progressDialog.cancel();
                    } catch (Exception e) { }
                    updateScrollView(rootView);
                }
            }
            else {
                try{
                    progressDialog.cancel();
                } catch (Exception e) { }
                if (parsedResp.status == JSONHelper.STATUS_NO_CONNECTION) {
                    CydeZaApplication.showErrorModal(activity, parsedResp.error);
                }
            }
        }
        else {
            PostAPI.getInstance(activity).requestGetProductDetails(productRow.id, new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject responseObj) {
                    try{
                        progressDialog.cancel();
                    } catch (Exception e) { }
                    // A null response returns without parsing, so the product flag stays unset and
                    // this handler never calls updateScrollView.
                    if (responseObj == null) {
                        return;
                    }
                    JSONResponse parsedResp = JSONHelper.getInstance().parseGetProductDetails(responseObj, CydeZaApplication.allergyDetailList,
                            CydeZaApplication.ingredientLabelList, CydeZaApplication.ingredientDetailList, CydeZaApplication.nutritionDetailList);

                    if (parsedResp.status != JSONHelper.STATUS_OK) {
                        try{
                            progressDialog.cancel();
                        } catch (Exception e) { }
                        if (parsedResp.status == JSONHelper.STATUS_NO_CONNECTION) {
                            CydeZaApplication.showErrorModal(activity, parsedResp.error);
                        }
                        return;
                    }
                    CydeZaApplication.productDetails = (JSONHelper.GetProductDetailsResponse) parsedResp;
                    // Same sugar rule as in onActivityCreated: -1 shows "no data", otherwise the
                    // value divided by 4 is shown to one decimal.
                    if (CydeZaApplication.productDetails.sugarPer100g == -1) {
                        tvSugarAmount.setText("no data");
                        tvSugarTextFixed.setVisibility(View.GONE);
                    } else {
                        String sugarAmtTeaspoon = String.format("%.1f", (CydeZaApplication.productDetails.sugarPer100g / 4));
                        tvSugarAmount.setText(sugarAmtTeaspoon + " teaspoons");
                    }
                    proLikeTxt.setText(CydeZaApplication.productDetails.totalLikeCount + " " + (CydeZaApplication.productDetails.totalLikeCount == 1 ? CydeZaApplication.getResString(R.string.num_likes_unit) : CydeZaApplication.getResString(R.string.num_likes_unit_plural)));

                    int totalLikeCount = CydeZaApplication.productDetails.totalLikeCount;
                    // Server values overwrite the row's like and favourite fields, so later like
                    // taps and the favourite check work from the server state.
                    if (productRow != null) {
                        productRow.isUserLiked = CydeZaApplication.productDetails.isUserLiked;
                        productRow.isUserFavorite = CydeZaApplication.productDetails.isUserFavorite;
                        productRow.totalLikeCount = CydeZaApplication.productDetails.totalLikeCount;
                    }
                    // The icon changes here only when the product is liked.
                    if (CydeZaApplication.productDetails.isUserLiked) {
                        proLike.setImageResource(R.drawable.pro_like_red);
                    }
                    proLikeTxt.setText(totalLikeCount + " " + (totalLikeCount == 1 ? CydeZaApplication.getResString(R.string.num_likes_unit) : CydeZaApplication.getResString(R.string.num_likes_unit_plural)));
                    isGetProductDetailsParsed = true;

                    setSugarwiseViewsVisibility();

                    if (isGetProductDetailsParsed && isGetAccountDetailsParsed && isGetNotesDetailsParsed) {
                        updateScrollView(rootView);
                    }
                }
            });
        }
    }

    private void setSugarwiseViewsVisibility() {
        // Requires productDetails to be set; afterwards exactly one of the badge and the spoon row
        // is visible.
        if(CydeZaApplication.productDetails.isSugarWise()){
            ivSugarWise.setVisibility(View.VISIBLE);
            spoonLayout.setVisibility(View.GONE);
        }else{
            spoonLayout.setVisibility(View.VISIBLE);
            ivSugarWise.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one tile per profile in profileRows order: an unsuitable tile when the profile has
     * any allergy detail, a suitable one otherwise.
     */
    private void updateScrollView(View rootView) {
        LinearLayout productAllergyList = rootView.findViewById(R.id.innerLay);

        //if here, so every details are loaded
        CydeZaApplication.detailsLoaded = true;
        // detailsLoaded is set before this check, so even when the view is gone the lists count as
        // loaded for the next summary screen.
        if (getView() == null) {
            return;
        }

        // The container serves only as the inflate root that supplies layout params; the tiles are
        // not attached to it.
        ViewGroup parent = (ViewGroup) getView().getParent();
        int i =0;
        // i counts every profile, suitable or not, so a tile's tag equals its profile's index in
        // profileRows.
        for (ProfileRow row : CydeZaApplication.profileRows) {
            if (isAllergic(row.firstName + " " + row.lastName)) {
                // Only unsuitable tiles get a tag and the click listener that leads to the allergy
                // popup. The shown name is the first name, trimmed, with every space turned into a
                // line break, e.g. " Mary Ann " becomes "Mary\nAnn".
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.product_profile_unsuitability, parent, false);
                child.setTag(String.valueOf(i));
                child.setOnClickListener(this);
                ((TextView) child.findViewById(R.id.tv_profile_name)).setText(row.firstName.trim().replaceAll(" ", "\n"));
                productAllergyList.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Suitable tiles carry no tag or listener, so tapping them does nothing.
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.product_profile_suitability, parent, false);
                ((TextView) child.findViewById(R.id.profile_name1)).setText(row.firstName.trim().replaceAll(" ", "\n"));
                productAllergyList.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            i++;
        }

    }

    /**
     * True when any allergy detail's profileName equals the given name exactly, case included; an
     * empty list gives false. Callers build the key as firstName + " " + lastName, so a null part
     * appears as the text "null".
     */
    private boolean isAllergic(String profileName) {
        boolean result = false;
        for (AllergyDetail detail : CydeZaApplication.allergyDetailList) {
            if (detail.profileName.equals(profileName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Collects every allergy detail for the profile into a new list, in list order; the list is
     * empty when none match.
     */
    private ArrayList<AllergyDetail> getAllergyDetails(String profileName) {
        ArrayList<AllergyDetail> taggedAllergies = new ArrayList<>();
        for (AllergyDetail detail : CydeZaApplication.allergyDetailList) {
            if (detail.profileName.equals(profileName)) {
                taggedAllergies.add(detail);
            }
        }
        return taggedAllergies;
    }
}
