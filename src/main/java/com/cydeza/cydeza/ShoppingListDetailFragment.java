/*
 * Shows the items of one shopping list loaded from the server and lets the user add products from
 * favorites, the scanner or a name search, or share the list as text. Arguments supply the list
 * id, its name and an optional one-shot modal that onResume shows. onActivityCreated builds the
 * adapter over shopListRows and starts the load. Favorites, scan and search fragments get a static
 * reference to this instance and the shared FragmentResult under "result". callToAdd later reads
 * that result, posts the add request and reloads the rows.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.extras.AppRater;
import com.cydeza.cydeza.interfaces.RuntimePermissionListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShoppingListDetailFragment extends BaseMiddleFragment
        implements View.OnClickListener, TextView.OnEditorActionListener
{
    /**
     * Server id of the list; it comes from the "shopListID" argument, or TEST_ID when there are no
     * arguments, and is sent with every load and add request.
     */
    private int shopListID;
    private String shopListName;
    /**
     * Shared with ShopListRowAdapter as well as updated here after each load, so both sides write
     * the count text.
     */
    private TextView itemsCount;

    /**
     * Request code that callToAdd expects in fragmentReturnedResult before it treats dataInt as a
     * product id to add.
     */
    public static final int RESULT_ADD_ITEM = 1;

    /**
     * Fallback list id used only when the fragment is created without arguments.
     */
    private static final int TEST_ID = 61;

    /** fragment variables */
    private EditText searchField;
    /**
     * One object per onCreate, handed as a parcelable to the favorites, scan and search result
     * screens; callToAdd reads isValid, requestCode and dataInt from it and clears isValid.
     */
    private FragmentResult fragmentReturnedResult;

    /**
     * The same instance backs the adapter, so loads clear and refill it in place rather than
     * replacing it.
     */
    private ArrayList<ShopListRow> shopListRows = null;
    private ShopListRowAdapter shopListRowsAdapter = null;

    private Activity activity;
    /**
     * One-shot request read in onResume and reset to SHOW_MODAL_NONE after its modal is shown.
     */
    private int showModalType = SHOW_MODAL_NONE;
    public static final int SHOW_MODAL_NONE = 0;
    public static final int SHOW_MODAL_ADD_ITEM_SUCCESSFUL = 1;
    public static final int SHOW_MODAL_ADD_ITEM_UNSUCCESSFUL = 2;

    /**
     * Override methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent "showModalType" means
            // SHOW_MODAL_NONE.
            this.shopListID = args.getInt("shopListID");
            this.shopListName = args.getString("shopListName");
            this.showModalType = args.getInt("showModalType");
        }
        else
        {
            // Without arguments the fragment shows TEST_ID under a fixed name, and showModalType
            // stays at its initial SHOW_MODAL_NONE.
            this.shopListID = TEST_ID;
            this.shopListName = "Test list";
        }

        this.fragmentReturnedResult = new FragmentResult();
        // Static hook so SearchKeywordResultFragment can reach this instance; it points at the
        // most recently created detail fragment.
        SearchKeywordResultFragment.shoppingListDetailFragment = this;
        // Created here so the list exists before onActivityCreated hands it to the adapter.
        this.shopListRows = new ArrayList<>();
    }

    /**
     * Loads the list's items from the server into shopListRows behind a progress dialog. The count
     * text and the adapter follow the rows after every answer.
     */
    private void parseJSONObj(final Activity activity)
    {
        // Modal progress dialog that stays up until the response callback cancels it.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, this.getString(R.string.app_name), this.getString(R.string.loading));
        PostAPI.getInstance(activity).requestGetItemsFromShoppingList(this.shopListID, new PostAPI.PostResponseHandler()
        {
            @Override
            public void onPostResponse(JSONObject response)
            {
                try {
                    // Errors from cancelling, for example once the window is gone, are ignored so
                    // the rest of the callback still runs.
                    progressDialog.cancel();
                } catch (Exception e) {
                }

                // Cleared first because the parser appends into the given list; without this a
                // reload would duplicate rows.
                shopListRows.clear();

                JSONResponse jsonResponse = JSONHelper.getInstance().parseGetItemsFromShoppingList(response, shopListRows);

                // Example: three parsed rows give "3 items"; on a failed load the list is empty
                // and this shows "0 items".
                itemsCount.setText(Integer.toString(shopListRows.size()) + " items");
                shopListRowsAdapter.notifyDataSetChanged();
                // Any status other than success (1) leaves the list emptied, with a message only
                // for no-connection.
                if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION)
                {
                    CydeZaApplication.showErrorModal(ShoppingListDetailFragment.this.getActivity(), jsonResponse.error);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Passing false lets the fragment manager attach the view instead of the inflater.
        return inflater.inflate(R.layout.shop_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Cached for later clicks, onResume and searches, which use this field rather than calling
        // getActivity again.
        this.activity = getActivity();
        View view = getView();

        this.itemsCount = (TextView) view.findViewById(R.id.items_count);
        // The adapter must exist before parseJSONObj, whose callback notifies it; the cast
        // requires the host to be MainActivity.
        this.shopListRowsAdapter = new ShopListRowAdapter((MainActivity) this.activity, this.shopListRows, this.itemsCount);
        this.parseJSONObj(this.activity);

        ListView shopListList = (ListView) view.findViewById(R.id.shopListList);

        shopListList.setAdapter(this.shopListRowsAdapter);

        ImageView shopListBackImage = (ImageView) view.findViewById(R.id.shopListBackImage);
        // Gives the back image visual press feedback before its click routes to onClick.
        CydeZaApplication.enableTouchDarken(shopListBackImage);
        shopListBackImage.setOnClickListener(this);

        ImageView shopListInformationImage = (ImageView) view.findViewById(R.id.shopListInformationImage);
        CydeZaApplication.enableTouchDarken(shopListInformationImage);
        shopListInformationImage.setOnClickListener(this);

        TextView shopListTitleText = (TextView) view.findViewById(R.id.shopListTitleText);
        shopListTitleText.setText(shopListName);

        // These four views share onClick, which tells them apart by id.
        view.findViewById(R.id.shopListFavoritesBtnLayout).setOnClickListener(this);
        view.findViewById(R.id.shopListScanBtnLayout).setOnClickListener(this);
        view.findViewById(R.id.listshare).setOnClickListener(this);
        view.findViewById(R.id.shopListSearchImage).setOnClickListener(this);
    }

    /**
     * Consumes the shared result once: only a valid result with RESULT_ADD_ITEM posts an add
     * request, and isValid is cleared whatever the request code.
     */
    public void callToAdd(final Activity activity)
    {
        if (this.fragmentReturnedResult.isValid)
        {
            if (this.fragmentReturnedResult.requestCode == RESULT_ADD_ITEM)
            {
                // For RESULT_ADD_ITEM the result's dataInt carries the product id to add.
                final int productID = this.fragmentReturnedResult.dataInt;

                final ProgressDialog progressDialog = ProgressDialog.show(activity, this.getString(R.string.app_name), this.getString(R.string.loading));
                PostAPI.getInstance(activity).requestAddItemToShoppingList(this.shopListID, productID, new PostAPI.PostResponseHandler()
                {
                    @Override
                    public void onPostResponse(JSONObject response)
                    {
                        try {
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }

                        // A null response only closes the dialog; no message, reload or count
                        // change follows.
                        if (response != null)
                        {
                            JSONResponse jsonResponse = JSONHelper.getInstance().parseErrorResponse(response);
                            if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION)
                            {
                                CydeZaApplication.showErrorModal(activity, jsonResponse.error);
                            }
                            else
                            {
                                // Any status other than no-connection reloads the rows, so the
                                // list reflects the server whether or not the add took effect.
                                ShoppingListDetailFragment.this.parseJSONObj(activity);
                                if (jsonResponse.status == JSONHelper.STATUS_OK)
                                {
                                    // getContext is null once the fragment is detached, in which
                                    // case the rater count is skipped.
                                    if (getContext() != null) new AppRater(getContext()).incrementShoppingBasketItemsCount();
                                    CydeZaApplication.showMessageModal(activity, ShoppingListDetailFragment.this.getString(R.string.success), ShoppingListDetailFragment.this.getString(R.string.success_product_added_to_shopping_list), null, R.drawable.tick_round);
                                }
                                else if (jsonResponse.status == JSONHelper.STATUS_FAIL)
                                {
                                    // STATUS_FAIL is reported with the already-in-list message.
                                    CydeZaApplication.showErrorModal(activity, ShoppingListDetailFragment.this.getString(R.string.error_item_already_in_shopping_list), R.drawable.tick_round);
                                }
                            }
                        }
                    }
                });
            }
            // Cleared so a later call does not add the same product again.
            this.fragmentReturnedResult.isValid = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Both modal branches run goBack on MainActivity when the modal's action runs, so this
        // screen closes after the message.
        if (this.showModalType == SHOW_MODAL_ADD_ITEM_SUCCESSFUL)
        {
            CydeZaApplication.showMessageModal(this.activity, getString(R.string.success), getString(R.string.success_product_added_to_shopping_list), new Runnable()
            {
                @Override
                public void run()
                {
                    if (ShoppingListDetailFragment.this.activity instanceof MainActivity)
                    {
                        ((MainActivity) ShoppingListDetailFragment.this.activity).goBack();
                    }
                }
            }, R.drawable.tick_round);

            // Counts the added item for the rater, as callToAdd does on success.
            if (getContext() != null) new AppRater(getContext()).incrementShoppingBasketItemsCount();

            // Reset so later resumes, such as returning from another screen, do not show the modal
            // again.
            this.showModalType = SHOW_MODAL_NONE;
        }
        else if (this.showModalType == SHOW_MODAL_ADD_ITEM_UNSUCCESSFUL)
        {
            CydeZaApplication.showMessageModal(this.activity, "", getString(R.string.error_item_already_in_shopping_list), new Runnable()
            {
                @Override
                public void run()
                {
                    if (ShoppingListDetailFragment.this.activity instanceof MainActivity)
                    {
                        ((MainActivity) ShoppingListDetailFragment.this.activity).goBack();
                    }
                }
            }, R.drawable.tick_round);
            this.showModalType = SHOW_MODAL_NONE;
        }
    }

    private void performSearch()
    {
        // searchField is set when the search dialog opens, so this runs only after that dialog has
        // been created.
        String productName = searchField.getText().toString();
        // Empty text does nothing: no dialog, no request.
        if (!productName.equals(""))
        {
            final ProgressDialog progressDialog = ProgressDialog.show(activity, getString(R.string.app_name), getString(R.string.loading));

            ProductSearchInputParamsModel modelParam = new ProductSearchInputParamsModel();

            // Every filter is empty, so the search is by product name alone.
            modelParam.categoryIDs = "";
            modelParam.categorySubGroupIDs = "";
            modelParam.categoryGroupIDs = "";
            modelParam.profilesExcludeIDs = "";
            modelParam.productName = productName;
            modelParam.ingredientsIncludeIds = "";
            modelParam.ingredientsExcludeIds = "";

            PostAPI.getInstance(activity).requestSearchProductWith(new PostAPI.PostResponseHandler()
            {
                @Override
                public void onPostResponse(JSONObject searchResponseJson)
                {
                    Bundle args = new Bundle();
                    args.putString("keyword", "");
                    args.putString("result", "");
                    args.putString("resultString", searchResponseJson.toString());
                    // Under "result" the Bundle keeps only this later value, so the search result
                    // screen gets the shared FragmentResult.
                    args.putParcelable("result", fragmentReturnedResult);
                    ((MainActivity) activity).gotoFragment(new SearchKeywordResultFragment(), args, false, true);
                    // Cancelled after navigation is requested, so the dialog covers the whole
                    // wait.
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }, modelParam);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // permission was granted; for example (0, 0) gives 0, while (0, -1) gives -1.
        int grantResultsSum = 0;

        for (int grantResult : grantResults) {
            grantResultsSum = grantResultsSum + grantResult;
        }
        // The length check matters because an empty result array also sums to 0.
        if (requestCode==AppUtils.REQ_CODE_CAMERA_PERMISSIONS && grantResults.length>0 && grantResultsSum==PackageManager.PERMISSION_GRANTED) {
            goToScannerScreen();
        }
    }
    /**
     * Shares the static back-reference and the result object with ScanFragment, just as favorites
     * does.
     */
    private void goToScannerScreen()
    {
        Bundle args = new Bundle();
        args.putParcelable("result", ShoppingListDetailFragment.this.fragmentReturnedResult);
        ScanFragment.shoppingListDetailFragment = ShoppingListDetailFragment.this;
        ((MainActivity) ShoppingListDetailFragment.this.activity).gotoFragment(new ScanFragment(), args, false, true);
    }

    @Override
    public void onClick(View view)
    {
        // Clicks do nothing unless the host is MainActivity, which every branch relies on for
        // navigation.
        if (this.activity instanceof MainActivity)
        {
            final MainActivity mainActivity = (MainActivity) this.activity;

            if (view.getId() == R.id.shopListBackImage)
            {
                mainActivity.goBack();
            }
            else if (view.getId() == R.id.shopListInformationImage)
            {
                // Information dialog whose only handled control is its close image.
                final Dialog dialog = CydeZaApplication.createDialog(mainActivity, R.layout.shop_list_information_modal);

                ImageView shopListInformationModalCloseBtn = (ImageView) dialog.findViewById(R.id.shopListInformationModalCloseBtn);
                shopListInformationModalCloseBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else if (view.getId() == R.id.shopListFavoritesBtnLayout)
            {
                Bundle args = new Bundle();
                args.putParcelable("result", ShoppingListDetailFragment.this.fragmentReturnedResult);
                FavoritesFragment.shoppingListDetailFragment = ShoppingListDetailFragment.this;
                mainActivity.gotoFragment(new FavoritesFragment(), args, false, true);
            }
            else if (view.getId() == R.id.shopListScanBtnLayout)
            {
                // If the camera permission is already held, the scanner opens at once; a request
                // that comes back granted with REQ_CODE_CAMERA_PERMISSIONS opens it from
                // onRequestPermissionsResult.
                AppUtils.checkCameraPermission(getContext(), this, new RuntimePermissionListener() {
                    @Override
                    public void permissionsAlreadyApproved() {
                        goToScannerScreen();
                    }
                });
            }
            else if (view.getId() == R.id.listshare)
            {
                // Builds one numbered line per row; for example, rows Milk and Eggs give "(1)
                // Milk\n(2) Eggs\n", and an empty list shares empty text.
                String listProducts = new String();
                ShopListRow item;
                for (int i=0;i<shopListRows.size();i++)
                {
                    item = shopListRows.get(i);
                    listProducts = listProducts.concat("("+Integer.toString(i+1)+") "+item.productName+"\n");
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, listProducts);
                sendIntent.putExtra(Intent.EXTRA_TITLE, shopListName);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the receiving app each time instead of a default.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }

            else if (view.getId() == R.id.shopListSearchImage)
            {
                // A new dialog and field are made on every open, and searchField is repointed to
                // the latest one.
                final Dialog dialog = CydeZaApplication.createDialog(this.activity, R.layout.shop_search);
                searchField = (EditText)dialog.findViewById(R.id.shopListSearchInputField);
                searchField.setOnEditorActionListener(this);
                searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Posting defers the keyboard request until the field is ready; it runs on
                        // any focus change, losing focus included.
                        searchField.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                searchField.requestFocus();
                // Copies the window's current attributes so that only width and height change.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());

                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                ((Button)dialog.findViewById(R.id.goButton)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Dismissed before searching so the progress dialog is not stacked under
                        // this one.
                        dialog.dismiss();
                        performSearch();
                    }
                });

                dialog.show();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent searchEvent)
    {
        // && binds tighter than ||, so either an Enter key event or the IME Done action triggers
        // the search.
        if (searchEvent != null && searchEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)
        {
            performSearch();
        }
        // Returning false leaves the default editor handling in place.
        return false;
    }
}
