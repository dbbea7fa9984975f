/*
 * Builds the food-profile home screen: a search box with keyword-driven category suggestions, a
 * profile carousel that steps through the account's profiles, and three product pagers filled for
 * the shown profile. onCreateView inflates and wires the views and search listeners.
 * onActivityCreated then attaches the suggestion adapter, takes the host activity as
 * FoodProfileFlowInterface, checks push registration and calls setUpViews, which requests profiles
 * and browse categories. A profile reply sets currentProfileIndex and calls updateProfile, which
 * requests that profile's home products. Searches from the typed text, a suggestion or the browse
 * popup (via onResultReceive) each build a ProductSearchInputParamsModel, set static filters on
 * SearchKeywordResultFragment, and callSearchProductApi opens that fragment with the raw reply.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.adapters.LatestProductsAdapter;
import com.cydeza.cydeza.adapters.ProductCategoryAdapter;
import com.cydeza.cydeza.adapters.RecommendedProductsAdapter;
import com.cydeza.cydeza.adapters.ScannedProductsAdapter;
import com.cydeza.cydeza.customviews.CircleIndicator;
import com.cydeza.cydeza.fragments.ProfileInformationFragment;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.interfaces.SearchSelectionResultListener;
import com.cydeza.cydeza.models.HomeProductsModel;
import com.cydeza.cydeza.models.LatestProduct;
import com.cydeza.cydeza.models.ProfileRow;
import com.cydeza.cydeza.models.RecommendedProduct;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own clickable views and as the result listener of the browse
 * popup, which delivers a chosen CategoryModel through onResultReceive.
 */
public class HomeFragmentNew extends BaseMiddleFragment implements View.OnClickListener, SearchSelectionResultListener {

    /**
     * Search parameters built by the latest startSearch call; a new instance replaces it on every
     * search and is handed to SearchKeywordResultFragment.model when the reply arrives.
     */
    private ProductSearchInputParamsModel model;
    /**
     * Static, so every instance of this fragment shares it; onCreateView swaps in a fresh list,
     * getSearchCategories fills it, and the Browse tap opens the popup only when it is non-empty.
     */
    private static ArrayList<CategoryModel> categoryMap;
    /**
     * Filled alongside categoryMap and published by reference to
     * CydeZaApplication.categoryMapLevel1.
     */
    private static ArrayList<CategoryModel> categoryMapLevel1;
    private ImageView ivProfile;
    private FoodProfileFlowInterface foodProfileFlowInterface;
    private TextView tvProfileName;
    private View llAllergen;
    private View llIngredient, llLifeStyle, ivEditProfile;
    private View tvDownView;
    private View tvUpView, llProductView;
    private ViewPager vpRecommendedProducts, vpScannedProducts, vpLatestProduct;
    private CircleIndicator ciRecommendedProducts, ciScannedProducts, ciLatestProduct;
    private View llSuitableProducts, llUpdatedProducts, llScannedProducts;
    private View ivBack;
    private View ivNext;
    private TextView tvAllergenSelected;
    private TextView tvIngredientSelected;
    private TextView tvLifeStyleSelected;
    private RecommendedProductsAdapter recommendedProductsAdapter;
    private LatestProductsAdapter latestProductsAdapter;
    private List<LatestProduct> alstLatestProducts;
    private List<RecommendedProduct> alstRecommendedProducts;
    private View tvBrowse;
    private TextView tvAllergenCount;
    private TextView tvIngredientCount;
    private TextView tvLifeStyleCount;

    /**
     * Owned here but also published by reference to CydeZaApplication.profileRows, so clearing or
     * refilling it here changes what the application holds too.
     */
    private ArrayList<ProfileRow> profileRows = new ArrayList<ProfileRow>();
    /**
     * Index into profileRows of the profile on screen; the arrow handlers keep it between 0 and
     * size-1, and a shorter refreshed list resets it to 0.
     */
    private int currentProfileIndex = 0;
    private EditText etSearchHome;
    private ListView lvCategories;

    /**
     * Suggestions for the typed keyword, shown in lvCategories; list positions are one higher than
     * indexes here because of the header row.
     */
    private ArrayList<ProductCategoryModel> proCategories;
    private ProductCategoryAdapter categoryAdapter;
    /**
     * Set only when a suggestion is picked and cleared on Enter or Go, so startSearch can tell a
     * suggestion search from a typed one.
     */
    private String catIdFromAutoFill;
    private String productNameString;
    private TextView tvHeaderTitle;

