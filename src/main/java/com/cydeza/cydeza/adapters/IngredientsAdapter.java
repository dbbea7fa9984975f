/*
 * Shows a checkbox list of intolerances for one profile and sends each change to the server
 * through PostAPI. A single toggle shows a progress dialog, posts one selection, and only when the
 * response arrives stores "1" or "0" on the model and asks the fragment to recheck its state.
 * setAllSelected sends every row that needs a change in one request, then sets all rows and
 * redraws. During that redraw the isNotifyDatasetChanged flag is held for 200 ms so the checkbox
 * updates do not each post a change. The fragment is also asked to recheck at construction.
 */
package com.cydeza.cydeza.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.fragments.IngredientsDetailFragment;
import com.cydeza.cydeza.models.Intolerance;
import com.cydeza.cydeza.models.IntoleranceModel;
import com.cydeza.cydeza.models.IntoleranceSelectionModel;
import com.cydeza.cydeza.models.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IngredientsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<Intolerance> intoleranceList;
    private Activity mActivity;
    private String profileId;
    /**
     * Told through checkListChecked after construction and after each completed change, single or
     * bulk.
     */
    private IngredientsDetailFragment ingredientsDetailFragment;
    /**
     * Set from the checkbox tag when a box changes and read again inside the response callback to
     * find the row to update.
     */
    private int pos;
    /**
     * While true, checkbox listeners return at once, so rebinding after a bulk change does not
     * send one request per row.
     */
    private boolean isNotifyDatasetChanged = false;

    public IngredientsAdapter(Activity mActivity, List<Intolerance> intoleranceList, String profileId, IngredientsDetailFragment ingredientsDetailFragment) {
        this.intoleranceList = intoleranceList;
        this.mActivity = mActivity;
        this.profileId = profileId;
        this.ingredientsDetailFragment = ingredientsDetailFragment;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs before any toggle, so the fragment sees the initial selection state.
        ingredientsDetailFragment.checkListChecked();
    }

    @Override
    public int getCount() {
        return intoleranceList.size();
    }

    @Override
    public Object getItem(int position) {
        return intoleranceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_food_boolean_row, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.profileFoodBooleanRowText);
            holder.cbState = (CheckBox) convertView.findViewById(R.id.profileFoodBooleanRowCheckbox);
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(intoleranceList.get(position).getIntoleranceName());
        // The row index is stored on the checkbox itself and read back by the listener, because a
        // recycled checkbox is given the new row's tag on each bind.
        holder.cbState.setTag(position);
        // The old listener is removed before setChecked; otherwise setting the box from the model
        // on a recycled row would fire the previous listener and post a change the user never
        // made.
        holder.cbState.setOnCheckedChangeListener(null);
        // Only "0" (any case) shows unchecked; any other status, such as "1", shows checked.
        if(intoleranceList.get(position).getSelectionStatus().equalsIgnoreCase("0")) {
            holder.cbState.setChecked(false);
        }else {
            holder.cbState.setChecked(true);
        }
        holder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {

                // Set by setAllSelected during its redraw window, so checkbox changes made by that
                // redraw are ignored.
                if(isNotifyDatasetChanged) {
                    return;
                }
                pos = (int) compoundButton.getTag();
                final ProgressDialog progressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.loading));
                // The intolerance ID is parsed to an int, so an ID that is not a number throws
                // NumberFormatException before the request is sent.
                PostAPI.getInstance(mActivity).requestPostIntolaranceConditionSelection(profileId, Integer.parseInt(intoleranceList.get(pos).getIntoleranceID()), isChecked, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject json) {
                        try {
                            // Any exception from cancelling the dialog is swallowed so the status
                            // update below still runs.
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }
                        // The model changes only once the response arrives; until then the
                        // checkbox shows the new state while the model keeps the old one.
                        if(isChecked) {
                            intoleranceList.get(pos).setSelectionStatus("1");
                        }else {
                            intoleranceList.get(pos).setSelectionStatus("0");
                        }
                        ingredientsDetailFragment.checkListChecked();
                    }
                });
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        CheckBox cbState;
    }

    /**
     * Sends one request holding only the rows whose status differs from the target, then on
     * response sets every row to the target, redraws, and calls backListener.onDone after 200 ms.
     */
    public void setAllSelected(final boolean isChecked, final BackListener backListener){
        IntoleranceSelectionModel intoleranceSelectionModel = new IntoleranceSelectionModel();
        intoleranceSelectionModel.Profile = new ArrayList<>();
        Profile profile = new Profile();
        profile.ProfileID = profileId;
        intoleranceSelectionModel.Profile.add(profile);
        for(Intolerance intolerance: intoleranceList) {
            // When selecting all, only rows at "0" are sent with status 1; when clearing, only
            // rows at "1" are sent with status 0. For example, statuses "0","1","0" with isChecked
            // true send two entries. Unlike getView, the match here is case-sensitive.
            if(intolerance.getSelectionStatus().equals(isChecked ? "0" : "1")){
                IntoleranceModel intoleranceModel = new IntoleranceModel();
                intoleranceModel.IntoleranceID = intolerance.getIntoleranceID();
                intoleranceModel.SelectionStatus = (isChecked ? 1 : 0);
                intoleranceSelectionModel.IntoleranceSelection.add(intoleranceModel);
            }
        }
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.loading));
        PostAPI.getInstance(mActivity).requestPostIntolaranceConditionSelectionForArray(intoleranceSelectionModel, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject json) {
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                }
                // Every row is overwritten, including rows that were not sent because they already
                // matched or held some other status.
                for(Intolerance intolerance: intoleranceList) {
                    intolerance.setSelectionStatus(isChecked ? "1" : "0");
                }
                // The flag is raised before notifyDataSetChanged so the setChecked calls made
                // while rebinding are ignored by the listeners.
                isNotifyDatasetChanged = true;
                notifyDataSetChanged();

                // The Handler uses the calling thread's looper; the 200 ms delay gives the list
                // time to rebind with the flag still set before toggles are accepted again and
                // onDone runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNotifyDatasetChanged = false;
                        if(backListener != null) {
                            backListener.onDone();
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Lets the caller act once a bulk selection has finished and the list has been redrawn.
     */
    public interface BackListener {
        void onDone();
    }
}
