/*
 * Shows a title-less dialog that lists user profiles by first and last name and reports the chosen
 * profile's ID. Tapping a row dismisses the dialog and passes that profile's getProfileID() to the
 * OnProfileSelectListener. Tapping the back image only dismisses it. The inner adapter reads the
 * same list the dialog was given.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.models.ProfileRow;

import java.util.ArrayList;

public class ProfileListDialog extends Dialog implements
        AdapterView.OnItemClickListener {

        private ArrayList<ProfileRow> profileRows;
        private OnProfileSelectListener listener;
        private LayoutInflater inflater;

    /**
     * listener must be non-null, since onItemClick calls it without a check; the list is used as
     * given and read when rows are drawn.
     */
    public ProfileListDialog(@NonNull Context context, ArrayList<ProfileRow> profileRows, OnProfileSelectListener listener) {
        super(context);
        this.profileRows= profileRows;
        this.listener = listener;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature has to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_list_popup);
        ListView userProfileList = (ListView) findViewById(R.id.user_profile_list);
        userProfileList.setAdapter(new ProfileListAdaptor(profileRows));
        userProfileList.setOnItemClickListener(this);

        findViewById(R.id.importantInformationBackImage).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dismissed before the callback, so the dialog is already closing when the listener runs.
        this.dismiss();
        listener.onProfileSelect(profileRows.get(i).getProfileID());
    }

    public interface OnProfileSelectListener {
        void onProfileSelect(String profileID);
        }

    private class ProfileListAdaptor extends BaseAdapter {
        private ArrayList<ProfileRow> profileRows;

        ProfileListAdaptor(ArrayList<ProfileRow> profileRows){
            this.profileRows = profileRows;
        }
        @Override
        public int getCount() {
            return profileRows.size();
        }

        @Override
        public ProfileRow getItem(int i) {
            return profileRows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on each call and shows the first and last name joined by one
            // space.
            View row = inflater.inflate(R.layout.profile_list_row, viewGroup, false);

            TextView tvProfileName = (TextView) row
                    .findViewById(R.id.category_user_name);
            tvProfileName.setText(profileRows.get(i).getFirstName() +" "+profileRows.get(i).getLastName());

            return row;
        }
    }
}
