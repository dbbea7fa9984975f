/*
 * Shows a dialog listing popular searches and runs the chosen one as a product search. init
 * requests the list from PostAPI while a progress bar stands in for it, then refreshes the adapter
 * or closes with an error. A tap sends that entry's search model to PostAPI, stores the model on
 * SearchKeywordResultFragment, opens that fragment through MainActivity with the raw response, and
 * dismisses the dialog.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PopularSearchPopup extends Dialog implements AdapterView.OnItemClickListener {
    private ListView popularSearchListView;
    private ArrayList<ProductSearchInputParamsModel> popularSearches;
    private ProgressBar progressBar;
    private PopularSearchAdapter adapter;
    private MainActivity mainActivity;

    public PopularSearchPopup(Activity context, int isFromMySearchList) {
        super(context, R.style.transparent_dialog);
        // Throws ClassCastException if the Activity passed in is not a MainActivity.
        this.mainActivity = (MainActivity) context;
        init(context);
    }

    public PopularSearchPopup(Activity context) {
        super(context, R.style.transparent_dialog);
        this.mainActivity = (MainActivity) context;
        init(context);
    }

    private void init(final Activity context) {
        popularSearches = new ArrayList<>();
        setContentView(R.layout.popular_search_popup);
        ((ImageView) findViewById(R.id.importantInformationBackImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popularSearchListView = (ListView) findViewById(R.id.historyListview);
        popularSearchListView.setOnItemClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        popularSearches = new ArrayList<>();
        // The adapter reads popularSearches directly, and the parser below fills that same list.
        adapter = new PopularSearchAdapter();
        popularSearchListView.setAdapter(adapter);
        // The list stays hidden behind the progress bar until the response arrives.
        progressBar.setVisibility(View.VISIBLE);
        popularSearchListView.setVisibility(View.GONE);
        PostAPI.getInstance(context).requestGetPopularSearches(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                popularSearchListView.setVisibility(View.VISIBLE);
                JSONResponse jsonResponse = JSONHelper.getInstance().parseGetPopularSearche(response, popularSearches);
                // On any status but STATUS_OK the error is shown and the dialog closes, so a
                // failed load does not leave an empty dialog open.
                if (jsonResponse.status == JSONHelper.STATUS_OK)
                    adapter.notifyDataSetChanged();
                else {
                    CydeZaApplication.showErrorModal(getContext(), jsonResponse.error);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list is hidden and the progress bar shown while the search runs; a null response
        // returns early and leaves them that way.
        popularSearchListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ProductSearchInputParamsModel dataModel = popularSearches.get(i);
        PostAPI.getInstance(mainActivity).requestSearchProductWith(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response == null)
                    return;
                Bundle resultBundle = new Bundle();
                // keyword and result are passed empty; the whole search response goes as a string
                // under resultString.
                resultBundle.putString("keyword", "");
                resultBundle.putString("result", "");
                resultBundle.putString("resultString", response.toString());
                // As from the search screen: the results screen's filters re-run its model.
                SearchKeywordResultFragment.model = dataModel;
                // These are static fields, so they apply to whichever SearchKeywordResultFragment
                // reads them next and have to be set before the new fragment is shown.
                SearchKeywordResultFragment.fromReadyMade = false;
                SearchKeywordResultFragment productSearchListFragment = new SearchKeywordResultFragment();
                productSearchListFragment.setArguments(resultBundle);
                mainActivity.gotoFragment(productSearchListFragment, null, false, true);
                // Restores the list and progress bar before dismissing, so the dialog is in its
                // normal state if shown again.
                popularSearchListView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                dismiss();
            }
        }, dataModel);
    }

    /**
     * Inner class, so getCount, getItem and getView read the popup's popularSearches field
     * directly.
     */
    class PopularSearchAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        public PopularSearchAdapter() {
            layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return popularSearches.size();
        }

        @Override
        public ProductSearchInputParamsModel getItem(int i) {
            return popularSearches.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; onItemClick uses the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View cellView;
            // A new cell stores its ViewHolder as a tag so recycled cells skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                cellView = layoutInflater.inflate(R.layout.popular_search_poupup_cell, viewGroup, false);
                holder.displayNameTextView = (TextView) cellView.findViewById(R.id.displayNameTextView);
                cellView.setTag(holder);
            } else {
                cellView = convertView;
                holder = (ViewHolder) cellView.getTag();
            }
            ProductSearchInputParamsModel dataModel = getItem(i);
            holder.displayNameTextView.setText(dataModel.displayName);
            return cellView;
        }

        class ViewHolder {
            TextView displayNameTextView;
        }
    }
}
