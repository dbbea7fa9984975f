/*
 * Shows a dialog for picking one ingredient to exclude from a product search, and passes the pick
 * to SearchProductFragment.onResultReceive with 1 as the second argument. With fewer than three
 * typed characters it shows recent picks from CydeZaApplication. From three characters on, each
 * edit sends a search request, and the reply fills a drop-down list. A pick comes from tapping a
 * recent, tapping a drop-down row, or pressing Go with text that matches a drop-down name. Recents
 * are kept in a JSONArray of name#id strings that both the dialog and RecentsAdapter read.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchExcludeIngredientDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private ListView recentsListView;
	private RecentsAdapter mAdapter;
	/**
	 * Entries have the form name#id; this array is shared with RecentsAdapter and written back to
	 * CydeZaApplication whenever it changes.
	 */
	private JSONArray recents;
	private ListView dropDownListView;
	/**
	 * Stays null until the first search reply with status OK; the Go button checks for this.
	 */
	private DropDownAdapter mDropDownAdapter;
	private Activity context;
	LinearLayout backButton;
	Button goButton;
	EditText selectFromDropdownEditText;
	SearchProductFragment fragment;
	private FODMAPLowIngredientModel selectedIngredient;

	SearchExcludeIngredientDialog(Activity context, SearchProductFragment fragment) {
		super(context, R.style.transparent_dialog);
		this.context = context;
		this.fragment = fragment;
		init();
	}

	private void init() {

		this.setContentView(R.layout.search_exclude_ingr_dialog);

		selectedIngredient = null;
		recents = CydeZaApplication.getSearchExcludeIngradientsRecents();
		mAdapter = new RecentsAdapter(this.getContext());

		recentsListView = (ListView) this.findViewById(R.id.recentsListView);
		dropDownListView = (ListView) this.findViewById(R.id.dropDownListView);
		recentsListView.setAdapter(mAdapter);
		backButton = (LinearLayout)this.findViewById(R.id.backButton);
		goButton = (Button)this.findViewById(R.id.goButton);
		selectFromDropdownEditText = (EditText)this.findViewById(R.id.selectFromDropdown);
		selectFromDropdownEditText.addTextChangedListener(this);

		recentsListView.setOnItemClickListener(this);
		dropDownListView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		goButton.setOnClickListener(this);

		// Called only after recentsListView is assigned, because the adapter's override hides that
		// list when there are no recents.
		mAdapter.notifyDataSetChanged();
		selectFromDropdownEditText.setText("");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Runs before the switch, so any click closes the soft keyboard.
		hideSoftKeyboard();
		switch (id) {
			// Back Button Clicked
			case R.id.backButton:
				dismiss();
				break;
			// Clear Recents Clicked
			case R.id.clearButton:
				// The header's clear button routes here through RecentsAdapter.getView. The empty
				// array is saved, and the adapter's notify then hides the list.
				recents = new JSONArray();
				CydeZaApplication.setSearchExcludeIngradientsRecents(recents);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.goButton:
				String selectedString = selectFromDropdownEditText.getText().toString();
				selectedIngredient = null;
				if (mDropDownAdapter != null) {
					// Matches the typed text against the current drop-down names, ignoring case.
					// The loop does not stop early, so with duplicates the last match wins. With
					// no match, or no drop-down yet, nothing is reported and the dialog stays
					// open.
					for (int i = 0; i < mDropDownAdapter.getCount(); i++) {
						if (selectedString.equalsIgnoreCase(mDropDownAdapter.getItem(i).ingredientName)) {
							selectedIngredient = mDropDownAdapter.getItem(i);
						}
					}
				}
				if (selectedIngredient != null) {

					fragment.onResultReceive(selectedIngredient, 1);
					dismiss();
				}
				break;
			default:
				break;
		}
	}
	public void hideSoftKeyboard()   {
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Recents rows are offset by one because row 0 is the header.
		if (parent == recentsListView) {
			try {
				// Example: an entry Rice#42 splits into the name Rice and the id 42, which are put
				// into a new model.
				String[] item = recents.getString(position - 1).split("#");
				selectFromDropdownEditText.setText(item[0]);

				FODMAPLowIngredientModel ingredient = new FODMAPLowIngredientModel();
				ingredient.ingredientID = Integer.parseInt(item[1]);
				ingredient.ingredientName = item[0];
				fragment.onResultReceive(ingredient, 1);
				dismiss();
			} catch (JSONException je) {
                new AppUtils().logCydeZaException(this.getClass().getSimpleName(), je);
			}
		} else if (parent == dropDownListView) {
			try {
				// The pick is reported before the recents update; the outer catch logs any
				// exception from this block.
				fragment.onResultReceive(mDropDownAdapter.getItem(position), 1);
				boolean match = false;
				for (int i = 0; i < recents.length(); i++) {
					try {
						// The duplicate check compares the whole name#id string, ignoring case.
						if (recents.getString(i).equalsIgnoreCase(mDropDownAdapter.getItem(position).ingredientName+"#"+mDropDownAdapter.getItem(position).ingredientID)) {
							match = true;
							break;
						}
					} catch (JSONException je) {
                        new AppUtils().logCydeZaException(this.getClass().getSimpleName(), je);
					}
				}
				// Blank names are not saved as recents.
				if (!match && mDropDownAdapter.getItem(position).ingredientName.trim().length() > 0) {
					// Stored as "Ingredient name#Ingredient ID"
					recents.put(mDropDownAdapter.getItem(position).ingredientName+"#"+mDropDownAdapter.getItem(position).ingredientID);
					CydeZaApplication.setSearchExcludeIngradientsRecents(recents);
				}
				dismiss();
			} catch (Exception e) {
                new AppUtils().logCydeZaException(this.getClass().getSimpleName(), e);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fewer than 3 characters shows recents and hides results. For example, typing two letters
		// keeps the recents visible, and a third letter switches to the results list.
		if (selectFromDropdownEditText.getText().length() < 3) {
			dropDownListView.setVisibility(View.GONE);
			recentsListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		} else {
			dropDownListView.setVisibility(View.VISIBLE);
			recentsListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Uses the same threshold as onTextChanged: a length of 3 or more calls searchFor.
		if (selectFromDropdownEditText.getText().length() > 2) {
			searchFor(selectFromDropdownEditText.getText().toString());
		}
	}

	/**
	 * Every edit that leaves 3 or more characters sends a request. Only the response for the term
	 * still in the field replaces the adapter. A null response, an outdated term or status other
	 * than 1 keeps the previous list.
	 */
	private void searchFor(final String searchTerm) {
		PostAPI api = PostAPI.getInstance(context);
		api.requestSearchIngredients(new PostAPI.PostResponseHandler() {
			@Override
			public void onPostResponse(JSONObject response) {
				if(response == null || !searchTerm.equals(selectFromDropdownEditText.getText().toString())) return;
				ArrayList<FODMAPLowIngredientModel> ingredients = new ArrayList<FODMAPLowIngredientModel>();
				JSONResponse res = JSONHelper.getInstance().parseGetFodMapLowIngredients(response, ingredients);
				if(res.status==JSONHelper.STATUS_OK ){
					mDropDownAdapter = new DropDownAdapter(getContext(), ingredients);
					dropDownListView.setAdapter(mDropDownAdapter);
				}
			}
		}, searchTerm);

	}

	/**
	 * Shows a header row with the clear button at position 0, then one row per recent showing the
	 * name part of name#id.
	 */
	public class RecentsAdapter extends BaseAdapter {

		Context context;
		private LayoutInflater inflater;

		RecentsAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Adds no header when empty, so an empty history shows no rows at all; otherwise, for
			// example, 2 recents give 3 rows.
			if (recents.length() == 0) {
				return 0;
			}
			// Extra row for the header
			return recents.length() + 1;
		}

		@Override
		public String getItem(int position) {
			try {
				// Position 1 maps to recents index 0; after a logged JSONException the row shows
				// an empty name.
				String[] item = recents.getString(position - 1).split("#");
				return item[0];
			} catch (JSONException je) {
                new AppUtils().logCydeZaException(this.getClass().getSimpleName(), je);
			}
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// This only hides the list; onTextChanged makes it visible again when the text is
			// shorter than 3 characters.
			if (recents.length() == 0) {
				recentsListView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Initialize a variable for the current list item
			View listItemView = convertView;

			// The header is inflated fresh without reusing convertView, and its clear button is
			// wired to the dialog's onClick.
			if (position == 0) {
				listItemView = inflater.inflate(R.layout.recents_search_header, parent, false);
				Button clearButton = (Button) listItemView.findViewById(R.id.clearButton);
				clearButton.setOnClickListener(SearchExcludeIngredientDialog.this);
				return listItemView;
			} else {
				// Setup TextView
				TextView textView = new TextView(this.context);
				textView.setText(getItem(position));
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(14f);
				textView.setTypeface(CydeZaApplication.getFont("Lato-Light.ttf"));

				// Return the list item
				return textView;
			}
		}
	}

	/**
	 * Holds the list from one search reply; searchFor replaces the whole adapter for each new
	 * reply instead of changing this list.
	 */
	public class DropDownAdapter extends BaseAdapter {

		Context context;
		ArrayList<FODMAPLowIngredientModel> ingredients;

		DropDownAdapter(Context context, ArrayList<FODMAPLowIngredientModel> arrayList) {
			this.context = context;
			this.ingredients = arrayList;
		}

		@Override
		public int getCount() {

			return ingredients.size();
		}

		@Override
		public FODMAPLowIngredientModel getItem(int position) {
			return ingredients.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Initialize a variable for the current list item
			FODMAPLowIngredientModel ingredient = getItem(position);


			// Setup TextView
			TextView textView = new TextView(this.context);
			textView.setText(ingredient.ingredientName);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(14f);
			textView.setTypeface(CydeZaApplication.getFont("Lato-Light.ttf"));
			// Padding of 20 px on the top, right and bottom gives each result a larger tap target
			// than the unpadded recents rows.
			textView.setPadding(0, 20, 20, 20);

			// Return the list item
			return textView;
		}
	}
}
