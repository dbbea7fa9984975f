/*
 * Shows the user's shopping lists in a grid loaded from the server, with dialogs to create a list
 * and to delete chosen lists. refreshShopList clears and refills shopRows, which both the grid
 * adapter and the delete adapter share, and updates the count text. The delete flow reads the rows
 * collected in the static shopRowsToDelete, sends one delete request per row and removes them
 * locally without waiting for replies. Creating a list posts its name and reloads on success. A
 * static FragmentResult is checked when the view is rebuilt, so a RESULT_SHOP_LIST_DELETE result
 * removes that list from the grid.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cydeza.cydeza.extras.LatoRegularTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShoppingListsFragment extends BaseMiddleFragment
{
    /**
     * Static list of rows chosen for deletion; it is cleared each time the delete dialog opens and
     * read when deletion is confirmed.
     */
    static ArrayList<ShopRow> shopRowsToDelete;
    private ArrayList<ShopRow> shopRows = null;
    private ShopRowAdapter shopRowsAdapter = null;
    private ShopDeleteAdapter shopDeleteAdapter = null;
    private ListView deleteList;

    /**
     * Static, so it is shared across instances; each onCreate replaces it with a new object.
     */
    static FragmentResult fragmentReturnedResult;
    /**
     * Request code for which onCreateView treats dataInt as the id of a list to remove.
     */
    public static final int RESULT_SHOP_LIST_DELETE = 1;

    private Activity activity;

    private LatoRegularTextView shopShoppingListsText;

    /**
     * Override methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh result starts each creation; when the fragment returns from the back stack,
        // onCreateView runs again without onCreate and applies any result set in between.
        this.fragmentReturnedResult = new FragmentResult();
        this.shopRows = new ArrayList<>();

        // Both adapters wrap the same shopRows list, so a change plus notifyDataSetChanged keeps
        // the grid and the delete list in step.
        shopRowsAdapter = new ShopRowAdapter(getActivity(), this.shopRows);
        shopDeleteAdapter = new ShopDeleteAdapter(getActivity(), this.shopRows);
    }

    public void refreshShopList()
    {
        // The progress dialog uses getActivity while PostAPI uses the activity field, so this must
        // run after onActivityCreated has set that field.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), this.getString(R.string.app_name), this.getString(R.string.loading));
        PostAPI.getInstance(activity).requestGetShoppingLists( new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject getShoppingListsResponse)
            {
                // Cleared before parsing because the parser appends into the list.
                shopRows.clear();
                JSONResponse jsonResponse = JSONHelper.getInstance().parseGetShoppingLists(getShoppingListsResponse, shopRows);
                // The count and the grid follow the rows whatever the status, as the rows were
                // cleared. Example: 2 rows show "You have 2 shopping lists".
                shopShoppingListsText.setText("You have "+shopRows.size()+" shopping lists");
                shopRowsAdapter.notifyDataSetChanged();
                // Both branches cancel the dialog; only the no-connection status also shows an
                // error.
                if (jsonResponse.status == JSONHelper.STATUS_OK)
                {
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                }
                else
                {
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                    if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION)
                        CydeZaApplication.showErrorModal(ShoppingListsFragment.this.getActivity(), jsonResponse.error);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View shopView = inflater.inflate(R.layout.shop_fragment, container, false);

        if (this.fragmentReturnedResult.isValid)
        {
            if (this.fragmentReturnedResult.requestCode == RESULT_SHOP_LIST_DELETE)
            {
                // Removes the list whose id came back in dataInt, then isValid is cleared so it
                // applies once.
                shopRowsAdapter.removeShopList(this.fragmentReturnedResult.dataInt);
            }
            this.fragmentReturnedResult.isValid = false;
        }

        GridView shopList = (GridView) shopView.findViewById(R.id.shopList);
        shopList.setAdapter(this.shopRowsAdapter);

        // Stored here because the load and delete callbacks write the list count into it.
        this.shopShoppingListsText = (LatoRegularTextView) shopView.findViewById(R.id.shopShoppingListsText);

        return shopView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        this.activity = this.getActivity();

        View view  = this.getView();

        RelativeLayout deleteLayout = (RelativeLayout) view.findViewById(R.id.second);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            // Built once, when the listener is created, and reused for every click, so its rows
            // and buttons persist between opens.
            final Dialog deleteModal = CydeZaApplication.createDialog(activity, R.layout.shop_delete_popup);
            View deleteBtn = deleteModal.findViewById(R.id.shopDeleteBtn);
            View cancelBtn = deleteModal.findViewById(R.id.deleteCancelBtn);

            // Shared by delete and cancel: both close the chooser, and only delete goes on to the
            // confirmation dialog.
            final View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    deleteModal.dismiss();
                    if (view.getId()==R.id.shopDeleteBtn)
                    {
                        final Dialog dialog = CydeZaApplication.createDialog(activity, R.layout.shop_list_delete_modal);

                        Button shopListDeleteModalCancelBtn = (Button) dialog.findViewById(R.id.shopListDeleteModalCancelBtn);
                        shopListDeleteModalCancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        Button shopListDeleteModalConfirmBtn = (Button) dialog.findViewById(R.id.shopListDeleteModalConfirmBtn);
                        shopListDeleteModalConfirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // With nothing chosen, confirming closes the dialog and changes
                                // nothing.
                                if (shopRowsToDelete.size()>0)
                                {
                                    ShopRow shopRow;
                                    for (int i=0;i<shopRowsToDelete.size();i++)
                                    {
                                        shopRow = shopRowsToDelete.get(i);
                                        // Sent without a response handler, and the row is removed
                                        // locally whatever the server answers.
                                        PostAPI.getInstance(activity).requestDeleteShoppingList(shopRow.id);
                                        ((CydeZaApplication)(activity.getApplication())).updateEventOnGA("select_content", "Basket", "Basket", "Delete", null);
                                        // Removes the chosen row object from the shared list so
                                        // that both adapters drop it.
                                        shopRows.remove(shopRow);
                                    }
                                    // Example: removing 2 of 5 lists shows "You have 3 shopping
                                    // lists".
                                    shopShoppingListsText.setText("You have "+shopRows.size()+" shopping lists");
                                    shopRowsAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        dialog.show();
                    }
                }
            };

            @Override
            public void onClick(View view)
            {
                deleteModal.show();
                // Each open starts with nothing chosen, as its rows are drawn unticked.
                shopRowsToDelete.clear();
                // Handlers and the adapter are set again on every open, after the modal is shown.
                deleteBtn.setOnClickListener(onClickListener);
                cancelBtn.setOnClickListener(onClickListener);

                deleteList = (ListView) deleteModal.findViewById(R.id.shopListview);
                deleteList.setAdapter(shopDeleteAdapter);
            }
        });


        RelativeLayout addLayout =(RelativeLayout) view.findViewById(R.id.first);
        addLayout.setOnClickListener(new View.OnClickListener() {
            // Created once with the listener and reused for every open.
            final Dialog addListModal = CydeZaApplication.createDialog(activity, R.layout.shop_list_add_popup);
            final EditText listNameField = (EditText) addListModal.findViewById(R.id.scanInputField);
            View saveBtn = addListModal.findViewById(R.id.changePasswordSaveBtn);
            View cancelBtn = addListModal.findViewById(R.id.changePasswordCancelBtn);
            View closeBtn = addListModal.findViewById(R.id.importantInformationBackImage);

            final View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    addListModal.dismiss();
                    // Only save acts; cancel and close just dismiss the dialog.
                    if (view.getId() == R.id.changePasswordSaveBtn)
                    {
                        CydeZaApplication.hideSoftKeyboard(activity);

                        // The create event is logged before the name check, so it is sent even for
                        // an empty name.
                        String name = listNameField.getText().toString();

                        ((CydeZaApplication)(activity.getApplication())).updateEventOnGA("select_content", "Basket", "Basket", "Create", null);

                        // An empty name sends no request.
                        if (!name.equals(""))
                        {
                            final ProgressDialog progressDialog = ProgressDialog.show(activity, ShoppingListsFragment.this.getString(R.string.app_name), ShoppingListsFragment.this.getString(R.string.loading));

                            PostAPI.getInstance(activity).requestCreateShoppingList(name, new PostAPI.PostResponseHandler()
                            {
                                @Override
                                public void onPostResponse(JSONObject createShoppingListResponse)
                                {
                                    JSONResponse jsonResponse = JSONHelper.getInstance().parseCreateShoppingList(createShoppingListResponse);
                                    if (jsonResponse.status == JSONHelper.STATUS_OK)
                                    {
                                        try
                                        {
                                            progressDialog.cancel();
                                        }
                                        catch (Exception e) {}
                                        // On success the grid reloads from the server, showing its
                                        // own progress dialog.
                                        refreshShopList();
                                    }
                                    else
                                    {
                                        try
                                        {
                                            progressDialog.cancel();
                                        }
                                        catch (Exception e) {}
                                        // STATUS_FAIL shows the list-exists message; other
                                        // failures show the server's error text.
                                        if (jsonResponse.status == JSONHelper.STATUS_FAIL)
                                            CydeZaApplication.showErrorModal(ShoppingListsFragment.this.getActivity(), ShoppingListsFragment.this.getString(R.string.error_shopping_list_exists));
                                        else
                                            CydeZaApplication.showErrorModal(ShoppingListsFragment.this.getActivity(), jsonResponse.error);
                                    }
                                }
                            });
                        }
                    }
                }
            };

            @Override
            public void onClick(View view)
            {
                // Cleared on every open so the previous name does not reappear.
                listNameField.setText("");
                addListModal.show();
                saveBtn.setOnClickListener(onClickListener);
                cancelBtn.setOnClickListener(onClickListener);
                closeBtn.setOnClickListener(onClickListener);
            }
        });

        // Initial load runs after the activity field is set, because PostAPI is obtained from it.
        this.refreshShopList();

        ((CydeZaApplication)(activity.getApplication())).updateEventOnGA("select_content", "FM Shop Screen", null, null, null);
    }
}
