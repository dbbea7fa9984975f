/*
 * Runs the product search screen: a keyword field with live category suggestions, an advanced menu
 * for a category and for included or excluded ingredients, and a choice of profiles. Account
 * profiles and the search category tree load over the network when the activity is created and
 * fill lists that the dialogs later read. The dialogs report back through onResultReceive, whose
 * request codes 0 to 3 update the filter fields and refresh the menu rows. startSearch turns those
 * fields into a ProductSearchInputParamsModel, posts it, and opens SearchKeywordResultFragment
 * with the response and several static fields.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeza.cydeza.adapters.ProductCategoryAdapter;
import com.cydeza.cydeza.extras.LatoLightEditText;
import com.cydeza.cydeza.extras.LatoLightTextView;
import com.cydeza.cydeza.interfaces.SearchSelectionResultListener;
import com.cydeza.cydeza.models.ProfileRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchProductFragment extends BaseMiddleFragment implements View.OnClickListener,
        SearchSelectionResultListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * Adapter for the fixed four-row advanced menu; its rows read the fragment's filter fields, so
     * notifyDataSetChanged redraws them after any filter change.
     */
    SearchMenuAdapter mAdapter;
    Activity activity;
    MainActivity mainActivity;
    ListView menuListView, searchResultsListView;
    ImageView advancedSearch;
    TextView advancedSearchDesc, clearTxt;
    TextView profileTxt;
    CheckBox onOffAllProfiles;
    Button searchBtn;
    PopularSearchPopup popularSearchPopup;
    SearchExcludeIngredientDialog excludeIngredientDialog;
    SearchIncludeIngredientDialog includeIngredientDialog;
    LatoLightEditText searchInputField;
    /**
     * Category group id of the last tapped suggestion, or "" when none; startSearch uses it once
     * and resets it.
     */
    String catIdFromAutoFill;
    /**
     * Category chosen in the category popup, or null; its selectedLevel decides which ids
     * startSearch sends.
     */
    CategoryModel selectedCategoryModel;
    SearchCategoryPopup searchCategoryPopup;
    private ProductSearchInputParamsModel model;
    private ArrayList<CategoryModel> categoryMap;
    private ArrayList<CategoryModel> categoryMapLevel1;
    /**
     * Both ingredient lists are handed to the menu adapter by reference and emptied with clear()
     * rather than replaced, so redraws always see the current contents.
     */
    private ArrayList<FODMAPLowIngredientModel> includeIngredientArray;
    private ArrayList<FODMAPLowIngredientModel> excludeIngredientArray;
    SearchProfilesDialog searchProfilesDialog;
    private TextView tvHeaderTitle;
    SearchHistoryDialog searchHistoryDialog;
    /**
     * Profiles from the account details response; each row's isSelected flag is what startSearch
     * sends and what the checkbox and profile dialog change.
     */
    ArrayList<ProfileRow> profileRows;
    RelativeLayout titleInclude;
    ProductCategoryAdapter categoryAdapter;
    /**
     * Suggestion rows shown in searchResultsListView; the same instance backs categoryAdapter, so
     * it is only cleared and refilled, never reassigned.
     */
    private ArrayList<ProductCategoryModel> proCategories;
    /**
     * True from the start of startSearch until its response arrives; getCategoriesForProduct
     * checks it.
     */
    public boolean searchingOn;
    /**
     * Starts false but is set true in onActivityCreated; onResultReceive and onCheckedChanged
     * update it, and the search response copies it to CydeZaApplication.searchingForEveryOne.
     */
    Boolean isAllProfiles = false;

    /**
     * Null until a profile result arrives; null means the label shows "All profiles".
     */
    String profileString = null;
    String productNameString = null;
    /**
     * Text shown in the category menu row; null shows the "none selected" string.
     */
    String categoryString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here, before onActivityCreated starts the network requests and
        // builds the adapters, so callbacks and adapters hold the same instances.
        initializeLists();
        searchingOn = false;
    }

    private void initializeLists() {
        categoryMap = new ArrayList<>();
        categoryMapLevel1 = new ArrayList<>();
        proCategories = new ArrayList<>();
        includeIngredientArray = new ArrayList<>();
        excludeIngredientArray = new ArrayList<>();
        profileRows = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.search_products_fragment, container, false);
    }

    /**
     * Shows the suggestion list when the field gains focus; on loss it hides and empties the
     * suggestions, restores the title bar and hides the keyboard. Does nothing if the fragment has
     * no view yet or any more.
     */
    public void searchBoxFocusEvent(boolean hasFocus) {
        if (getView() != null) {

            if (hasFocus == true) {
                titleInclude.setVisibility(View.GONE);
                searchResultsListView.setVisibility(View.VISIBLE);
            } else {
                // Moves focus to the root view so the input field really loses it.
                getView().requestFocus();
                // ll_header is the header row added in onActivityCreated; it stays hidden until a
                // suggestion response arrives.
                searchResultsListView.findViewById(R.id.ll_header).setVisibility(View.GONE);
                tvHeaderTitle.setText("");
                // Clearing and notifying keeps the adapter in step with the emptied list.
                proCategories.clear();
                categoryAdapter.notifyDataSetChanged();
                titleInclude.setVisibility(View.VISIBLE);
                searchResultsListView.setVisibility(View.GONE);
                CydeZaApplication.hideSoftKeyboard(activity);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the trimmed text: an empty field closes the suggestions, three or more characters
        // fetch them, and one or two change nothing. For example "  ab " trims to "ab", so no
        // request is made, while "oat" starts one.
        if (searchInputField.getText().toString().trim().isEmpty()) {
            searchBoxFocusEvent(false);
        } else if (searchInputField.getText().toString().trim().length() > 2) {
            // The untrimmed text goes into a static field that the suggestion adapter and the
            // header title read.
            ProductCategoryAdapter.searchKeyword = searchInputField.getText().toString();
            tvHeaderTitle.setText(ProductCategoryAdapter.searchKeyword);
            getCategoriesForProduct(searchInputField.getText().toString());
        }
    }

    /**
     * Asks the server for product categories matching the keyword and shows them as suggestions
     * when the status is OK and the field still holds text.
     */
    private void getCategoriesForProduct(String searchKeyword) {
        PostAPI.getInstance(activity).requestGetProductCategoryLists(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject json) {
                // The list is emptied before parsing because the parser adds into it.
                proCategories.clear();
                JSONResponse response = JSONHelper.getInstance().parseProductCategories(json, proCategories);

                if (response.status == JSONHelper.STATUS_OK) {
                    categoryAdapter.notifyDataSetChanged();
                    if (!searchInputField.getText().toString().trim().isEmpty()) {
                        // New suggestions replace any earlier choice, so the remembered group id
                        // is reset.
                        catIdFromAutoFill = "";
                        searchResultsListView.findViewById(R.id.ll_header).setVisibility(View.VISIBLE);

                        // searchingOn is true only while startSearch waits for its response, so
                        // a suggestion response arriving then closes the suggestion list instead
                        // of showing it.
                        searchBoxFocusEvent(!searchingOn);

                        // The advanced menu is collapsed while suggestions show, and its arrow
                        // icon is set to the collapsed state.
                        menuListView.setVisibility(View.GONE);
                        advancedSearch.setImageResource(R.drawable.advance_right);
                    }
                } else if (response.status == JSONHelper.STATUS_NO_CONNECTION) {
                    CydeZaApplication.showErrorModal(activity, response.error);
                }
            }
        }, searchKeyword);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity must be set before the two requests, since both pass it to PostAPI.
        activity = getActivity();
        // Both requests run as soon as the activity exists; their callbacks fill profileRows and
        // the category lists created in onCreate.
        getAccountDetails();
        getSearchCategories();
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
        View view = getView();

        menuListView = (ListView) view.findViewById(R.id.searchMenuListView);
        searchResultsListView = (ListView) view.findViewById(R.id.autoFillListView);
        // The header is added before setAdapter, which older Android versions require. Being
        // position 0, it shifts every suggestion row down by one in the click handler.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.search_clear_cell, searchResultsListView, false);
        tvHeaderTitle = (TextView) headerView.findViewById(R.id.keyword);
        searchResultsListView.addHeaderView(headerView);
        onOffAllProfiles = (CheckBox) view.findViewById(R.id.onOffprofiles);
        onOffAllProfiles.setOnCheckedChangeListener(this);
        // Profiles start as all selected, matching getAccountDetails, which marks every loaded row
        // selected.
        isAllProfiles = true;

        titleInclude = (RelativeLayout) view.findViewById(R.id.listSearchTitle);

        ((TextView) view.findViewById(R.id.searchingTxt)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.searchFor)).setOnClickListener(this);
        profileTxt = (TextView) view.findViewById(R.id.profileTxt);
        profileTxt.setOnClickListener(SearchProductFragment.this);
        // A profileString set before the view was rebuilt is shown again here; otherwise the
        // literal default label is used.
        profileTxt.setText(profileString == null ? "All profiles" : profileString);

        advancedSearchDesc = (TextView) view.findViewById(R.id.advancedSearchDesc);
        clearTxt = (TextView) view.findViewById(R.id.clearTxt);
        clearTxt.setOnClickListener(this);
        searchBtn = (Button) view.findViewById(R.id.searchButton);
        LatoLightTextView searchHistoryBtn = (LatoLightTextView) view.findViewById(R.id.searchHistoryButton);
        advancedSearch = (ImageView) view.findViewById(R.id.advancedSearch);
        searchInputField = (LatoLightEditText) view.findViewById(R.id.searchInputField);
        searchInputField.addTextChangedListener(this);
        // Marks the keyboard action as Done, which the editor action listener below turns into a
        // search.
        searchInputField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key-down of ENTER, or the keyboard's Done without a KeyEvent, starts a
                // search. Other IME actions, and the key-up, are consumed here without searching.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                        || (event == null && actionId == EditorInfo.IME_ACTION_DONE)) {
                    searchResultsListView.setVisibility(View.GONE);
                    startSearch();
                    CydeZaApplication.hideSoftKeyboard(activity);
                }
                // Returning true for every action keeps the field from handling any action itself.
                return true;
            }
        });
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchBoxFocusEvent(hasFocus);
            }
        };
        searchInputField.setOnFocusChangeListener(focusChangeListener);


        // No suggestion has been chosen yet, so startSearch sees no group id.
        catIdFromAutoFill = "";
        menuListView.setVisibility(View.GONE);
        // Positions match SearchMenuAdapter rows: 0 category, 1 excluded ingredient, 2 included
        // ingredient, 3 clear. Each dialog gets this fragment as its result listener.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                switch (position) {
                    case 0:
                        searchCategoryPopup = new SearchCategoryPopup(getActivity(), SearchProductFragment.this);
                        searchCategoryPopup.setCategoryMaps(categoryMap, categoryMapLevel1);
                        searchCategoryPopup.fragment = SearchProductFragment.this;
                        searchCategoryPopup.show();
                        break;
                    case 1:
                        excludeIngredientDialog = new SearchExcludeIngredientDialog(getActivity(), SearchProductFragment.this);
                        excludeIngredientDialog.show();
                        break;
                    case 2:
                        includeIngredientDialog = new SearchIncludeIngredientDialog(getActivity(), SearchProductFragment.this);
                        includeIngredientDialog.show();
                        break;
                    case 3:
                        // Clearing only happens once the host is a MainActivity, as with the clear
                        // text button.
                        if (mainActivity != null) {
                            clearSearchFields();
                        }
                        break;
                }
            }
        });
        searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the header row: it closes the suggestions and empties the field,
                // which also triggers afterTextChanged with empty text.
                if (position == 0) {
                    searchResultsListView.setVisibility(View.GONE);
                    titleInclude.setVisibility(View.VISIBLE);
                    searchInputField.setText("");
                    CydeZaApplication.hideSoftKeyboard(getActivity());
                } else {
                    int size = proCategories.size();
                    // Converts the list position to a suggestion index and checks it against the
                    // current list size.
                    if (position - 1 >= 0 && (position - 1) < size) {
                        ProductCategoryModel category = proCategories.get(position - 1);
                        // The keyword is kept in productNameString and its group in
                        // catIdFromAutoFill for the search started here; startSearch uses them
                        // once and drops them.
                        productNameString = ProductCategoryAdapter.searchKeyword;
                        catIdFromAutoFill = Long.toString(category.categorygroupID);
                        searchResultsListView.setVisibility(View.GONE);
                        proCategories.clear();
                        startSearch();
                    }
                }
            }
        });

        searchBtn.setOnClickListener(this);
        advancedSearch.setOnClickListener(this);
        searchHistoryBtn.setOnClickListener(this);
        view.findViewById(R.id.popularSearchButton).setOnClickListener(this);

        // Built here, after the views exist, over the list instances made in onCreate.
        categoryAdapter = new ProductCategoryAdapter(activity, proCategories);
        searchResultsListView.setAdapter(categoryAdapter);
        mAdapter = new SearchMenuAdapter(activity);
        menuListView.setAdapter(mAdapter);

         //Analytics
        if (activity != null) {
            CydeZaApplication application = (CydeZaApplication) activity.getApplication();
            application.updateEventOnGA("select_content","FM Search Screen",null,null,null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advancedSearch:
                // Toggles the advanced menu; while it is open, the description and clear text are
                // hidden, and while it is closed they show.
                if (menuListView.getVisibility() == View.GONE) {
                    menuListView.setVisibility(View.VISIBLE);
                    advancedSearch.setImageResource(R.drawable.advance_down);
                    advancedSearchDesc.setVisibility(View.GONE);
                    clearTxt.setVisibility(View.GONE);
                } else {
                    menuListView.setVisibility(View.GONE);
                    advancedSearch.setImageResource(R.drawable.advance_right);
                    advancedSearchDesc.setVisibility(View.VISIBLE);
                    clearTxt.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.clearTxt:
                if (mainActivity != null) {
                    clearSearchFields();
                }
                break;
            case R.id.searchingTxt:

                searchProfilesDialog = new SearchProfilesDialog(getActivity(), SearchProductFragment.this);
                searchProfilesDialog.setProfilesRow(profileRows);
                searchProfilesDialog.show();
                break;
            // profileTxt and searchFor open the same profile dialog as searchingTxt; it reads and
            // changes profileRows directly.
            case R.id.profileTxt:
            case R.id.searchFor:
                searchProfilesDialog = new SearchProfilesDialog(getActivity(), SearchProductFragment.this);
                searchProfilesDialog.setProfilesRow(profileRows);
                searchProfilesDialog.show();
                break;

            case R.id.searchButton:
                // The title bar is shown before searching so it is visible if the suggestions were
                // open.
                titleInclude.setVisibility(View.VISIBLE);
                startSearch();
                break;
            case R.id.searchHistoryButton:
                // The button's tag may hold a dialog to close before the history dialog opens; a
                // missing tag is skipped.
                Dialog d = (Dialog) v.getTag();
                if (d != null) {
                    d.dismiss();
                }
                searchHistoryDialog = new SearchHistoryDialog(mainActivity);
                searchHistoryDialog.show();
                break;
            case R.id.popularSearchButton:
                popularSearchPopup = new PopularSearchPopup(getActivity());
                popularSearchPopup.show();
                break;
        }
    }

    /**
     * Builds the search model from the current filters, posts it, and on a non-null response opens
     * the results fragment.
     */
    private void startSearch() {
        // Closing the suggestions first also clears proCategories; searchingOn is then set so a
        // suggestion response still in flight closes the list instead of reopening it.
        searchBoxFocusEvent(false);
        searchingOn = true;
        if (mainActivity != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(activity, getString(R.string.app_name), getString(R.string.loading));
            model = new ProductSearchInputParamsModel();

            //Set the default filterCategory
            SearchKeywordResultFragment.filterCategory = "";
            SearchKeywordResultFragment.categorySearch = false;

            if (selectedCategoryModel != null) {
                switch (selectedCategoryModel.selectedLevel) {
                    // Level 1 sends only a group id, preferring a tapped suggestion's group over
                    // the selected one. filterCategory is set only when the selected category's id
                    // is used.
                    case 1:
                        model.categoryIDs = "";
                        model.categorySubGroupIDs = "";
                        if (catIdFromAutoFill.length() > 0) {
                            model.categoryGroupIDs = "" + catIdFromAutoFill;
                        } else {
                            model.categoryGroupIDs = "" + selectedCategoryModel.categoryId_lv_1;

                            //Category id filter for the search query displayed on the results page
                            SearchKeywordResultFragment.filterCategory = Integer.toString(selectedCategoryModel.categoryId_lv_1);
                        }
                        break;
                    // Levels 2 and 3 send the same two ids; only level 2 marks categorySearch. For
                    // example lv_1 = 5 and lv_2 = 12 give categoryIDs "12", categoryGroupIDs "5"
                    // and filterCategory "5".
                    case 2:
                        SearchKeywordResultFragment.categorySearch = true;
                        model.categoryIDs = "" + selectedCategoryModel.categoryId_lv_2;
                        model.categoryGroupIDs = "" + selectedCategoryModel.categoryId_lv_1;

                        SearchKeywordResultFragment.filterCategory = Integer.toString(selectedCategoryModel.categoryId_lv_1);
                        break;
                    case 3:
                        model.categoryIDs = "" + selectedCategoryModel.categoryId_lv_2;
                        model.categoryGroupIDs = "" + selectedCategoryModel.categoryId_lv_1;

                        SearchKeywordResultFragment.filterCategory = Integer.toString(selectedCategoryModel.categoryId_lv_1);
                        break;
                }
            } else {
                // Without a selected category, a suggestion's group id is sent as the group and
                // also becomes the result filter.
                if (catIdFromAutoFill.length() > 0) {
                    model.categoryIDs = "";
                    model.categorySubGroupIDs = "";
                    model.categoryGroupIDs = "" + catIdFromAutoFill;

                    SearchKeywordResultFragment.filterCategory = catIdFromAutoFill;
                }
            }
            // The suggestion group id is used by this search only.
            catIdFromAutoFill = "";

            // Every selected profile id is appended with a trailing comma, and the last comma is
            // cut off below. For example selected ids 3 and 8 give "3,8," and then "3,8".
            for (int i = 0; i < profileRows.size(); i++) {
                ProfileRow pRow = profileRows.get(i);
                if (pRow.isSelected) {
                    model.profilesExcludeIDs += pRow.profileID + ",";
                }
            }
            if (model.profilesExcludeIDs.length() > 0) {
                model.profilesExcludeIDs = (String) model.profilesExcludeIDs.subSequence(
                        0, model.profilesExcludeIDs.length() - 1);
            }
            // A keyword taken from a suggestion wins over the field text and is cleared so later
            // searches use the field. Only the typed text sets filterName.
            if (productNameString != null) {
                model.productName = productNameString;
                productNameString = null;
            } else {
                if (searchInputField.getText().length() > 0) {
                    model.productName = searchInputField.getText().toString();
                    SearchKeywordResultFragment.filterName = model.productName;
                }
            }
            // Emptying the field triggers afterTextChanged, which closes the suggestions again.
            searchInputField.setText("");

            // Ids are joined the same way as profiles; a single id such as "4," has length 2, so
            // the length > 1 test still strips its comma, and an empty list stays "".
            model.ingredientsIncludeIds = "";
            for (int i = 0; i < includeIngredientArray.size(); i++) {
                FODMAPLowIngredientModel foiModel = includeIngredientArray.get(i);
                model.ingredientsIncludeIds += foiModel.ingredientID + ",";
            }
            if (model.ingredientsIncludeIds.length() > 1) {
                model.ingredientsIncludeIds = model.ingredientsIncludeIds
                        .substring(0, model.ingredientsIncludeIds.length() - 1);
            }

            model.ingredientsExcludeIds = "";
            for (int i = 0; i < excludeIngredientArray.size(); i++) {
                FODMAPLowIngredientModel foiModel = excludeIngredientArray
                        .get(i);
                model.ingredientsExcludeIds += foiModel.ingredientID + ",";
            }
            if (model.ingredientsExcludeIds.length() > 1) {
                model.ingredientsExcludeIds = model.ingredientsExcludeIds
                        .substring(0, model.ingredientsExcludeIds.length() - 1);
            }

            CydeZaApplication application = (CydeZaApplication) getActivity().getApplication();
            application.updateEventOnGA("select_content","Product search","Product-Search","Keyword-Search",model.productName);

            PostAPI.getInstance(activity).requestSearchProductWith(new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject json) {
                    try {
                        // The progress dialog may no longer be showing when the response arrives,
                        // so any exception from cancel is ignored.
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                    // Reset before the null check, so a failed response still ends the searching
                    // state.
                    searchingOn = false;

                    // A null response leaves the screen as it is, with no navigation and no error
                    // message.
                    if (json != null) {
                        Bundle bundle = new Bundle();
                        // A hidden checkbox means specific profiles were chosen, so the result
                        // page gets shouldHideSmiley false; otherwise it gets the opposite of the
                        // checkbox.
                        if (onOffAllProfiles.getVisibility() != View.VISIBLE) {
                            bundle.putBoolean("shouldHideSmiley", false);
                        } else {
                            bundle.putBoolean("shouldHideSmiley", !onOffAllProfiles.isChecked());
                        }
                        bundle.putString("keyword", "");
                        bundle.putString("result", "");
                        // The whole response travels as a JSON string; keyword and result are sent
                        // empty.
                        bundle.putString("resultString", json.toString());

                        if (isAllProfiles == true) {
                            CydeZaApplication.searchingForEveryOne = true;
                        } else {
                            CydeZaApplication.searchingForEveryOne = false;
                        }
                        // The results fragment reads the profile list and the model from these
                        // static fields, not from the bundle.
                        CydeZaApplication.profileRows = profileRows;
                        SearchKeywordResultFragment.model = model;
                        SearchKeywordResultFragment.fromReadyMade = false;
                        ProductRowAdapter.fromFavourites = false;
                        SearchKeywordResultFragment frag = new SearchKeywordResultFragment();
                        frag.setArguments(bundle);
                        mainActivity.gotoFragment(frag, null, false, true);
                    }
                }
            }, this.model);
        }
    }

    /**
     * Loads the category tree for the category popup and shows a progress dialog until the
     * response arrives.
     */
    private void getSearchCategories() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
        PostAPI.getInstance(activity).requestGetSearchCategory(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject json) {
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                }
                // Only categoryMap is emptied before parsing; categoryMapLevel1 is filled by the
                // same parse call.
                categoryMap.clear();

                JSONResponse response = JSONHelper.getInstance().parseGetSearchcategories(json, categoryMap, categoryMapLevel1);
                // The application keeps a reference to this same list, not a separate copy.
                CydeZaApplication.categoryMapLevel1 = categoryMapLevel1;
                if (response.status == JSONHelper.STATUS_OK) {
                } else if (response.status == JSONHelper.STATUS_NO_CONNECTION) {
                    CydeZaApplication.showErrorModal(getActivity(), response.error);
                }
            }
        });
    }

    /**
     * Loads the account profiles into profileRows; no progress dialog is shown for this request.
     */
    private void getAccountDetails() {
        PostAPI.getInstance(activity).requestGetAccountDetails(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject jsonObject) {
                profileRows.clear();
                JSONResponse response = JSONHelper.getInstance().parseGetAccountDetails(jsonObject, profileRows, activity);
                // Every profile starts selected, matching the checked all-profiles state set in
                // onActivityCreated.
                for (int i = 0; i < profileRows.size(); i++) {
                    profileRows.get(i).isSelected = true;
                }

                if (response.status == JSONHelper.STATUS_OK) {
                } else if (response.status == JSONHelper.STATUS_NO_CONNECTION) {
                    CydeZaApplication.showErrorModal(getActivity(), response.error);
                }
            }
        });
    }

    /**
     * Resets category, keyword, suggestion category and ingredient filters and refreshes the menu
     * rows. Profile selection is kept.
     */
    public void clearSearchFields() {
        selectedCategoryModel = null;
        catIdFromAutoFill = "";
        categoryString = null;
        productNameString = null;
        includeIngredientArray.clear();
        excludeIngredientArray.clear();
        // Emptying the field also closes the suggestions through afterTextChanged.
        searchInputField.setText("");
        // Redraws the menu so its rows show "none" again for category and ingredients.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResultReceive(Object result, int requestCode) {
        switch (requestCode) {
            case 0:
                selectedCategoryModel = (CategoryModel) result;
                // A display name with at most one non-blank character is treated as no category,
                // so the row shows the "none selected" text.
                categoryString = selectedCategoryModel.nameToDisplay;
                if (categoryString.trim().length() <= 1) {
                    categoryString = null;
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 1:
                // An ingredient is added only if it is in neither list, so no ingredient is both
                // included and excluded. Code 1 checks the exclude list first and code 2 the
                // include list.
                FODMAPLowIngredientModel foiModel = (FODMAPLowIngredientModel) result;
                if (isIngredientInList(excludeIngredientArray, foiModel)) {
                    openAlert(getString(R.string.ingredient_already_excluded));
                } else if (isIngredientInList(includeIngredientArray, foiModel)) {
                    openAlert(getString(R.string.ingredient_already_included));
                } else {
                    excludeIngredientArray.add(foiModel);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                FODMAPLowIngredientModel lowIngrModel = (FODMAPLowIngredientModel) result;
                if (isIngredientInList(includeIngredientArray, lowIngrModel)) {
                    openAlert(getString(R.string.ingredient_already_included));
                } else if (isIngredientInList(excludeIngredientArray, lowIngrModel)) {
                    openAlert(getString(R.string.ingredient_already_excluded));
                } else {
                    includeIngredientArray.add(lowIngrModel);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                // The profile result arrives as text, which is trimmed before the checks below.
                profileString = (String) result;
                profileString = profileString.trim();
                // allSelected stays true when every profile is selected, including when there are no
                // profiles at all.
                boolean allSelected = true;
                for (int i = 0; i < profileRows.size(); i++) {
                    ProfileRow pRow = profileRows.get(i);
                    if (!pRow.isSelected) {
                        allSelected = false;
                        break;
                    }
                }
                // The checkbox is shown first and hidden again only when specific profiles are
                // named. setChecked calls onCheckedChanged only when the checked state changes;
                // that listener then selects or deselects every profile row.
                onOffAllProfiles.setVisibility(View.VISIBLE);
                if (allSelected) {
                    profileTxt.setText(getString(R.string.all_profiles));
                    onOffAllProfiles.setChecked(true);
                    isAllProfiles = true;
                } else if (profileString == null) {
                    profileTxt.setText(getString(R.string.all_profiles));
                    onOffAllProfiles.setChecked(true);
                    isAllProfiles = true;
                } else if (profileString.length() == 0) {
                    profileTxt.setText(getString(R.string.all_profiles));
                    onOffAllProfiles.setChecked(false);
                    isAllProfiles = false;
                } else {
                    profileTxt.setText(profileString);
                    onOffAllProfiles.setVisibility(View.GONE);
                    isAllProfiles = false;
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void openAlert(String alertMessage) {

        // Builds a light-themed message dialog that can only be closed with its OK button, not by
        // touching outside or pressing back.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setTitle("Message");
        builder.setMessage(alertMessage);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Linear scan that returns true at the first entry with the same ingredientID; an empty list
     * gives false.
     */
    private boolean isIngredientInList(List<FODMAPLowIngredientModel> list, FODMAPLowIngredientModel ingredient) {
        for (FODMAPLowIngredientModel foiModel : list) {
            if (foiModel.ingredientID == ingredient.ingredientID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed four-row menu whose positions match the click handler in onActivityCreated; the rows
     * have no item objects, so getItem and getItemId return placeholders.
     */
    public class SearchMenuAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context context;

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public SearchMenuAdapter(Context ctx) {
            context = ctx;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the texts always
            // come from the fragment's current fields.
            View rowView = mInflater.inflate(R.layout.search_main_basic_cell, parent,
                    false);
            rowView.setTag("");
            final ViewHolder holder;
            holder = new ViewHolder();
            holder.titleTextView = (TextView) rowView
                    .findViewById(R.id.titleTextView);
            holder.descTextView = (TextView) rowView
                    .findViewById(R.id.descTextView);
            switch (position) {
                case 0:
                    holder.titleTextView.setText(getResources().getString(
                            R.string.search_main_cell5_heading));
                    holder.descTextView.setText(""
                            + getResources().getString(
                            R.string.search_main_category)
                            + (categoryString == null ? getResources()
                            .getString(R.string.none_sel)
                            : categoryString));
                    break;
                case 1:
                    holder.titleTextView.setText(getResources().getString(
                            R.string.search_main_cell2_heading));
                    // Starts with the "none" string; the first ingredient replaces it and later
                    // ones are joined with " , ". For example Garlic and Onion give "Garlic ,
                    // Onion".
                    String excludeTemp = getResources().getString(
                            R.string.none);
                    for (int i = 0; i < excludeIngredientArray.size(); i++) {
                        excludeTemp = (i < 1 ? "" : excludeTemp + " , ")
                                + excludeIngredientArray.get(i).ingredientName;
                    }
                    holder.descTextView.setText(excludeTemp);
                    break;
                case 2:
                    holder.titleTextView.setText(getResources().getString(
                            R.string.search_main_cell3_heading));
                    String includeTemp = getResources().getString(
                            R.string.none);
                    for (int i = 0; i < includeIngredientArray.size(); i++) {
                        includeTemp = (i < 1 ? "" : includeTemp + " , ")
                                + includeIngredientArray.get(i).ingredientName;
                    }
                    holder.descTextView.setText(includeTemp);
                    break;
                case 3:
                    // The clear row uses the Lato-Light font and has an empty description.
                    holder.titleTextView.setText(R.string.clear);
                    holder.titleTextView.setTypeface(CydeZaApplication
                            .getFont("Lato-Light.ttf"));
                    holder.descTextView.setText("");
                    break;
            }
            return rowView;
        }

        private class ViewHolder {
            TextView titleTextView;
            TextView descTextView;
        }
    }

    /**
     * Runs when the user toggles the checkbox and also when onResultReceive calls setChecked with
     * a changed state. It resets the label and sets every profile row's isSelected to the new
     * state.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        profileTxt.setText(getString(R.string.all_profiles));
        if (isChecked) {
            isAllProfiles = true;
            for (int i = 0; i < profileRows.size(); i++) {
                ProfileRow pRow = profileRows.get(i);
                pRow.isSelected = true;
            }
        } else {
            isAllProfiles = false;
            for (int i = 0; i < profileRows.size(); i++) {
                ProfileRow pRow = profileRows.get(i);
                pRow.isSelected = false;
            }
        }
    }
}
