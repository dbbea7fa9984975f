/*
 * Shows a list of product search results with four filter buttons (category, sugar, last-updated
 * and profile), each opening a ProductFiltersFragment whose choice comes back through
 * onListFragmentInteraction. onActivityCreated loads rows from one of three argument sources: a
 * raw response string, a parcelled row list, or a keyword request. Category and profile choices
 * edit the shared static model and query the server again. Sugar and update-date choices narrow
 * productRows locally. Each filter writes into displayRows, the list the adapter wraps, and
 * finishes with setCountLabel, which reads filterName and then clears it.
 */
package com.cydeza.cydeza;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.models.ProfileRow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordResultFragment extends BaseMiddleFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, ProductFiltersFragment.OnListFragmentInteractionListener {
	/**
	 * Argument key read in onActivityCreated; when the flag is true the adapter is told to hide
	 * its smiley.
	 */
	public static final String SHOULD_HIDE_SMILEY = "shouldHideSmiley";
	private boolean shouldHideSmiley;
	/**
	 * Static, so it is shared by every instance; onCreateView replaces it with an empty list, and
	 * callProfileFilter keeps at most one profile in it.
	 */
	public static ArrayList<ProfileRow> filterProfile;
	/**
	 * Static request parameters read by every search request after load. callCategoryFilterApi and
	 * callProfileFilter change fields in place, so values set by one filter stay in the next
	 * request. It must be non-null before either runs.
	 */
	public static ProductSearchInputParamsModel model;
	Context context;
	MainActivity mainActivity;
	TextView titleTextView;
	TextView resultsCountTextView;
	private String resultString;

	private boolean isResult;
	private String keyword;
	private ListView productList;
	/**
	 * filterName is the prefix of the count label; setCountLabel consumes it and resets it to "".
	 */
	public static String filterCategory, filterName;
	/**
	 * When true, the title shows readyMadeSearchName and the whole filter bar is hidden.
	 */
	public static boolean fromReadyMade = false;
    public static boolean categorySearch = false;
	/**
	 * When non-null, tapping a row returns that row to the shopping list instead of opening its
	 * details.
	 */
	private FragmentResult fragmentReturningResult;
	public static ShoppingListDetailFragment shoppingListDetailFragment;
	public static String readyMadeSearchName;
	/**
	 * Positions match the cases in prepareArrayWithSortingFilter.
	 */
	String[] sortOptions = {"Alphabetically", "Updates - Last 30 days", "Updates - Last 60 days"};
	/**
	 * Position 0 resets the list; every other entry is compared exactly with
	 * ProductRow.sugarContent.
	 */
	String[] sugarOptions = {"All", "Zero", "Low", "Medium", "High"};
	/**
	 * 1 is category, 2 sugar, 3 sorting, 4 profile; onClick sets it and onListFragmentInteraction
	 * dispatches on it. It is 0 until a button is tapped, and 0 dispatches nothing.
	 */
	private int currentSelectedFilterIndex;
	/**
	 * An empty value means no sugar filter; a non-empty value is applied again after every fresh
	 * response.
	 */
	private String filterSugar;
	private View tvNoRecords;
	/**
	 * Rows from the latest parsed response; the local filters always start from this list, not
	 * from displayRows.
	 */
	private ArrayList<ProductRow> productRows = null;
	/**
	 * Created once in onActivityCreated and only cleared and refilled afterwards, so the adapter
	 * keeps the same list object.
	 */
	private ArrayList<ProductRow> displayRows = null;
	/**
	 * Filled only while still null, so it keeps the first loaded result set; resetProductsList
	 * restores from it.
	 */
	private ArrayList<ProductRow> allProductRows = null;
	private ProductRowAdapter productRowsAdapter = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_keyword_result_fragment, container, false);
        // Cleared on every view creation, so a profile chosen earlier no longer counts as
        // selected.
        filterProfile = new ArrayList<>();
		productList = (ListView) view.findViewById(R.id.lv_products);
		productList.setOnItemClickListener(this);
		resultsCountTextView = (TextView) view.findViewById(R.id.textView2);
		titleTextView = (TextView) view.findViewById(R.id.title_text_view);
		tvNoRecords = view.findViewById(R.id.tv_no_records);
		filterSugar = "";
		if(fromReadyMade){
			titleTextView.setText(readyMadeSearchName);
		}
		else{
			titleTextView.setText(getActivity().getResources().getString(R.string.search_results));
		}
		// The buttons are wired even in the ready-made case, where the bar holding them is then
		// hidden.
		prepareViews(view);
		if(fromReadyMade){
			view.findViewById(R.id.ll_search_filters_layout).setVisibility(View.GONE);
		}
		else{
			resultsCountTextView.setVisibility(View.VISIBLE);
		}
		ImageView backImage = (ImageView) view.findViewById(R.id.backbtn);
		backImage.setOnClickListener(this);
		return view;
	}

	private void prepareViews(View view) {
		view.findViewById(R.id.tv_sort_by_listed_products_filter).setOnClickListener(this);
		view.findViewById(R.id.tv_category_products_filter).setOnClickListener(this);
		view.findViewById(R.id.tv_sugar_products_filter).setOnClickListener(this);
		view.findViewById(R.id.tv_sort_by_profile_filter).setOnClickListener(this);
	}




	/**
	 * which picks a level-1 category entry. Its id becomes categoryGroupIDs and categoryIDs is
	 * emptied, so the new search is by category group only.
	 */
	private void callCategoryFilterApi(int which) {

		final CategoryModel categoryModel = CydeZaApplication.categoryMapLevel1.get(which);
		filterCategory = Integer.toString(categoryModel.categoryId_lv_1);
		filterName = categoryModel.categoryName_lv_1;
		final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, getString(R.string.app_name), getString(R.string.loading));
		model.categoryGroupIDs = filterCategory;
		model.categoryIDs = "";
		PostAPI.getInstance(mainActivity).requestSearchProductWith(new PostAPI.PostResponseHandler() {
			@Override
			public void onPostResponse(JSONObject msg) {
				try {
					// The dialog is closed before the null check, so a null response still
					// dismisses it.
					progressDialog.cancel();
				} catch (Exception e) {
				}
				if (msg != null) {
					resultString = msg.toString();
					// parseResult appends to displayRows, so it is emptied first to avoid keeping
					// the old rows.
					displayRows.clear();
					// true suppresses the "No products found" popup for category results.
					parseResult(resultString, true);

					// Applies the active sugar choice to the new rows, e.g. "Low" keeps only rows
					// whose sugarContent is "Low".
					if(filterSugar.length() > 0){
						prepareArrayWithSugarFilter();
					}
				}

			}

		}, model);

	}

	public void prepareArrayWithSortingFilter(int which) {
		// Set before filtering so the label reads, for example, "Updates - Last 30 days: 12"
		// followed by str_items.
		filterName = sortOptions[which];
		switch(which){
			case 0:
				// Position 0 restores allProductRows and also clears the sugar choice.
				resetProductsList();
				break;
			case 1:
				prepareArrayWithDaysFilter(30);
				break;
			case 2:
				prepareArrayWith60DaysFilter();
				break;
		}

	}

	/**
	 * Matches the lowercased lastModified exactly, so with days 30 a row marked "Last 30 days" is
	 * kept and one marked "Last 60 days" is not. Starting from productRows discards any sugar
	 * narrowing.
	 */
	public void prepareArrayWithDaysFilter(int days){
		displayRows.clear();
		for(ProductRow productRow : productRows){
			if(productRow.lastModified.toLowerCase().equals("last "+days+" days")){
				displayRows.add(productRow);
			}
		}
		productRowsAdapter.notifyDataSetChanged();
		setCountLabel();
	}

	/**
	 * The 60-day option keeps both the "last 60 days" and "last 30 days" labels.
	 */
	public void prepareArrayWith60DaysFilter(){
		displayRows.clear();
		for(ProductRow productRow : productRows){
			if(productRow.lastModified.toLowerCase().equals("last 60 days") ||
					productRow.lastModified.toLowerCase().equals("last 30 days")){
				displayRows.add(productRow);
			}
		}
		productRowsAdapter.notifyDataSetChanged();
		setCountLabel();
	}

	private void callSortingOptionsFilter(int which){
		prepareArrayWithSortingFilter(which);
	}

	/**
	 * Clears the sugar choice too, so a later category or profile response is not narrowed.
	 */
	private void resetProductsList() {
		filterSugar = "";
		displayRows.clear();
		displayRows.addAll(allProductRows);
		productRowsAdapter.notifyDataSetChanged();
		setCountLabel();
	}

    /**
     * Filters locally without a request; the progress dialog is shown and cancelled around
     * synchronous work.
     */
    private void callSugarFilterApi(int which){
		final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, getString(R.string.app_name), getString(R.string.loading));
		String selectedFilterName = sugarOptions[which];
		filterName = selectedFilterName;
		if (selectedFilterName.equalsIgnoreCase("All")) {
			resetProductsList();
		} else {
			// Picking the active sugar value again turns it off and shows productRows. After a
			// category or profile search, productRows can differ from allProductRows.
			if (filterSugar.equals(selectedFilterName)) {
				filterSugar = "";
				displayRows.clear();
				displayRows.addAll(productRows);
				productRowsAdapter.notifyDataSetChanged();
				setCountLabel();
			} else {
				filterSugar = selectedFilterName;
				prepareArrayWithSugarFilter();
			}
		}
		try {
			progressDialog.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * The comparison is exact and case-sensitive against filterSugar.
	 */
	public void prepareArrayWithSugarFilter(){
		displayRows.clear();
		for(ProductRow productRow : productRows){
			if(productRow.sugarContent.equals(filterSugar)){
				displayRows.add(productRow);
			}
		}
		productRowsAdapter.notifyDataSetChanged();
		setCountLabel();
	}



	/**
	 * Called by the filter dialog with the tapped position; the meaning of which depends on the
	 * button that opened it.
	 */
	@Override
	public void onListFragmentInteraction(int which) {
		switch(currentSelectedFilterIndex){
			case 1:
				callCategoryFilterApi(which);
				break;
			case 2:
				callSugarFilterApi(which);
				break;
			case 3:
				callSortingOptionsFilter(which);
				break;
			case 4:
				callProfileFilter(which);
				break;
		}
	}

	/**
	 * Position 0 toggles "Everyone"; position n selects profileRows entry n-1.
	 * model.profilesExcludeIDs is rebuilt from empty on every call.
	 */
	private void callProfileFilter(int which) {
		model.profilesExcludeIDs = "";
		ProfileRow row = null;
		if(which == 0){
			// Turning "Everyone" off empties the profile selection and the label, then searches
			// with an empty ID list.
			if(CydeZaApplication.searchingForEveryOne){
				CydeZaApplication.searchingForEveryOne = false;
				filterProfile.clear();
				productRowsAdapter.notifyDataSetChanged();
				filterName = "";
				refreshSearch();
				return;
			}
			else{
				CydeZaApplication.searchingForEveryOne = true;
				// "Everyone" on writes every profile ID, comma-terminated, and clears each
				// profile's isSelected flag.
				for (int i = 0; i < CydeZaApplication.profileRows.size(); i++) {
					ProfileRow profileRow = CydeZaApplication.profileRows.get(i);
					model.profilesExcludeIDs += profileRow.profileID + ",";
					profileRow.isSelected = false;
				}
				filterName = "Everyone";
			}
		}
		else{
			CydeZaApplication.searchingForEveryOne = false;
			// Shifted by one because position 0 is the "Everyone" entry.
			row = CydeZaApplication.profileRows.get(which-1);
		}
		if(!CydeZaApplication.searchingForEveryOne){
			// Tapping the selected profile deselects it; tapping another replaces it, so at most
			// one profile stays in the list.
			if(filterProfile.contains(row)){
				filterProfile.remove(row);
				row.isSelected = false;
			} else {
				filterProfile.clear();
				filterProfile.add(row);
			}
			String profileString = new String();
			// With one chosen profile of ID 105, this gives "105," and its first name, with a
			// comma appended when profileRows has more than one entry.
			for (int i = 0; i < filterProfile.size(); i++) {
				ProfileRow profileRow = filterProfile.get(i);
				model.profilesExcludeIDs += profileRow.profileID + ",";
				profileString = profileString.concat(profileRow.firstName);
				if (i < CydeZaApplication.profileRows.size() - 1) {
					profileString = profileString.concat(",");
				}
			}
			// Strips the trailing comma so the label shows just the name.
			if (!profileString.isEmpty() && profileString.trim().length() - 1 == profileString.trim().lastIndexOf(",")) {
				profileString = profileString.substring(0, profileString.trim().lastIndexOf(","));
			}
			filterName = profileString;
			// The trailing comma is removed, e.g. "105," becomes "105" and "7," becomes "7".
			if(model.profilesExcludeIDs.length() > 0) {
				model.profilesExcludeIDs = (String) model.profilesExcludeIDs.subSequence(0, model.profilesExcludeIDs.length() - 1);
			}
		}
		// Both the "Everyone" branch and the single-profile branch reach this request.
		refreshSearch();
	}

	/**
	 * Sends model as it stands and parses with false, so an empty result shows the "No products
	 * found" popup. The dialog is cancelled after parsing here, not before.
	 */
	private void refreshSearch() {
		final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, getString(R.string.app_name), getString(R.string.loading));
		PostAPI.getInstance(mainActivity).requestSearchProductWith(new PostAPI.PostResponseHandler() {
			@Override
			public void onPostResponse(JSONObject msg) {
				if (msg != null) {
					resultString = msg.toString();
					displayRows.clear();
					parseResult(resultString, false);

					if(filterSugar.length() > 0){
						prepareArrayWithSugarFilter();
					}
				}
				try {
					progressDialog.cancel();
				} catch (Exception e) {
				}
			}

		}, model);
	}


	/**
	 * productRows is refilled by JSONHelper, and on STATUS_OK those rows are appended to
	 * displayRows, which callers clear first. Only STATUS_NO_CONNECTION shows an error; other
	 * failures leave the list empty and silent. A malformed string is logged through AppUtils.
	 */
	private void parseResult(String resultString, boolean isCategoryFilter){
		try {
			JSONObject productJSON = new JSONObject(resultString);
			final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, getString(R.string.app_name), getString(R.string.loading));
			productRows.clear();
			JSONResponse jsonResponse = JSONHelper.getInstance().parseGetProductDetailsSearch(productJSON, productRows);
			if(jsonResponse.status==JSONHelper.STATUS_OK){
				// Only the first successful parse is recorded; later filtered responses do not
				// replace it.
				if(allProductRows == null){
					allProductRows = new ArrayList<ProductRow>();
					allProductRows.addAll(productRows);
				}
				displayRows.addAll(productRows);
				productRowsAdapter.notifyDataSetChanged();
				setCountLabel();
				// Scrolls the list back to the top for the new results.
				productList.setSelectionAfterHeaderView();
				try {
					progressDialog.cancel();
				}
				catch (Exception e){

				}
				if (isCategoryFilter) {
					// Category filter -- do nothing...

				} else if (productRows.isEmpty()){
					// Empty result: the back image only dismisses the popup, while the smiley
					// image also navigates back.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.warning_popup);
					ImageView backImg = (ImageView) dialog.findViewById(R.id.importantInformationBackImage);
					TextView proTitle = (TextView) dialog.findViewById(R.id.textView2);
					TextView proName = (TextView) dialog.findViewById(R.id.pro_name);
					ImageView close = (ImageView) dialog.findViewById(R.id.smily2);
					proTitle.setText("Message");
					proName.setText("No products found !");
					dialog.show();
					backImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mainActivity.onBackPressed();
							dialog.dismiss();
						}
					});
				}
			}
			else {
				try{
					progressDialog.cancel();
				}
				catch (Exception e){}
				if(jsonResponse.status==JSONHelper.STATUS_NO_CONNECTION){
					CydeZaApplication.showErrorModal(getActivity(), jsonResponse.error);
				}
				return;

			}

		} catch (JSONException e) {
			new AppUtils().logCydeZaException(this.getClass().getSimpleName(),e);
		}
	}

	/**
	 * getArguments() is used without a null check, so the fragment needs an arguments bundle.
	 * Source priority is "resultString", then "productRows", then "keyword".
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		if(null == filterName) filterName = "";
		productRows = new ArrayList<ProductRow>();
		displayRows = new ArrayList<ProductRow>();
		// The adapter wraps displayRows itself, so later in-place edits show after
		// notifyDataSetChanged.
		productRowsAdapter = new ProductRowAdapter(getActivity(), displayRows, null);
		Bundle bundle = getArguments();
		shouldHideSmiley = bundle.getBoolean(SHOULD_HIDE_SMILEY, false);
		productRowsAdapter.setHideSmiley(shouldHideSmiley);
		// A "result" parcelable switches row taps into return-to-shopping-list mode.
		fragmentReturningResult = (FragmentResult) bundle.getParcelable("result");
		if(bundle.containsKey("resultString")){
			resultString = bundle.getString("resultString");
			isResult = true;
		}
		else if(bundle.containsKey("productRows")){
			// With this source no response is parsed, so allProductRows is these rows.
			productRows = bundle.getParcelableArrayList("productRows");
			allProductRows = new ArrayList<ProductRow>(productRows);
			displayRows.addAll(productRows);
			isResult = false;
		}
		else {
			isResult = false;
			keyword = bundle.getString("keyword");
			parseJSONObj();

		}
		// In the keyword case the rows arrive later, in the request callback.
		productList.setAdapter(productRowsAdapter);
		if(isResult){
			parseResult(resultString, false);
		}
		else {
			// In the keyword case this shows the empty list and a zero count until the response
			// arrives.
			if(productRowsAdapter!=null) {
				productRowsAdapter.notifyDataSetChanged();
			}
			setCountLabel();
		}
	}

	/**
	 * Keyword search with the same OK handling as parseResult. An empty result instead shows a
	 * message modal with the no-products smiley.
	 */
	private void parseJSONObj() {
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
		PostAPI.getInstance(mainActivity)
				.requestGetProductDetailsSearch(keyword,
						new PostAPI.PostResponseHandler() {
							@Override
							public void onPostResponse(JSONObject msg) {
								try {
									progressDialog.cancel();
								}
								catch (Exception e){

								}
								if (msg != null) {
									productRows.clear();
									JSONResponse jsonResponse = JSONHelper.getInstance().parseGetProductDetailsSearch(msg, productRows);
									if(jsonResponse.status==JSONHelper.STATUS_OK){
										if(allProductRows == null){
											allProductRows = new ArrayList<ProductRow>();
											allProductRows.addAll(productRows);
										}
										displayRows.addAll(productRows);
										productRowsAdapter.notifyDataSetChanged();
										setCountLabel();
										productList.setSelectionAfterHeaderView();
									}
									else {
										try{
											progressDialog.cancel();
										}
										catch (Exception e){}
										if(jsonResponse.status==JSONHelper.STATUS_NO_CONNECTION){
											CydeZaApplication.showErrorModal(getActivity(), jsonResponse.error);
										}
										return;

									}
									if (productRows.isEmpty()) {
										CydeZaApplication.showMessageModal(getActivity(), getString(R.string.error),
												getString(R.string.error_no_products_found),
												R.drawable.smiley_noproducts_sorry);
									}

								}
							}

						});
	}




	/**
	 * Each filter button records its index, highlights itself and opens the options dialog. Only
	 * the category button also clears filterName here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                mainActivity.goBack();
                break;
			case R.id.tv_category_products_filter:
				currentSelectedFilterIndex = 1;
				filterName = "";
				updateSelectedTextView((TextView) v);
				showFilterOptionsDialog(1);
				break;
			case R.id.tv_sort_by_listed_products_filter:
				currentSelectedFilterIndex = 3;
				updateSelectedTextView((TextView) v);
				showFilterOptionsDialog(3);
				break;
			case R.id.tv_sort_by_profile_filter:
				currentSelectedFilterIndex = 4;
				updateSelectedTextView((TextView) v);
				showFilterOptionsDialog(4);
				break;
			case R.id.tv_sugar_products_filter:
				currentSelectedFilterIndex = 2;
				updateSelectedTextView((TextView) v);
				showFilterOptionsDialog(2);
				break;
		}
	}

	private void showFilterOptionsDialog(int which) {
		FragmentManager fragmentManager = getFragmentManager();
		ProductFiltersFragment productFiltersFragment  = ProductFiltersFragment.newInstance(which);
        // Making this fragment the target lets ProductFiltersFragment report the choice back to
        // onListFragmentInteraction.
        productFiltersFragment.setTargetFragment(this, 300);
		productFiltersFragment.show(fragmentManager, null);
	}

	/**
	 * setBackgroundResource can replace a view's padding with the drawable's padding, so the four
	 * values are saved first and restored after.
	 */
	public void setViewBackgroundWithoutResettingPadding(View v, int backgroundResId) {
		int paddingBottom = v.getPaddingBottom();
		int paddingLeft = v.getPaddingLeft();
		int paddingRight = v.getPaddingRight();
		int paddingTop = v.getPaddingTop();
		v.setBackgroundResource(backgroundResId);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}


	/**
	 * Highlights the tapped button and resets the other three of the four filter buttons to the
	 * unselected look.
	 */
	private void updateSelectedTextView(TextView currentSelectedView) {
		int viewIds[] = {R.id.tv_category_products_filter, R.id.tv_sort_by_listed_products_filter,
				R.id.tv_sugar_products_filter, R.id.tv_sort_by_profile_filter};
		setViewBackgroundWithoutResettingPadding(currentSelectedView, R.drawable.drawable_option_selected_dark_grey);
		currentSelectedView.setTextColor(getResources().getColor(R.color.color_selected_dark_grey));
		for (int i = 0; i < viewIds.length; i++) {
			if (currentSelectedView.getId() != viewIds[i]) {
				TextView otherTextViews = (TextView) getView().findViewById(viewIds[i]);
				setViewBackgroundWithoutResettingPadding(otherTextViews, R.drawable.drawable_option_unselected_light_grey);
				otherTextViews.setTextColor(getResources().getColor(R.color.color_unselected_light_grey));
			}
		}
	}

	/**
	 * In return mode, marks the result valid with RESULT_ADD_ITEM and the row id, calls the static
	 * shoppingListDetailFragment, then goes back. Otherwise it logs an analytics event and opens
	 * ProductSummaryFragment with the row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(null != displayRows) {
			if(fragmentReturningResult != null){
				ProductRow row = displayRows.get(position);

				fragmentReturningResult.isValid = true;
				fragmentReturningResult.requestCode = ShoppingListDetailFragment.RESULT_ADD_ITEM;
					fragmentReturningResult.dataInt = row.id;
				shoppingListDetailFragment.callToAdd(mainActivity);
				mainActivity.goBack();
			} else {
				ProductRow row = displayRows.get(position);

				CydeZaApplication mApplication = (CydeZaApplication)getActivity().getApplication();
				mApplication.updateEventOnGA("select_content", "Review product search results", "Product-Search", "Search-Review", row.name+","+row.id);

				CydeZaApplication.detailsLoaded = false;
				Bundle bundle = new Bundle();
				bundle.putParcelable("productRow", row);
				mainActivity.gotoFragment(new ProductSummaryFragment(), bundle, false, true);
			}
		}
	}

	/**
	 * An empty filterName gives the bare count, e.g. "12" plus str_items; a non-empty one gives
	 * "Low: 12" plus str_items.
	 */
	public void setCountLabel() {
		if (null != displayRows) {

			// Exactly 2500 rows makes the label show CydeZaApplication.totalRecordCount
			// instead of the list size; any other count shows displayRows.size().
			if(displayRows.size()==2500){
				tvNoRecords.setVisibility(View.INVISIBLE);
				if(filterName!=null && filterName.equals("")){
					resultsCountTextView.setText(CydeZaApplication.totalRecordCount + getString(R.string.str_items));
				}
				else{
					resultsCountTextView.setText(filterName +": " + CydeZaApplication.totalRecordCount + getString(R.string.str_items));
				}
			}

			else {
				if (displayRows.size() > 0) {
					tvNoRecords.setVisibility(View.INVISIBLE);
					if (filterName != null && filterName.equals("")) {
						resultsCountTextView.setText(displayRows.size() + getString(R.string.str_items));
					} else {
						resultsCountTextView.setText(filterName + ": " + displayRows.size() + getString(R.string.str_items));
					}
				} else {
					// With no rows the no-records view is shown and the prefix is left out.
					tvNoRecords.setVisibility(View.VISIBLE);
					resultsCountTextView.setText(displayRows.size() + getString(R.string.str_items));
				}
			}
			// Cleared after every redraw, so a filter must set filterName again before calling
			// this to keep its prefix.
			filterName = "";
		}
	}

}
