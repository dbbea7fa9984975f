/*
 * Shows the ready-made searches in a grid and fills it from one server request. onCreateView
 * creates an empty list and binds it to the grid through ReadyMadeSearchesAdapter.
 * onActivityCreated runs after that, shows a progress dialog and requests the lists. The response
 * is parsed into that same list object, so notifying the adapter is enough to redraw the grid with
 * whatever the parser added.
 */
package com.cydeza.cydeza;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cydeza.cydeza.adapters.ReadyMadeSearchesAdapter;
import com.cydeza.cydeza.models.ReadyMadeSearch;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReadyMadeSearchesFragment extends BaseMiddleFragment {

    private ReadyMadeSearchesAdapter readyMadeSearchesAdapter;
    private ArrayList<ReadyMadeSearch> readyMadeLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instance) {
        super.onCreateView(inflater, parent, instance);
        View view = inflater.inflate(R.layout.ready_made_search_fragment, parent, false);
        GridView gridView = (GridView) view.findViewById(R.id.savedSearchList);
        // The same list object goes to the adapter here and to the parser in the callback.
        // Replacing it there, instead of filling it, would separate the two.
        readyMadeLists = new ArrayList<>();
        readyMadeSearchesAdapter = new ReadyMadeSearchesAdapter(getActivity(),readyMadeLists);
        gridView.setAdapter(readyMadeSearchesAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
        PostAPI.getInstance(getActivity()).requestGetReadyMadeLists(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject obj) {
                // A null response skips parsing and only closes the dialog below, which leaves the
                // grid empty.
                if (obj != null) {
                    JSONResponse response = JSONHelper.getInstance().parseGetReadyMadeLists(obj, readyMadeLists);
                    // On any non-OK status the dialog is closed and the method returns without
                    // refreshing. Only STATUS_NO_CONNECTION shows an error modal; other failures
                    // pass silently.
                    if( response.status != JSONHelper.STATUS_OK ) {
                        try {
                            // Any exception from cancel is caught and ignored, so closing the
                            // dialog cannot break the callback.
                            pd.cancel();
                        } catch( Exception e ) {
                        }
                        if (response.status == JSONHelper.STATUS_NO_CONNECTION) {
                            CydeZaApplication.showErrorModal(getActivity(), response.error);
                        }
                        return;
                    }
                    readyMadeSearchesAdapter.notifyDataSetChanged();
                }
                try {
                    pd.cancel();
                } catch( Exception e ) {
                }

            }
        });
    }
}
