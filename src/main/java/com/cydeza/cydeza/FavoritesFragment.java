/*
 * Shows the user's favourite products in a list and lets them open, remove or, when a result
 * object comes in the arguments under "result", pick one for a shopping list. onCreate builds the
 * adapter over productRows, onCreateView binds the list and count label, and onActivityCreated
 * then sends the server request whose callback refills that same list in place. Removal goes
 * through a confirmation popup and a server call, then removed drops the row and refreshes the
 * count. The static ProductRowAdapter.fromFavourites flag is raised while this fragment is started
 * and lowered on stop or back, and the static shoppingListDetailFragment is told about a picked
 * item.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydeza.cydeza.extras.AppRater;
import com.cydeza.cydeza.models.ProductViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Picking mode means fragmentReturningResult is non-null; the back button, the adapter's third
 * argument and the item click path all depend on it.
 */
public class FavoritesFragment extends BaseMiddleFragment implements  View.OnClickListener, AdapterView.OnItemClickListener, OnProductRowAddToListListener, OnFavoriteRemovedListener {


    private ListView productList = null;
    private Activity activity;
    private TextView favouritesCount;
    private FragmentResult fragmentReturningResult;
    /**
     * Shared with productRowsAdapter, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ProductRow> productRows = null;
    private ProductRowAdapter productRowsAdapter = null;
    /**
     * Static, so it outlives this fragment; when set, callToAdd is called on it after the result
     * fields already hold the picked product.
     */
    public static ShoppingListDetailFragment shoppingListDetailFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle!=null){
            fragmentReturningResult = bundle.getParcelable("result");
        }

        productRows = new ArrayList<ProductRow>();
        // onProductRowAddToListClicked writes into fragmentReturningResult without a null check,
        // and the adapter gets this fragment as its third argument only when that result exists.
        if (fragmentReturningResult != null) {
            productRowsAdapter = new ProductRowAdapter(getActivity(), productRows, this, this);
        } else {
            productRowsAdapter = new ProductRowAdapter(getActivity(), productRows, null, this);
        }

        // Raised here and again in onStart, lowered in onStop and on back, so the static flag
        // tracks whether this screen is showing.
        ProductRowAdapter.fromFavourites = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // In the fragment lifecycle this runs after onCreateView, so productList and
        // favouritesCount are already set before the request that fills them is sent.
        parseJSONObj(getActivity());
    }
    @Override
    public void onStart() {
        super.onStart();
        ProductRowAdapter.fromFavourites = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        ProductRowAdapter.fromFavourites = false;
    }

    private void parseJSONObj(final Activity activity) {

        final ProgressDialog dialog = ProgressDialog.show(activity,
                getString(R.string.app_name), getString(R.string.loading));

        PostAPI api = PostAPI.getInstance(activity);

        api.requestGetProductFavoriteList(new PostAPI.PostResponseHandler() {

            @Override
            public void onPostResponse(JSONObject jsonData) {

                JSONResponse result;

                try {
                    // Any exception from cancelling the dialog is swallowed so the response is
                    // still handled.
                    dialog.cancel();
                } catch (Exception ex) {
                }

                // A null response leaves the current rows and count untouched.
                if (jsonData != null) {
                    productRows.clear();

                    result = JSONHelper.getInstance().parseGetProductFavoriteList(jsonData, productRows);
                    // The count and the list follow the rows whatever the status, as the rows were
                    // cleared. For example, 3 parsed rows show "You have 3 favourites".
                    favouritesCount.setText("You have " + Integer.toString(productRows.size())  + " favourites");
                    productRowsAdapter.notifyDataSetChanged();
                    // Only a no-connection status shows an error modal; other failures leave the
                    // list as parsed without a message.
                    if (result.status == JSONHelper.STATUS_OK) {
                        productList.setSelectionAfterHeaderView();
                    }
                    else {
                        if(result.status == JSONHelper.STATUS_NO_CONNECTION)
                            CydeZaApplication.showErrorModal(getActivity(), result.error);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.favorites_fragment, container, false);

        productList = (ListView) rootView.findViewById(R.id.favoritesList);
        productList.setAdapter(productRowsAdapter);
        productList.setOnItemClickListener(this);

        this.favouritesCount = (TextView) rootView.findViewById(R.id.textView2);
        // Shows the size at inflation, e.g. "You have 0 favourites" on first creation before the
        // request returns; the callback updates it later.
        this.favouritesCount.setText("You have " + Integer.toString(productRows.size())  + " favourites");

        ImageView backBtn = (ImageView) rootView.findViewById(R.id.backbtn);
        // The back button only shows in picking mode; otherwise it is removed from the layout.
        if(fragmentReturningResult != null)
            backBtn.setOnClickListener(this);
        else
            backBtn.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Any other host activity makes the click do nothing, and the flag stays set.
        if(this.activity instanceof MainActivity){
            ((MainActivity)this.activity).goBack();
            ProductRowAdapter.fromFavourites = false;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cast is unconditional here, so this path needs a MainActivity host.
        MainActivity activity = (MainActivity) this.activity;
        // The position i is used directly as an index into productRows.
        ProductRow productRow = productRows.get(i);
        if (this.fragmentReturningResult != null) {
            // The result is filled before callToAdd and goBack so the shopping list sees the
            // picked product id.
            fragmentReturningResult.isValid = true;
            fragmentReturningResult.requestCode = ShoppingListDetailFragment.RESULT_ADD_ITEM;
            fragmentReturningResult.dataInt = productRow.id;
            if(shoppingListDetailFragment != null)
                shoppingListDetailFragment.callToAdd(this.activity);

            activity.goBack();

        } else {
            Bundle b = new Bundle();
            b.putParcelable("productRow", productRow);

            // Mark the details as not loaded.
            CydeZaApplication.detailsLoaded = false;
            activity.gotoFragment(new ProductSummaryFragment(), b, false, true);
        }

    }

    @Override
    public void onProductRowAddToListClicked(ProductRow productRow) {
        // Same steps as the picking branch of onItemClick, guarded by the host type.
        if(this.activity instanceof MainActivity){
            MainActivity activity = (MainActivity) this.activity;
            fragmentReturningResult.isValid = true;
            fragmentReturningResult.requestCode = ShoppingListDetailFragment.RESULT_ADD_ITEM;
            fragmentReturningResult.dataInt = productRow.id;
            if(shoppingListDetailFragment != null)
                shoppingListDetailFragment.callToAdd(this.activity);
            activity.goBack();
        }
    }

    @Override
    public void removed(ProductRow productRow) {
        // For example, 4 rows become 3 and the label reads "You have 3 favourites".
        productRows.remove(productRow);
        productRowsAdapter.notifyDataSetChanged();
        this.favouritesCount.setText("You have " + Integer.toString(productRows.size())  + " favourites");

    }

    @Override
    public void showFavoriteDeleteConfirmationPopup(final ProductRow productRow, final ProductViewHolder holder) {
        // The Runnable holds the server call, so nothing is sent unless the modal runs it.
        CydeZaApplication.showFavoriteDeleteConfirmModal(getContext(), getContext().getString(R.string.remove_favourites_confirmation),  new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = ProgressDialog.show(activity, FavoritesFragment.this.getString(R.string.app_name), FavoritesFragment.this.getString(R.string.loading));
                PostAPI.getInstance(activity).requestSetProductFavorite(productRow.id, false, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject jsonData) {

                        try {
                            dialog.cancel();
                        } catch (Exception ex) {
                        }
                        if (jsonData != null) {

                            // With these defaults a response without a Status field falls into the
                            // status == 0 branch and toasts an empty message; Status is read
                            // first, so a missing ErrorMessage still keeps the parsed status.
                            int status = 0;
                            String error = "";
                            try {
                                status = jsonData.getInt("Status");
                                error = jsonData.getString("ErrorMessage");

                            } catch (Exception e) {
                            }

                            if (status == JSONHelper.STATUS_OK) {
                                // The flip turns the favourite off locally so the icons updated
                                // below match the server.
                                productRow.isFavoriteLocallyFlipped = ! productRow.isFavoriteLocallyFlipped;
                                if(productRow.getFavoriteStatus()){
                                    AppRater rater = new AppRater(PostAPI.context);
                                    rater.incrementFavItemsCount();
                                }

                                ProductRowViewManager.updateViewIcons(holder, productRow);

                                if(productRow.isUserFavorite){
                                    ((CydeZaApplication)activity.getApplication()).updateEventOnGA(
                                            "select_content", "Product", "Product", "Un-Favourite", null);
                                }
                                // Removing the row last lets the icon update and analytics see the
                                // row before it leaves the list.
                                removed(productRow);


                            } else if (status == 0) {
                                // The toast is skipped once the fragment has no view or context.
                                if (getView() != null && getContext() != null) {
                                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
