/*
 * Lists guidance notes fetched from the server and opens a detail activity for a tapped note. The
 * adapter is bound to an empty list first. The fetch callback appends notes to that same list and
 * notifies the adapter, so the rows fill in place. Tapping a note passes its content as the "url"
 * extra to GuidanceDetailActivity. The progress bar is hidden once any response arrives.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.activities.GuidanceDetailActivity;
import com.cydeza.cydeza.adapters.GuidanceNotesAdapter;
import com.cydeza.cydeza.models.GuidanceNoteModel;
import com.cydeza.cydeza.models.GuidanceNotesBaseModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuidanceNotesFragment extends BaseMiddleFragment implements AdapterView.OnItemClickListener {


    private GuidanceNotesAdapter guidanceNotesAdapter;
    private ListView lvGuidanceNotes;
    /**
     * This same list instance is given to the adapter, so addAll followed by notifyDataSetChanged
     * updates the rows.
     */
    private ArrayList<GuidanceNoteModel> guidanceNotes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guidance_notes, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View parent = getView();

        // A fresh list is created on each onActivityCreated, so a repeated fetch does not add
        // duplicates to earlier rows.
        guidanceNotes = new ArrayList<GuidanceNoteModel>();

        guidanceNotesAdapter = new GuidanceNotesAdapter(getActivity(), guidanceNotes);
        lvGuidanceNotes = (ListView) parent.findViewById(R.id.lv_guidance_notes);
        lvGuidanceNotes.setAdapter(guidanceNotesAdapter);

        lvGuidanceNotes.setOnItemClickListener(this);

        // The parent view is passed on so the callback can find and hide the progress bar later.
        fetchGuidanceNotes( getActivity(), parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's item for the tapped row.
        GuidanceNoteModel model = (GuidanceNoteModel)lvGuidanceNotes.getItemAtPosition(position);
        startActivity(new Intent(getContext(), GuidanceDetailActivity.class).putExtra("url", model.getContent()));
    }

    private void fetchGuidanceNotes(Activity activity, final View parent) {

        PostAPI
            .getInstance(activity)
            .requestGuidanceNotes(new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject response) {

                    if(response != null)
                    {
                        /**
                         * Converting response to guidance notes model.
                         */
                        GuidanceNotesBaseModel responseModel = new Gson().fromJson(response.toString(), GuidanceNotesBaseModel.class);

                        // Only a STATUS_OK response appends notes; any other status skips the
                        // append.
                        if (responseModel.getStatus() == JSONHelper.STATUS_OK) {
                            guidanceNotes.addAll(responseModel.getData().getGuidanceNotes());
                            guidanceNotesAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            int status = responseModel.getStatus();

                            if(status == JSONHelper.STATUS_NO_CONNECTION)
                            {
                                // no network connection.
                            }
                            // Any status other than 1 hides the progress bar and returns here; the
                            // no-connection case does nothing more.
                            parent.findViewById(R.id.pb_guidance_notes).setVisibility(View.GONE);
                            return;
                        }
                    }

                    // Reached both after a successful load and for a null response, so the
                    // progress bar is hidden in those cases too.
                    parent.findViewById(R.id.pb_guidance_notes).setVisibility(View.GONE);

                }
            });
    }
}
