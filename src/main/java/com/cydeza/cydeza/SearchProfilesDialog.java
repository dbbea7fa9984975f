/*
 * Shows a dialog that lists profile rows with checkboxes and reports the chosen ones back to the
 * search fragment when it closes. `setProfilesRow` has to supply a list before `dismiss` runs,
 * because `dismiss` walks that list. The adapter shares the dialog's list, so ticking a box writes
 * `isSelected` straight into the rows that `dismiss` later reads. On dismiss, the selected rows
 * become a comma-joined name string and a static id array, and the string goes to the fragment's
 * `onResultReceive`. The back button is the only view here that closes the dialog through code.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.models.ProfileRow;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchProfilesDialog extends Dialog implements View.OnClickListener {

    LinearLayout backButton;
    private ListView profilesListView;
    private ArrayList<ProfileRow> profileRows;
    private ProfilesRowAdapter mAdapter;
    /**
     * Static, so it is shared by every dialog instance. Each `dismiss` rebuilds it with the ids of
     * the selected rows, in list order.
     */
    private static JSONArray profileIdsArray;

    SearchProductFragment fragment;

    public SearchProfilesDialog(Context context, SearchProductFragment fragment) {
        super(context, R.style.transparent_dialog);
        this.fragment = fragment;
        init();
    }

    private void init(){
        setContentView(R.layout.search_profiles_dialog);

        profilesListView = (ListView)findViewById(R.id.profilesListView);
        backButton = (LinearLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    @Override
    public void dismiss(){
        // Example: rows Ann (selected), Bob (not selected) and Cy (selected) give the string "Ann
        // , Cy" and the id array [Ann's id, Cy's id].
        String assignedNamesString = "";
        profileIdsArray = new JSONArray();
        for ( int i = 0; i < profileRows.size(); i ++ ){
            ProfileRow profileRow = profileRows.get(i);
            if ( profileRow.isSelected ){
                profileIdsArray.put(profileRow.profileID);
                // A separator goes in only when a name is already present, so there is no leading
                // or trailing " , ".
                if ( assignedNamesString.length() != 0 ){
                    assignedNamesString += " , ";
                }
                assignedNamesString += profileRow.firstName;
            }
        }
        // The string is handed on with the code 3 before the dialog window closes. When nothing is
        // selected, the string is empty.
        fragment.onResultReceive(assignedNamesString, 3);
        super.dismiss();
    }

    public void setProfilesRow( ArrayList<ProfileRow> _profileRows){
        // A null list is ignored, which leaves any earlier list and adapter in place.
        if ( _profileRows == null  ){
            return;
        }
        profileRows = _profileRows;
        // The adapter keeps a reference to this same list rather than a copy of its own, so
        // selections made in the cells reach `dismiss`.
        mAdapter = new ProfilesRowAdapter (getContext(), profileRows);
        profilesListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            this.dismiss();
        }
    }

    public class ProfilesRowAdapter extends BaseAdapter {

        private final ArrayList<ProfileRow> profileRows;
        private LayoutInflater inflater = null;

        ProfilesRowAdapter(Context c, ArrayList<ProfileRow> profileRows){
            this.profileRows = profileRows;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount(){
            return profileRows.size();
        }

        @Override
        public Object getItem(int position){
            return profileRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            TextView text;
            CheckBox checkbox;
            ImageView userSelectedImageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // The row is taken from the list by position on every bind, whether the view is new or
            // recycled.
            ProfileRow profileRow = (ProfileRow)getItem(position);
            if( convertView==null ) {
                convertView = inflater.inflate(R.layout.category_user_cell, null);
                holder  = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.category_user_name);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.categoryUserCheckBox);
                holder.userSelectedImageView = (ImageView) convertView.findViewById(R.id.category_user_icon);
                // This initial tick is always overwritten further down by the row's own
                // `isSelected` value.
                holder.checkbox.setChecked(true);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(profileRow.firstName);
            // The old listener is removed first. Otherwise, setting the checked state on a
            // recycled view would fire the listener of the row the view showed before and write
            // into that row.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(profileRow.isSelected);
            if ( profileRow.isSelected ){
                holder.userSelectedImageView.setImageResource(R.drawable.user_selected_icon);
            } else{
                holder.userSelectedImageView.setImageResource(R.drawable.user_unselected_icon);
            }
            // The listener captures this bind's row. A toggle stores the new state, and
            // `notifyDataSetChanged` redraws the list so the selected or unselected icon matches.
            holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    profileRow.isSelected = isChecked;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