    public HomeFragmentNew() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.home_fragment_new, container, false);
        // Fresh static lists each time the view is created; getSearchCategories later fills these
        // new lists.
        categoryMap = new ArrayList<>();
        categoryMapLevel1 = new ArrayList<>();

        // The pager adapters below keep these same list objects, so getHomeScreenProducts refills
        // them in place and notifies instead of creating new adapters.
        alstRecommendedProducts = new ArrayList<>();
        alstLatestProducts= new ArrayList<>();

        etSearchHome = (EditText) rootView.findViewById(R.id.et_search_home);
        etSearchHome.setOnClickListener(this);
        // Makes the keyboard show a Go key, which the listener below matches when no key event is
        // passed.
        etSearchHome.setImeOptions(EditorInfo.IME_ACTION_GO);
        etSearchHome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter matches only on key-down, so the key-up returns false and the
                // search runs once. The keyboard's Go matches only when it passes no key event.
                if((event != null && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || ((event == null && actionId == EditorInfo.IME_ACTION_GO) )){
                    // With both cleared, startSearch takes the product name from the typed text
                    // and applies no category group filter.
                    productNameString = null;
                    catIdFromAutoFill = null;
                    startSearch();
                    CydeZaApplication.hideSoftKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
        etSearchHome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the suggestion list; clearing the box after a search or from
                // the header row also passes through here.
                if (etSearchHome.getText().toString().isEmpty()) {
                    //hide the search options
                    CydeZaApplication.hideSoftKeyboard(getActivity());
                    lvCategories.setVisibility(View.GONE);

                } else if (etSearchHome.getText().length() > 2) {
                    // Static keyword shared with the adapter; the item click later reads it back
                    // as the product name of a suggestion search.
                    ProductCategoryAdapter.searchKeyword=etSearchHome.getText().toString();

                    tvHeaderTitle.setText(ProductCategoryAdapter.searchKeyword);
                    getCategoriesForProduct(etSearchHome.getText().toString());
                }
            }
        });

        // The watcher above uses lvCategories and tvHeaderTitle only when the text changes, which
        // happens after these assignments run.
        lvCategories = (ListView) rootView.findViewById(R.id.lv_categories);

        // Inflated against the list for its layout params but not attached, then added as a header
        // so it becomes row 0 and shows the keyword.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.search_clear_cell,lvCategories,false);
        tvHeaderTitle = (TextView) header.findViewById(R.id.keyword);
        lvCategories.addHeaderView(header);

        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is the header: it hides the list and empties the box, which also runs the
                // watcher's empty branch.
                if(position == 0){
                    lvCategories.setVisibility(View.GONE);
                    etSearchHome.setText("");
                }
                else{

                    // Removes the header offset: tapping the first suggestion gives position 1,
                    // which reads proCategories.get(0).
                    position = position - 1;
                    ProductCategoryModel selectedCategory = proCategories.get(position);
                    // The keyword and the chosen suggestion's group ID become the product name and
                    // category group filter in startSearch.
                    productNameString = ProductCategoryAdapter.searchKeyword;
                    catIdFromAutoFill = Long.toString(selectedCategory.categorygroupID);

                    lvCategories.setVisibility(View.GONE);
                    // The suggestions are dropped before searching so the list starts empty the
                    // next time text is typed.
                    proCategories.clear();
                    categoryAdapter.notifyDataSetChanged();
                    startSearch();
                }
            }
        });

        ivProfile = (ImageView) rootView.findViewById(R.id.fragment_home_iv_profile);
        tvProfileName = (TextView) rootView.findViewById(R.id.fragment_home_tv_profile_name);
        ivBack = rootView.findViewById(R.id.fragment_home_iv_previous_profile);
        ivNext = rootView.findViewById(R.id.fragment_home_iv_next_profile);
        tvDownView = rootView.findViewById(R.id.fragment_home_iv_down_view);
        tvUpView = rootView.findViewById(R.id.fragment_home_iv_up_view);
        llProductView = rootView.findViewById(R.id.fragment_home_profile_ll_product_container);
        tvBrowse = rootView.findViewById(R.id.fragment_home_tv_browse);
        tvAllergenCount = (TextView) rootView.findViewById(R.id.fragment_home_tv_allergen_count);
        tvIngredientCount = (TextView) rootView.findViewById(R.id.fragment_home_tv_ingredient_count);
        tvLifeStyleCount = (TextView) rootView.findViewById(R.id.fragment_home_tv_lifestyle_count);
        vpRecommendedProducts = (ViewPager) rootView.findViewById(R.id.fragment_home_vp_recommended_products);
        ciRecommendedProducts = (CircleIndicator) rootView.findViewById(R.id.fragment_home_ci_recommended_productsindicator);
        vpScannedProducts = (ViewPager) rootView.findViewById(R.id.fragment_home_vp_scanned_products);
        ciScannedProducts = (CircleIndicator) rootView.findViewById(R.id.fragment_home_ci_scanned_productsindicator);
        llSuitableProducts = rootView.findViewById(R.id.ll_home_recommended_products);
        llUpdatedProducts = rootView.findViewById(R.id.ll_home_latest_products);
        llScannedProducts = rootView.findViewById(R.id.ll_home_scanned_products);
        vpLatestProduct = (ViewPager) rootView.findViewById(R.id.fragment_home_vp_latest_products);
        ciLatestProduct = (CircleIndicator) rootView.findViewById(R.id.fragment_home_ci_latest_product);
        tvAllergenSelected = (TextView) rootView.findViewById(R.id.fragment_home_tv_allergen_selected);
        tvIngredientSelected = (TextView) rootView.findViewById(R.id.fragment_home_tv_ingredient_selected);
        tvLifeStyleSelected = (TextView) rootView.findViewById(R.id.fragment_home_tv_life_selected);

        // If building either adapter throws, the exception is logged and the view is still
        // returned with that pager left without an adapter.
        try {
            recommendedProductsAdapter = new RecommendedProductsAdapter(getFragmentManager(), alstRecommendedProducts);
            vpRecommendedProducts.setAdapter(recommendedProductsAdapter);
            ciRecommendedProducts.setViewPager(vpRecommendedProducts);

            latestProductsAdapter = new LatestProductsAdapter(getFragmentManager(), alstLatestProducts);
            vpLatestProduct.setAdapter(latestProductsAdapter);
            ciLatestProduct.setViewPager(vpLatestProduct);

        } catch (Exception e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
        ivEditProfile = rootView.findViewById(R.id.fragment_home_iv_edit_profile);
        llAllergen = rootView.findViewById(R.id.fragment_home_ll_allergen);
        llIngredient = rootView.findViewById(R.id.fragment_home_ll_ingredient);
        llLifeStyle = rootView.findViewById(R.id.fragment_home_ll_lifestyle);
        // These three rows get clicks from the start; the slide animations later remove and
        // restore these same listeners.
        llAllergen.setOnClickListener(this);
        llIngredient.setOnClickListener(this);
        llLifeStyle.setOnClickListener(this);

        return rootView;
    }

    /**
     * Runs from onActivityCreated once foodProfileFlowInterface is set; it wires the remaining
     * clickable views and starts the profile and browse-category requests.
     */
    private void setUpViews() {
        ivBack.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        tvDownView.setOnClickListener(this);
        tvUpView.setOnClickListener(this);
        tvBrowse.setOnClickListener(this);
        ivEditProfile.setOnClickListener(this);
        refreshProfileList();
        getSearchCategories();
    }

    /**
     * Dims an arrow to half opacity at either end, e.g. with 3 profiles index 0 dims back, index 2
     * dims next and index 1 dims neither; then shows the current profile and requests its
     * products.
     */
    private void updateProfile(Activity activity) {
        ivBack.setAlpha((float) (currentProfileIndex <= 0 ? 0.5 : 1));
        ivNext.setAlpha((float) (currentProfileIndex == profileRows.size() - 1 ? 0.5 : 1));
        if (profileRows == null || profileRows.isEmpty()) {
            return;
        }
        if (currentProfileIndex >= 0 && currentProfileIndex < profileRows.size()) {
            // Every call starts a new home-products request with its own progress dialog, so each
            // arrow step reloads the pagers.
            getHomeScreenProducts(profileRows.get(currentProfileIndex).profileID);
            ProfileRow profileRow = profileRows.get(currentProfileIndex);
            // Loads the stored avatar file for the profile, falling back to a female or male icon
            // by the profile's gender.
            CydeZaApplication.loadImageFileWithPicasso(new File(CydeZaApplication.loadProfileAvatarPath(activity, profileRow.profileID)), ivProfile, profileRow.isGenderFemale() ? R.drawable.ico_profile_female : R.drawable.ico_profile_male);
            tvProfileName.setText(profileRow.firstName);
            tvAllergenCount.setText(Integer.toString(profileRow.numOfAllergies));
            tvIngredientCount.setText(Integer.toString(profileRow.numOfIntolerances));
            tvLifeStyleCount.setText(Integer.toString(profileRow.numOfLifeStyle));
            // Each count view carries the shown profile's index as a string tag.
            tvAllergenCount.setTag(Integer.toString(currentProfileIndex));
            tvIngredientCount.setTag(Integer.toString(currentProfileIndex));
            tvLifeStyleCount.setTag(Integer.toString(currentProfileIndex));

            tvAllergenSelected.setText(profileRow.getAllergenList());
            tvIngredientSelected.setText(profileRow.getIntoleranceList());
            tvLifeStyleSelected.setText(profileRow.getLifestyleList());
        }
    }


    @Override
    public void onClick(View view) {

        // Ignores clicks once the fragment has no activity, since every branch below uses it.
        if (getActivity() == null) {
            return;
        }

        switch (view.getId()) {
            // Taps on the search box do nothing here; searches start from the editor action, a
            // suggestion or the popup.
            case R.id.et_search_home:

                break;
            case R.id.fragment_home_iv_previous_profile:
                // Moves back only above 0, and the next branch moves forward only below the last
                // index, so the index never leaves the list.
                if (currentProfileIndex > 0) {
                    --currentProfileIndex;
                    updateProfile(getActivity());
                }
                break;
            case R.id.fragment_home_iv_next_profile:
                if (profileRows != null && (!profileRows.isEmpty()) && currentProfileIndex != profileRows.size() - 1) {
                    ++currentProfileIndex;
                    updateProfile(getActivity());
                }
                break;
            // Down slides the product container away and up slides it back, through
            // openSearchView.
            case R.id.fragment_home_iv_down_view:
                openSearchView(true);
                break;
            case R.id.fragment_home_iv_up_view:
                openSearchView(false);
                break;
            case R.id.fragment_home_tv_browse:

                // Before the browse categories have loaded the tap is ignored.
                if (!categoryMap.isEmpty()) {
                    SearchCategoryPopup searchCategoryPopup = new SearchCategoryPopup(getActivity(), this);
                    searchCategoryPopup.setCategoryMaps(categoryMap, categoryMapLevel1);
                    // The popup is built with this fragment as its listener, so the picked
                    // category arrives in onResultReceive.
                    searchCategoryPopup.fragment = this;
                    searchCategoryPopup.show();
                }

                break;

            case R.id.fragment_home_iv_edit_profile:
                // With no profiles loaded the tap does nothing.
                if (profileRows == null || profileRows.isEmpty()) {
                    return;
                }

                ((MainActivity)getActivity()).hideBurgerMenu();
                ((MainActivity)getActivity()).gotoFragment(ProfileInformationFragment.newInstance(true, profileRows.get(currentProfileIndex).getProfileID(), currentProfileIndex == 0), null, false, true);
                break;

            case R.id.fragment_home_ll_allergen:
                if (profileRows == null || profileRows.isEmpty()) {
                    return;
                }

                ((MainActivity)getActivity()).hideBurgerMenu();
                // foodProfileFlowInterface is the host activity set in onActivityCreated; each of
                // the three rows moves to its category screen for the shown profile with false as
                // the second argument.
                ProfileRow row = profileRows.get(currentProfileIndex);
                foodProfileFlowInterface.moveToAllergensCategoryFragment(row.profileID, false);
                break;
            case R.id.fragment_home_ll_ingredient:
                if (profileRows == null || profileRows.isEmpty()) {
                    return;
                }

                ((MainActivity)getActivity()).hideBurgerMenu();
                row = profileRows.get(currentProfileIndex);
                foodProfileFlowInterface.moveToIngredientsCategoryFragment(row.getProfileID(), false);
                break;
            case R.id.fragment_home_ll_lifestyle:
                if (profileRows == null || profileRows.isEmpty()) {
                    return;
                }
                ((MainActivity)getActivity()).hideBurgerMenu();
                row = profileRows.get(currentProfileIndex);
                foodProfileFlowInterface.moveToLifeStylesCategoryFragment(row.getProfileID(), false);
                break;

        }

    }


    /**
     * true slides the product container down and out, false slides it back up.
     */
    private void openSearchView(boolean openAll) {
        llProductView.startAnimation(openAll ? getTopToBottomAnimation() : getBottomToTopAnimation());
    }

    /**
     * Moves the container from its place down by one full parent height over 500 ms, speeding up
     * as it goes.
     */
    private Animation getTopToBottomAnimation() {
        Animation topToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        topToBottom.setDuration(500);
        topToBottom.setInterpolator(new AccelerateInterpolator());
        topToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation only draws the view displaced, so it is made invisible at the end
                // to stay hidden; edit and the three row clicks become active while it is hidden.
                llProductView.setVisibility(View.INVISIBLE);
                tvDownView.setVisibility(View.INVISIBLE);
                ivEditProfile.setVisibility(View.VISIBLE);
                llAllergen.setOnClickListener(HomeFragmentNew.this);
                llIngredient.setOnClickListener(HomeFragmentNew.this);
                llLifeStyle.setOnClickListener(HomeFragmentNew.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return topToBottom;
    }

    /**
     * Reverse slide: starts one parent height below and ends at the normal place; the down arrow
     * shows as it starts.
     */
    private Animation getBottomToTopAnimation() {
        Animation bottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        bottomToTop.setDuration(500);
        bottomToTop.setInterpolator(new AccelerateInterpolator());
        bottomToTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvDownView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Once back in place the container shows, edit hides, and the three rows stop
                // taking clicks until the container is slid away again.
                llProductView.setVisibility(View.VISIBLE);
                ivEditProfile.setVisibility(View.INVISIBLE);
                llAllergen.setOnClickListener(null);
                llIngredient.setOnClickListener(null);
                llLifeStyle.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return bottomToTop;
    }

    /**
     * Shows the shared progress dialog only when none is shown. A reply clears and refills
     * profileRows, and that same list is published to CydeZaApplication.profileRows.
     */
    public void refreshProfileList() {
        if (!CydeZaApplication.progressShown)
            CydeZaApplication.showProgressDialog(getContext());
        PostAPI.getInstance(getActivity()).requestGetAccountDetails(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response != null) {
                    profileRows.clear();
                    // Parsing fills profileRows from the reply and returns the status.
                    JSONResponse jsonResponse = JSONHelper.getInstance().parseGetAccountDetails(response, profileRows, getActivity());

                    if (CydeZaApplication.progressShown) {
                        CydeZaApplication.showProgressDialog(getActivity());
                    }

                    CydeZaApplication.profileRows = profileRows;
                    if (jsonResponse.status == JSONHelper.STATUS_OK) {
                        if (!profileRows.isEmpty()) {
                            // A shorter list resets the index: index 3 with a 2-row reply becomes
                            // 0.
                            if (currentProfileIndex > profileRows.size() - 1) {
                                currentProfileIndex = 0;
                            }
                            updateProfile(getActivity());
                        }
                    } else if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                        CydeZaApplication.showErrorModal(getActivity(), jsonResponse.error);
                    }
                } else if (CydeZaApplication.progressShown) {
                    CydeZaApplication.showProgressDialog(getActivity());
                }
            }
        });
    }

    /**
     * Shows a local progress dialog, parses the reply with Gson into HomeProductsModel, and shows
     * each of the three sections only when its list is non-empty, hiding it otherwise.
     */
    private void getHomeScreenProducts(String profileId){
        if(getActivity()!=null || isAdded()){
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(),getString(R.string.app_name),getString(R.string.loading));
            PostAPI.getInstance(getActivity()).getHomeScreenProducts(new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject response) {
                    try{
                        // Any exception thrown while cancelling the dialog is ignored so the reply
                        // is still handled.
                        progressDialog.cancel();
                    }catch(Exception e){}
                    if (response != null) {

                        Gson gson = new GsonBuilder().create();
                        HomeProductsModel home = gson.fromJson(response.toString(), HomeProductsModel.class);
                        // A status other than OK leaves all three sections as they were.
                        if(home.getStatus() == JSONHelper.STATUS_OK){

                            if(!home.getRecommendedProductList().isEmpty()){
                                llSuitableProducts.setVisibility(View.VISIBLE);

                                if(alstLatestProducts!=null){
                                    alstRecommendedProducts.clear();
                                    alstRecommendedProducts.addAll(home.getRecommendedProductList());
                                    recommendedProductsAdapter.notifyDataSetChanged();
                                    ciRecommendedProducts.setViewPager(vpRecommendedProducts);
                                }

                            }else{
                                llSuitableProducts.setVisibility(View.GONE);
                            }

                            if(!home.getLatestProductList().isEmpty()){
                                llUpdatedProducts.setVisibility(View.VISIBLE);

                                alstLatestProducts.clear();
                                alstLatestProducts.addAll(home.getLatestProductList());
                                latestProductsAdapter.notifyDataSetChanged();
                                ciLatestProduct.setViewPager(vpLatestProduct);

                            }else{
                                llUpdatedProducts.setVisibility(View.GONE);
                            }

                            if(!home.getProductScannedList().isEmpty()){
                                llScannedProducts.setVisibility(View.VISIBLE);

                                // Scanned products get a new adapter on each reply rather than a
                                // refilled list.
                                vpScannedProducts.setAdapter(new ScannedProductsAdapter(getFragmentManager(), home.getProductScannedList()));
                                ciScannedProducts.setViewPager(vpScannedProducts);

                            }else{
                                llScannedProducts.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            },profileId);
        }
    }

    /**
     * Loads the browse categories into the two static maps; parsing errors go to Crashlytics,
     * which can leave the maps partly filled.
     */
    private void getSearchCategories() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.loading));
        PostAPI.getInstance(getActivity()).requestGetSearchCategory(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                try{
                    progressDialog.cancel();
                }catch(Exception e){}
                if (response != null) {
                    try {
                        // Only categoryMap is cleared before parsing; categoryMapLevel1 is passed
                        // as it stands.
                        categoryMap.clear();
                        JSONResponse jsonResponse = JSONHelper.getInstance().parseGetSearchcategories(response, categoryMap, categoryMapLevel1);
                        // Publishes the same list object, so later changes to it are visible
                        // through the application too.
                        CydeZaApplication.categoryMapLevel1 = categoryMapLevel1;
                        if (jsonResponse.status != JSONHelper.STATUS_OK) {
                            if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                                CydeZaApplication.showErrorModal(getActivity(), jsonResponse.error);
                            }
                        }

                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * Without a stored token nothing happens; with one but no "deviceTokenSaved" key the user is
     * asked; with the key true the token is sent again; with it false nothing is sent.
     */
    private void checkFCMRegistration() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CydeZaApplication.getAppContext());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        String deviceToken = sharedPreferences.getString("deviceToken", "");
        if (!deviceToken.isEmpty()) {
            if (!sharedPreferences.contains("deviceTokenSaved")) {
                showNotificationsPreferenceDialog();
            } else {
                if (sharedPreferences.getBoolean("deviceTokenSaved", false)) {
                    PostAPI.getInstance(getActivity()).setDeviceToken(sharedPreferences.getString("deviceToken", ""), new PostAPI.PostResponseHandler() {
                        @Override
                        public void onPostResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    // The reply's "Status" is read as an int; a missing or
                                    // non-numeric value throws JSONException, which is logged.
                                    if (response.getInt("Status") == JSONHelper.STATUS_OK) {
                                        editor.putBoolean("deviceTokenSaved", true);
                                        editor.apply();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException jsonEx) {
                                    new AppUtils().logCydeZaException(getClass().getSimpleName(), jsonEx);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Yes sends the token and stores true only on an OK reply, so a failed send leaves the key
     * absent and the question returns the next time onActivityCreated runs; No stores false so the
     * token is not sent again; the close icon writes nothing.
     */
    private void showNotificationsPreferenceDialog(){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CydeZaApplication.getAppContext());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside does not close it, so the user must pick an answer or use the close
        // icon.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_push_notification);
        Button yesButton = (Button) dialog.findViewById(R.id.yes_button_push);
        Button noButton = (Button) dialog.findViewById(R.id.no_button_push);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                PostAPI.getInstance(getActivity()).setDeviceToken(sharedPreferences.getString("deviceToken", ""), new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getInt("Status") == JSONHelper.STATUS_OK) {
                                    editor.putBoolean("deviceTokenSaved", true);
                                    editor.apply();
                                } else {

                                    Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException jsonEx) {
                                new AppUtils().logCydeZaException(getClass().getSimpleName(), jsonEx);
                            }
                        }
                    }
                });

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("deviceTokenSaved", false);
                // commit writes synchronously, unlike the apply used on the success path.
                editor.commit();
                dialog.dismiss();
            }
        });
        ImageView imageView = (ImageView) dialog.findViewById(R.id.closeBtnImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * Order matters: the suggestion adapter must be on lvCategories before any suggestion reply
     * notifies it, and foodProfileFlowInterface must be set before the row clicks use it;
     * setUpViews runs last.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        proCategories = new ArrayList<>();
        categoryAdapter = new ProductCategoryAdapter(getContext(), proCategories);
        lvCategories.setAdapter(categoryAdapter);

        // Throws ClassCastException if the host activity does not implement
        // FoodProfileFlowInterface.
        foodProfileFlowInterface = (FoodProfileFlowInterface) getActivity();
        checkFCMRegistration();
        setUpViews();

        // analytics
        ((CydeZaApplication) getActivity().getApplication()).updateEventOnGA("select_content","FM Home Screen",null,null,null);
    }

    /**
     * The code is ignored; any result is cast to CategoryModel and starts a category search.
     */
    @Override
    public void onResultReceive(Object resultData, int code) {
        startSearch((CategoryModel)resultData);
    }

    /**
     * Search from the typed text or a suggestion; it resets the static result filters first so
     * nothing from an earlier search carries over.
     */
    private void startSearch(){

        lvCategories.setVisibility(View.GONE);

        model = new ProductSearchInputParamsModel();

        SearchKeywordResultFragment.filterCategory="";
        SearchKeywordResultFragment.filterName = "";
        SearchKeywordResultFragment.categorySearch = false;

        if(catIdFromAutoFill != null && catIdFromAutoFill.length() > 0) {
            model.categoryIDs = "";
            model.categorySubGroupIDs = "";
            model.categoryGroupIDs = "" + catIdFromAutoFill;
            SearchKeywordResultFragment.filterCategory = catIdFromAutoFill;
        }

        // A suggestion search uses the saved keyword; only a typed search also copies the name
        // into filterName.
        if(productNameString!=null){
            model.productName = productNameString;
        }else if(etSearchHome.getText().length() > 0) {
            model.productName = etSearchHome.getText().toString();
            SearchKeywordResultFragment.filterName = model.productName;
        }

        // Each selected profile appends its ID and a comma, so selected IDs 12 and 40 add "12,40,"
        // to profilesExcludeIDs.
        for (int i = 0; i < profileRows.size(); i++) {
            ProfileRow row = profileRows.get(i);
            if (row.isSelected) {
                model.profilesExcludeIDs += row.profileID + ",";
            }
        }

        // Clearing the box runs the watcher's empty branch, hiding the keyboard and suggestions
        // before the request goes out.
        etSearchHome.setText("");

        callSearchProductApi();
    }

    /**
     * Search from a popup category with no product name; profile exclusions are built as in the
     * typed search.
     */
    private void startSearch(CategoryModel categoryModel){

        model = new ProductSearchInputParamsModel();

        SearchKeywordResultFragment.filterCategory="";
        SearchKeywordResultFragment.filterName = "";
        SearchKeywordResultFragment.categorySearch = false;

        for (int i = 0; i < profileRows.size(); i++) {
            ProfileRow row = profileRows.get(i);
            if (row.isSelected) {
                model.profilesExcludeIDs += row.profileID + ",";
            }
        }

        if(categoryModel != null) {

            switch (categoryModel.selectedLevel) {

                // Level 1 filters by group only; levels 2 and 3 both send the level-2 ID as
                // category and the level-1 ID as group, and any other level sends no category
                // filter.
                case 1:
                    model.categoryIDs = "";
                    model.categorySubGroupIDs = "";
                    model.categoryGroupIDs = "" + categoryModel.categoryId_lv_1;
                    SearchKeywordResultFragment.filterCategory = Integer.toString(categoryModel.categoryId_lv_1);
                    break;
                case 2:
                    SearchKeywordResultFragment.categorySearch = false;
                    model.categoryIDs = "" + categoryModel.categoryId_lv_2;
                    model.categoryGroupIDs = "" + categoryModel.categoryId_lv_1;
                    SearchKeywordResultFragment.filterCategory=Integer.toString(categoryModel.categoryId_lv_1);
                    break;
                case 3:
                    model.categoryIDs = "" + categoryModel.categoryId_lv_2;
                    model.categoryGroupIDs = "" + categoryModel.categoryId_lv_1;
                    SearchKeywordResultFragment.filterCategory=Integer.toString(categoryModel.categoryId_lv_1);
                    break;
                default:
                    break;
            }
        }

        callSearchProductApi();
    }

    /**
     * Logs an analytics event with the product name, sends model, and on a non-null reply opens
     * SearchKeywordResultFragment with the raw reply JSON; a null reply only closes the dialog.
     */
    private void callSearchProductApi(){
        ((CydeZaApplication) getActivity().getApplication()).updateEventOnGA("select_content","Product search","Product-Search","Keyword-Search",model.productName);

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.loading));
        PostAPI.getInstance(getActivity()).requestSearchProductWith(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {

                try{
                    progressDialog.cancel();
                }catch(Exception e){}

                if(response!=null){


                    Bundle extras = new Bundle();
                    extras.putBoolean("shouldHideSmiley",false);
                    extras.putString("keyword","");
                    extras.putString("result","");
                    extras.putString("resultString",response.toString());

                    CydeZaApplication.searchingForEveryOne = false;
                    // The result fragment reads the model, the profile list and the source flags
                    // from these static fields rather than from its arguments.
                    CydeZaApplication.profileRows = profileRows;
                    if(model==null){
                        model = new ProductSearchInputParamsModel();
                    }
                    SearchKeywordResultFragment.model = model;
                    SearchKeywordResultFragment.fromReadyMade = false;
                    ProductRowAdapter.fromFavourites = false;
                    SearchKeywordResultFragment fragment = new SearchKeywordResultFragment();
                    fragment.setArguments(extras);

                    if(lvCategories.getVisibility()==View.VISIBLE)
                        lvCategories.setVisibility(View.GONE);

                    ((MainActivity) getActivity()).gotoFragment(fragment,extras,false,true);
                }
            }
        },model);

    }

    /**
     * Each reply clears and refills the suggestions; the list opens only on an OK status and only
     * while the box still has non-blank text, so a reply that arrives after the box was cleared
     * does not reopen it.
     */
    private void getCategoriesForProduct(String product) {

        PostAPI.getInstance(getActivity()).requestGetProductCategoryLists(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response != null) {
                    proCategories.clear();
                    JSONResponse jsonResponse = JSONHelper.getInstance().parseProductCategories(response, proCategories);
                    // The adapter is notified before the status check, so a failing reply still
                    // leaves the shown list empty.
                    categoryAdapter.notifyDataSetChanged();

                    if (jsonResponse.status != JSONHelper.STATUS_OK) {
                        if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                            CydeZaApplication.showErrorModal(getContext(), jsonResponse.error);
                        }
                        return;
                    }
                    if(getContext()!= null && !etSearchHome.getText().toString().trim().isEmpty()){
                        // Makes the header row visible before the list is shown.
                        lvCategories.findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
                        lvCategories.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, product);

    }

    /**
     * Dismisses and releases the shared application progress dialog, but only when one exists and
     * progressShown is false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!CydeZaApplication.progressShown && (CydeZaApplication.progressDialog != null)) {
            CydeZaApplication.progressDialog.dismiss();
            CydeZaApplication.progressDialog = null;
        }
    }
}
