/*
 * Shows a dialog that lists the user's past product searches, fetched from the server, and re-runs
 * a chosen one. Construction immediately requests the history. The reply is parsed into
 * historyArrayList, which HistoryAdapter reads directly, so a notify is enough to refresh the
 * rows. The clear button asks the server to delete the history and empties the local list on
 * success. Tapping a row sends that row's stored search parameters, then opens
 * SearchKeywordResultFragment in MainActivity with the raw reply and closes the dialog.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListView historyListView;
    private ArrayList<ProductSearchInputParamsModel> historyArrayList;
    private HistoryAdapter adapter;
    private MainActivity mainActivity;
    private ProgressBar progressBar;

    public SearchHistoryDialog(MainActivity mainActivity) {
        super(mainActivity, R.style.transparent_dialog);
        this.mainActivity = mainActivity;
        init();
    }

    private void init(){
        historyArrayList = new ArrayList<>();

        this.setContentView(R.layout.search_history_popup);
        ImageView backImage = (ImageView) this.findViewById(R.id.importantInformationBackImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        historyListView = (ListView) this.findViewById(R.id.historyListview);
        historyListView.setOnItemClickListener(this);

        // A reply with Status OK empties the local list, and any other status closes the dialog. A
        // null reply, or one without Status, changes nothing; any non-null reply is logged.
        this.findViewById(R.id.clearButtton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostAPI.getInstance(mainActivity).clearProductSearchHistory(new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject response) {
                        if(response != null){
                            if(response.has("Status")){
                                try {
                                    int status = response.getInt("Status");
                                    if(status == JSONHelper.STATUS_OK){
                                        historyArrayList.clear();
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(getContext(), R.string.search_history_removed, Toast.LENGTH_SHORT).show();
                                    }else{
                                        dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.i("Tag", response.toString());
                        }
                    }
                });
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        historyArrayList = new ArrayList<>();
        // The adapter is set while the list is still empty; rows appear once the history reply is
        // parsed.
        adapter = new HistoryAdapter();
        historyListView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        PostAPI.getInstance(mainActivity).requestGetSearchHistory(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                // The spinner is hidden on every reply, even a null one.
                progressBar.setVisibility(View.GONE);
                if(response == null) return;
                // historyArrayList is passed to the parser, and it is the same list the adapter
                // shows.
                JSONResponse jsonResponse = JSONHelper.getInstance().parseGetSearchHistory(response, historyArrayList);
                if(jsonResponse.status == JSONHelper.STATUS_OK){
                    // An OK reply with no entries shows a toast but keeps the dialog open.
                    if(historyArrayList.isEmpty()){
                        Toast.makeText(getContext(), R.string.search_history_empty, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Any status other than OK shows the server error and closes the dialog.
                    CydeZaApplication.showErrorModal(getContext(), jsonResponse.error);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is hidden and the spinner shown while the search re-runs; both are restored
        // just before the dialog closes.
        historyListView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Declared final so the reply handler can store it as the results screen's model.
        final ProductSearchInputParamsModel item = historyArrayList.get(position);
        PostAPI.getInstance(mainActivity).requestSearchProductWith(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response == null) return;
                Bundle bundle = new Bundle();
                // keyword and result are left empty; the results screen gets the search reply as a
                // string under resultString.
                bundle.putString("keyword", "");
                bundle.putString("result", "");
                bundle.putString("resultString", response.toString());
                // As from the search screen: the results screen's filters re-run its model.
                SearchKeywordResultFragment.model = item;
                SearchKeywordResultFragment.fromReadyMade = false;
                SearchKeywordResultFragment fragment = new SearchKeywordResultFragment();
                fragment.setArguments(bundle);
                mainActivity.gotoFragment(fragment, null, false, true);
                historyListView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                dismiss();
            }
        }, item);
    }

    /**
     * Binds each history entry's category, product name, include and exclude ingredients, and
     * profile names to a row. Rows are reused through a ViewHolder stored in the view's tag.
     */
    class HistoryAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;
        class ViewHolder{
            TextView categoryTextView;
            TextView productNameTextView;
            TextView includeTextView;
            TextView excludeTextView;
            TextView profilesTextView;
        }
        public HistoryAdapter() {
            layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return historyArrayList.size();
        }

        @Override
        public ProductSearchInputParamsModel getItem(int position) {
            return historyArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView = convertView;

            if (rowView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so the row is not attached here; the ListView adds
                // it.
                rowView = layoutInflater.inflate(R.layout.search_history_poupup_cell, null, false);
                viewHolder.categoryTextView = (TextView) rowView.findViewById(R.id.categoryTextView);
                viewHolder.productNameTextView = (TextView) rowView.findViewById(R.id.pNameView);
                viewHolder.includeTextView = (TextView) rowView.findViewById(R.id.includeTextView);
                viewHolder.excludeTextView = (TextView) rowView.findViewById(R.id.excludeTextView);
                viewHolder.profilesTextView = (TextView) rowView.findViewById(R.id.profilesTextView);

                rowView.setTag(viewHolder);

            } else {
                //we've just avoided calling findViewById() on the listItem and to cache the listItem sub views
                viewHolder = (ViewHolder) rowView.getTag();
            }
            ProductSearchInputParamsModel model = getItem(position);
            viewHolder.categoryTextView.setText(model.categoryString);
            viewHolder.productNameTextView.setText(model.productNameString);
            viewHolder.includeTextView.setText(model.ingredientsIncludeString);
            viewHolder.excludeTextView.setText(model.ingredientsExcludeString);
            viewHolder.profilesTextView.setText(model.profileNameString);

            return rowView;
        }
    }
}
