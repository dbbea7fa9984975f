/*
 * Shows ready-made searches as cells with an image, a name and an item count; tapping a cell loads
 * that list's products and opens the results screen. The click handler fetches the items by the
 * list's ID through PostAPI while a progress dialog shows, parses them with JSONHelper, and on
 * success sets static fields on SearchKeywordResultFragment before navigating through
 * MainActivity. The calling activity must therefore be a MainActivity.
 */
package com.cydeza.cydeza.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.JSONResponse;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.ProductRow;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.SearchKeywordResultFragment;
import com.cydeza.cydeza.models.ReadyMadeSearch;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReadyMadeSearchesAdapter extends BaseAdapter {

    private final ArrayList<ReadyMadeSearch> readyMadeList;
    private LayoutInflater inflater;
    private Activity activity;

    public ReadyMadeSearchesAdapter(Activity callingActivity, ArrayList<ReadyMadeSearch> readyMadeList) {
        this.readyMadeList = readyMadeList;
        // The inflater comes from the activity's system service; the activity is also kept for
        // dialogs and navigation.
        this.inflater = (LayoutInflater) callingActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        activity = callingActivity;
    }

    @Override
    public int getCount() {
        return this.readyMadeList.size();
    }

    @Override
    public Object getItem(int position) {
        return readyMadeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh cell is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.saved_search_cell, null);

        ReadyMadeSearch readyMadeSearch = readyMadeList.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.cellImage1);

        // The saved_search drawable shows as a placeholder while the list image loads.
        CydeZaApplication.loadImageWithPicassoWithPlaceHolder(readyMadeSearch.listImageURL, R.drawable.saved_search, image);

        TextView savedSearchName = (TextView) view.findViewById(R.id.searchName1);
        TextView itemsText = (TextView) view.findViewById(R.id.itemsText1);

        savedSearchName.setText(readyMadeSearch.listName);
        // A count of 12 shows as "12 items".
        itemsText.setText(Integer.toString(readyMadeSearch.totalSubItemCount) + " items");
        // The position is stored as text in the tag and parsed back in the click handler to find
        // the tapped entry.
        view.setTag(String.valueOf(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                final ReadyMadeSearch readyMadeSearch = readyMadeList.get(index);
                // Stays on screen until the response handler cancels it on either outcome.
                final ProgressDialog dialog = ProgressDialog.show(activity, "Cydeza", "Loading");
                PostAPI.getInstance(activity).requestGetReadyMadeListItems(Integer.toString(readyMadeSearch.readyMadeListID), new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject response) {
                        ArrayList<ProductRow> rows = new ArrayList<ProductRow>();
                        JSONResponse jsonResponse = JSONHelper.getInstance().parseGetProductReadyMadeSearch(response, rows);
                        // On success the parsed rows go into the bundle under "productRows" for
                        // the results fragment.
                        if (jsonResponse.status == JSONHelper.STATUS_OK) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("productRows", rows);
                            // These static fields are set before the fragment is created so it can
                            // tell it came from a ready-made list and show its name.
                            SearchKeywordResultFragment.fromReadyMade = true;
                            SearchKeywordResultFragment.readyMadeSearchName = readyMadeSearch.listName;
                            SearchKeywordResultFragment fragment = new SearchKeywordResultFragment();
                            ((MainActivity) activity).gotoFragment(fragment, bundle, false, true);
                            // Any exception from cancelling the dialog is ignored so navigation is
                            // not interrupted.
                            try{dialog.cancel();}catch(Exception e){}
                        } else {
                            try{dialog.cancel();}catch(Exception e){}
                            // On failure the parser's error text is shown in a modal and no
                            // navigation happens.
                            CydeZaApplication.showErrorModal(activity, jsonResponse.error);
                        }
                    }
                });
            }
        });
        return view;
    }
}
