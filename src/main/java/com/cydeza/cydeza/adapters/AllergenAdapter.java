/*
 * Shows allergens as rows with a name and a checkbox, and sends each change to the server through
 * PostAPI. A single toggle sends one request for that allergen, while setAllSelected sends one
 * request covering every allergen not yet in the wanted state. Local selection status is stored as
 * a string, "0" for unchecked. It changes only inside the response handlers, and after each single
 * toggle the AllergenDetailFragment is told through checkListChecked. A flag stops checkbox
 * callbacks from sending requests while the list redraws after a bulk change.
 */
package com.cydeza.cydeza.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.cydeza.cydeza.fragments.AllergenDetailFragment;
import com.cydeza.cydeza.models.Allergens;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter to show the list of allergen
 */

public class AllergenAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<Allergens> allergens;
    /**
     * Row index of the last toggled checkbox, shared by all rows and read again when that toggle's
     * response arrives.
     */
    private int pos;
    /**
     * While true, checkbox changes fired during a redraw are ignored and send no request.
     */
    private boolean isNotifyDatasetChanged = false;
    private Activity mActivity;


    private String profileId;
    private AllergenDetailFragment allergenDetailFragment;
    public AllergenAdapter(Activity mActivity, List<Allergens> allergens, String profileId, AllergenDetailFragment allergenDetailFragment) {
        this.allergens = allergens;
        this.mActivity = mActivity;
        this.profileId = profileId;
        inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.allergenDetailFragment = allergenDetailFragment;
        // Called here and again after each toggle response, so the fragment also sees the starting
        // state.
        allergenDetailFragment.checkListChecked();
    }

    @Override
    public int getCount() {
        return allergens.size();
    }

    @Override
    public Object getItem(int pos) {
        return allergens.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.profile_food_boolean_row, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.profileFoodBooleanRowText);
            holder.cbState = (CheckBox) view.findViewById(R.id.profileFoodBooleanRowCheckbox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvName.setText(allergens.get(position).getAllergenName());
        // The tag carries the row index into the listener, which reads it back from the button it
        // receives.
        holder.cbState.setTag(position);
        // The old listener is removed before setChecked; otherwise binding a recycled row would
        // fire it and post a change for the allergen the row now shows.
        holder.cbState.setOnCheckedChangeListener(null);
        // Only "0" means unchecked; any other status, including "1", shows as checked.
        if (allergens.get(position).getSelectionStatus().equalsIgnoreCase("0")) {
            holder.cbState.setChecked(false);
        } else {
            holder.cbState.setChecked(true);
        }
        holder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isNotifyDatasetChanged) {
                    return;
                }
                pos = (int) buttonView.getTag();
                // The progress dialog stays up until the response handler dismisses it.
                final ProgressDialog progress = ProgressDialog.show(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.loading));
                PostAPI.getInstance(mActivity).requestPostAllergyConditionSelection(profileId, Integer.parseInt(allergens.get(pos).getAllergenID()), isChecked, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject response) {
                        // Any error while dismissing is swallowed so that the status update below
                        // still runs.
                        try {
                            progress.cancel();
                        } catch (Exception e) {
                        }
                        if (isChecked) {
                            allergens.get(pos).setSelectionStatus("1");
                        } else {
                            allergens.get(pos).setSelectionStatus("0");

                        }
                        allergenDetailFragment.checkListChecked();

                    }
                });
            }
        });
        return view;
    }

    /**
     * Builds a comma-separated run of JSON objects for the allergens whose status is the opposite
     * of select. For example, select true with unchecked IDs 3 and 7 gives {"CondtionID":
     * 3,"SelectionStatus": 1},{"CondtionID": 7,"SelectionStatus": 1}, and the trailing comma is
     * cut off before sending. At least one allergen must need changing, because an empty ids makes
     * substring(0, -1) throw.
     */
    public void setAllSelected(final boolean select, final BackListener backListener) {
        String ids = "";
        for (Allergens d : allergens) {
            if (d.getSelectionStatus().equals(select ? "0" : "1")) {
                ids += "{\"CondtionID\": " + d.getAllergenID() + ",\"SelectionStatus\": " + (select ? 1 : 0) + "},";
            }
        }

        final ProgressDialog progress = ProgressDialog.show(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.loading));
        PostAPI.getInstance(mActivity).requestPostAllergyConditionSelectionForArray(profileId, ids.substring(0, ids.length() - 1), select, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                try {
                    progress.cancel();
                } catch (Exception e) {
                }

                // Once the response arrives, every allergen takes the new status, including those
                // that already had it.
                for (Allergens d : allergens) {
                    d.setSelectionStatus(select ? "1" : "0");
                }

                // Set before notifyDataSetChanged so that checkbox listeners fired during the
                // redraw return at once.
                isNotifyDatasetChanged = true;
                if (allergens == null) {
                    allergens = new ArrayList<>();
                }
                try {
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is cleared 200 ms later, giving the redraw time to finish before user
                // toggles count again. Only then is the caller told through backListener, which
                // may be null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNotifyDatasetChanged = false;
                        if (backListener != null) {
                            backListener.onDone();
                        }
                    }
                }, 200);
            }
        });
    }

    private class ViewHolder {
        TextView tvName;
        CheckBox cbState;
    }

    public interface BackListener {
        void onDone();
    }
}
