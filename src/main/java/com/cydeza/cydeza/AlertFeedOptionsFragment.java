/*
 * Lets the user choose which of three feeds to follow and saves each choice as a boolean
 * preference keyed by the feed URL. Reads and writes go to the hosting activity's private
 * preferences, which AlertsFragment reads to decide which feeds to load. The save button writes
 * every checkbox, then calls onBackResult on the target fragment and dismisses. The caller must
 * set a target fragment that implements AlertFeedOptionsInteractionListener before showing the
 * dialog.
 */
package com.cydeza.cydeza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

public class AlertFeedOptionsFragment extends DialogFragment {

    /**
     * These URLs serve as preference keys and must match AlertsFragment's feedUrls exactly, or the
     * two screens read different settings.
     */
    private final String[] feedUrls = {"https://www.food.gov.uk/news-updates/allergynews-rss"
            , "http://www.food.gov.uk/foodalerts-rss"
            , "http://www.food.gov.uk/news-updates/news-rss"};
    /**
     * Parallel to feedUrls: the checkbox at index i controls the feed URL at index i.
     */
    int[] ids = {R.id.cb_allergy_alerts, R.id.cb_food_alerts, R.id.cb_news};
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public AlertFeedOptionsFragment() {
    }

    public static AlertFeedOptionsFragment newInstance() {
        return new AlertFeedOptionsFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back and outside taps cannot close the dialog, so the save button is the only way out.
        builder.setCancelable(false);

        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_options, null);

        view.findViewById(R.id.save_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBackResult();
            }
        });

        for (int i = 0; i < feedUrls.length; i++) {
            // A key that is missing reads as false here; AlertsFragment writes true for missing
            // keys before this dialog can be opened from its screen.
            if (sharedPreferences.getBoolean(feedUrls[i], false)) {
                ((CheckBox) view.findViewById(ids[i])).setChecked(true);
            } else {
                ((CheckBox) view.findViewById(ids[i])).setChecked(false);

            }
        }

        builder.setView(view);
        return builder.create();
    }

    /**
     * Runs on the save button. Every checkbox is written, checked or not, so each key ends up
     * explicitly true or false.
     */
    public void sendBackResult() {


        for (int i = 0; i < ids.length; i++) {
            if (((CheckBox) getDialog().findViewById(ids[i])).isChecked()) {
                editor.putBoolean(feedUrls[i], true);
            } else {
                editor.putBoolean(feedUrls[i], false);
            }
        }
        // apply updates the in-memory preferences at once, so the target's reload below already
        // sees the new values.
        editor.apply();
        // The cast fails if the target fragment does not implement the listener, and the call
        // fails if no target was set.
        AlertFeedOptionsInteractionListener listener = (AlertFeedOptionsInteractionListener) getTargetFragment();
        listener.onBackResult();

        dismiss();
    }

    /**
     * Implemented by the fragment that opens this dialog, so it can reload after the options are
     * saved.
     */
    public interface AlertFeedOptionsInteractionListener {
        void onBackResult();
    }
}
