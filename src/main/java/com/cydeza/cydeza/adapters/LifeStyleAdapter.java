/*
 * Shows a checkbox list of lifestyles for one profile and posts each change to the server through
 * PostAPI. getView fills each row from the model's "0"/"1" status and attaches a listener that
 * shows a progress dialog, sends the new selection, and once the response arrives stores the new
 * status on the model and closes the dialog. Recycled rows reuse the holder stored in the view
 * tag.
 */
package com.cydeza.cydeza.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.LifeStyles;

import java.util.List;

import org.json.JSONObject;

public class LifeStyleAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<LifeStyles> lifeStylesList;
    private Activity mActivity;
    private String profileId;
    /**
     * Written when a box changes and read in the response callback to find which model to update.
     */
    private int pos;

    public LifeStyleAdapter(Activity mActivity, List<LifeStyles> lifeStylesList, String profileId) {
        this.lifeStylesList = lifeStylesList;
        this.mActivity = mActivity;
        this.profileId = profileId;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lifeStylesList.size();
    }

    @Override
    public Object getItem(int position) {
        return lifeStylesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_food_boolean_row, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.profileFoodBooleanRowText);
            holder.cbState = (CheckBox) convertView.findViewById(R.id.profileFoodBooleanRowCheckbox);
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(lifeStylesList.get(position).getLifeStyleName());
        // The checkbox carries its row index so the listener reads the current row, since a
        // recycled checkbox is re-tagged on each bind.
        holder.cbState.setTag(position);
        // The previous listener is removed before setChecked, or setting the box from the model on
        // a recycled row would post a change for the old row.
        holder.cbState.setOnCheckedChangeListener(null);
        // Only "0" (any case) shows unchecked; any other status shows checked.
        if(lifeStylesList.get(position).getSelectionStatus().equalsIgnoreCase("0")) {
            holder.cbState.setChecked(false);
        }else {
            holder.cbState.setChecked(true);
        }
        holder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                pos = (int) compoundButton.getTag();
                final ProgressDialog progressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.loading));
                // The lifestyle ID is parsed to an int, so an ID that is not a number throws
                // before any request is sent.
                PostAPI.getInstance(mActivity).requestPostLifestyleConditionSelection(profileId, Integer.parseInt(lifeStylesList.get(pos).getLifeStyleID()), isChecked, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject json) {
                        // The model is updated only after the server responds, and before the
                        // dialog is cancelled; any exception from cancelling is ignored.
                        if(isChecked) {
                            lifeStylesList.get(pos).setSelectionStatus("1");
                        }else {
                            lifeStylesList.get(pos).setSelectionStatus("0");
                        }
                        try {
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }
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
}
