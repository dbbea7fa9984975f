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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchIncludeIngredientDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Activity activity;
    private ListView recentsListView;
    /*The adapter */
    private RecentsAdapter mAdapter;
    private FODMAPLowIngredientModel selectedIngredient;
    private EditText selectFromDropdownEditText;
    private SearchProductFragment fragment;
    private ListView dropDownListView;
    private DropDownAdapter mDropDownAdapter;
    private boolean fromRecent;
    private JSONArray recents;

    public class DropDownAdapter extends BaseAdapter {
        Context context;
        ArrayList<FODMAPLowIngredientModel> includeArrayList;

        DropDownAdapter(Context context, ArrayList<FODMAPLowIngredientModel> includeIngredients) {
            this.context = context;
            includeArrayList = includeIngredients;
        }

        @Override
        public int getCount() {
            if(includeArrayList.size() == 0)
                return 0;
            return includeArrayList.size();
        }

        @Override
        public FODMAPLowIngredientModel getItem(int position) {
            return includeArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FODMAPLowIngredientModel str = getItem(position);
            TextView textView = new TextView(context);
            textView.setText(str.ingredientName);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(14f);
            textView.setTypeface(CydeZaApplication.getFont("Lato-Light.ttf"));
            // setPadding takes pixels, so this spacing is not scaled for screen density.
            textView.setPadding(0,20,20,20);
            return textView;
        }
    }

    public class RecentsAdapter extends BaseAdapter {
        /*The context*/
        Context context;
        private LayoutInflater inflater;

        RecentsAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Hides the recents list once it is emptied, for example after Clear. onTextChanged
            // makes it visible again when the text is shorter than 3 characters.
            if(recents.length() == 0)
                recentsListView.setVisibility(View.INVISIBLE);
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            // With no recents the count is 0, so even the header row with the Clear button is not
            // shown. Otherwise one extra row is added for the header at position 0.
            if(recents.length() == 0)
                return 0;
            else
                return recents.length() + 1;
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public String getItem(int position) {
            try {
                // Row 0 is the header, so data row n reads recents entry n-1. Entries are stored
                // as "name#id" and only the name part is shown.
                return recents.getString(position - 1).split("#")[0];
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the data set. You can either
         * create a View manually or inflate it from an XML layout file. When the View is inflated, the
         * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
         * layout file, unless you use {@link LayoutInflater#inflate(int,
         * ViewGroup, boolean)} to specify a root view and to prevent attachment to the root.
         *
         * @param position    The position of the item within the adapter's data set of the item whose view
         *                    we want.
         * @param convertView The old view to reuse, if possible. Note: You should check that this view
         *                    is non-null and of an appropriate type before using. If it is not possible to convert
         *                    this view to display the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 always gets the header, and its Clear button is routed to the dialog's
            // onClick.
            if(position == 0) {
                View v = inflater.inflate(R.layout.recents_search_header, null, false);
                ((Button) v.findViewById(R.id.clearButton)).setOnClickListener(SearchIncludeIngredientDialog.this);
                return v;
            }
            TextView textView = new TextView(context);
            textView.setText(getItem(position));
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(14f);
            textView.setTypeface(CydeZaApplication.getFont("Lato-Light.ttf"));
            return textView;
        }
    }

    SearchIncludeIngredientDialog(Activity activity, final SearchProductFragment fragment) {
        super(activity, R.style.transparent_dialog);
        this.fragment = fragment;
        this.activity = activity;
        init();
    }

    private void init() {
        setContentView(R.layout.search_include_ingr_dialog);
        selectedIngredient = null;
        // Recents are loaded once per dialog. Any later change is written back through the
        // application setter.
        recents = CydeZaApplication.getSearchIncludeIngradientsRecents();
        mAdapter = new RecentsAdapter(getContext());
        recentsListView = (ListView) findViewById(R.id.recentsListView);
        dropDownListView = (ListView) findViewById(R.id.dropDownListView);
        recentsListView.setAdapter(mAdapter);
        selectFromDropdownEditText = (EditText)findViewById(R.id.selectFromDropdown);
        selectFromDropdownEditText.addTextChangedListener(this);
        recentsListView.setOnItemClickListener(this);
        dropDownListView.setOnItemClickListener(this);
        (findViewById(R.id.backButton)).setOnClickListener(this);
        (findViewById(R.id.goButton)).setOnClickListener(this);
        mAdapter.notifyDataSetChanged();
        selectFromDropdownEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        // The keyboard is hidden before any button is handled, including Back and Clear.
        hideSoftKeyboard();
        switch (clickedId) {
            case R.id.backButton:
                this.dismiss();
                break;

            case R.id.clearButton:
                // Clearing replaces the array and persists it, so the emptied recents outlive the
                // dialog.
                recents = new JSONArray();
                CydeZaApplication.setSearchIncludeIngradientsRecents(recents);
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.goButton:
                String ingredient = selectFromDropdownEditText.getText().toString();
                selectedIngredient = null;
                // Before the first successful search there is no dropdown adapter, so Go selects
                // nothing.
                if(mDropDownAdapter != null) {
                    for (int i = 0; i < mDropDownAdapter.getCount(); i++) {
                        // The typed text must match a current dropdown result, ignoring case. If
                        // several match, the last one wins. With no match the dialog stays open.
                        if(ingredient.equalsIgnoreCase(mDropDownAdapter.getItem(i).ingredientName)) {
                            selectedIngredient = mDropDownAdapter.getItem(i);
                        }
                    }
                }
                if(selectedIngredient != null) {
                    fragment.onResultReceive(selectedIngredient, 2);
                    this.dismiss();
                }
                break;
        }
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent == recentsListView) {
            try {
                // Set before setText so that onTextChanged skips the recents/dropdown visibility
                // switch this programmatic edit would trigger.
                fromRecent = true;
                // The list position is offset by the header row. For position 0, getString(-1)
                // throws a JSONException, which is caught here.
                String[] strings = recents.getString(position - 1).split("#");
                selectFromDropdownEditText.setText(strings[0]);
                FODMAPLowIngredientModel ingredient = new FODMAPLowIngredientModel();
                // The id is the part after '#'. For example, "Rice#12" gives name "Rice" and id
                // 12.
                ingredient.ingredientID = Integer.parseInt(strings[1]);
                ingredient.ingredientName = strings[0];
                fragment.onResultReceive(ingredient, 2);
                dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(parent == dropDownListView) {
            try {
                // The fragment receives the selection before recents are updated and the dialog is
                // dismissed.
                fragment.onResultReceive(mDropDownAdapter.getItem(position), 2);
                boolean isExists = false;
                for (int i = 0; i < recents.length(); i++) {
                    try {
                        // Duplicates are detected by comparing the whole "name#id" key, ignoring
                        // case. Only an identical name and id count as already present.
                        if (recents.getString(i).equalsIgnoreCase(mDropDownAdapter.getItem(position).ingredientName + "#" + mDropDownAdapter.getItem(position).ingredientID)) {
                            isExists = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Ingredients with an empty name are never stored in recents.
                if (!isExists && mDropDownAdapter.getItem(position).ingredientName.length() > 0) {
                    recents.put(mDropDownAdapter.getItem(position).ingredientName + "#" + mDropDownAdapter.getItem(position).ingredientID);
                    CydeZaApplication.setSearchIncludeIngradientsRecents(recents);
                }
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(fromRecent) {
            fromRecent = false;
        } else {
            // Below 3 characters the recents list is shown. At 3 or more, the dropdown takes its
            // place. afterTextChanged uses the same threshold (length > 2) to start a search.
            if (selectFromDropdownEditText.getText().length() < 3) {
                dropDownListView.setVisibility(View.GONE);
                recentsListView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                dropDownListView.setVisibility(View.VISIBLE);
                recentsListView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(selectFromDropdownEditText.getText().length() > 2) {
            if(fromRecent) {
                fromRecent = false;
            } else {
                searchFor(selectFromDropdownEditText.getText().toString());
            }
        }
    }

    private void searchFor(final String keyword) {
        PostAPI.getInstance(activity).requestSearchIngredients(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if(response != null && keyword.equals(selectFromDropdownEditText.getText().toString())) {
                    ArrayList<FODMAPLowIngredientModel> fodmapLowIngredients = new ArrayList<>();
                    // The dropdown is replaced only for the term still in the field and when parsing
                    // reports status 1. Otherwise the previous results stay in place.
                    if (JSONHelper.getInstance().parseGetFodMapLowIngredients(response, fodmapLowIngredients).status == JSONHelper.STATUS_OK) {
                        mDropDownAdapter = new DropDownAdapter(getContext(), fodmapLowIngredients);
                        dropDownListView.setAdapter(mDropDownAdapter);
                    }
                }
            }
        }, keyword);
    }
}
