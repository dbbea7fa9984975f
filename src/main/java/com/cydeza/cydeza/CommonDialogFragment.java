/*
 * Message dialog whose texts travel in the fragment arguments, so they can be read back whenever
 * the dialog is rebuilt. onAttach takes the host activity as the listener. onCreateDialog fills a
 * custom layout and changes the description, cancel and OK views only when their text is non-null.
 * OK dismisses and then reports to the host; cancel only dismisses.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog fragment to be used to display messages, validations etc
 * Between DialogFragment and Activity(host), CommonDialogResponseListener is required to retrieve the response.
 */
public class CommonDialogFragment extends DialogFragment{

    public static final String PARAM_OK = "ok";
    public static final String PARAM_CANCEL = "cancel";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_CANCELABLE_OUTSIDE = "cancelable_outside";

    /**
     * Set in onAttach, and only when the context is an Activity.
     */
    CommonDialogResponseListener mListener;

    /**
     * Any text may be null; a null description or button text leaves that view's visibility as the
     * layout defines it.
     */
    public static CommonDialogFragment newInstance(String title,
                                                   String description,
                                                   String contentOk,
                                                   String contentCancel,
                                                   boolean cancelableOutside){
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_OK, contentOk);
        args.putString(PARAM_CANCEL, contentCancel);
        args.putString(PARAM_DESCRIPTION, description);
        args.putBoolean(PARAM_CANCELABLE_OUTSIDE, cancelableOutside);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a message naming
        // the interface, instead of failing later on click.
        if (context instanceof Activity){
            Activity a = (Activity) context;
            try {
                this.mListener = (CommonDialogResponseListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement CommonDialogResponseListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(PARAM_TITLE);
        final String contentOk = args.getString(PARAM_OK);
        final String contentCancel = args.getString(PARAM_CANCEL);
        String description = args.getString(PARAM_DESCRIPTION);
        boolean cancelable = args.getBoolean(PARAM_CANCELABLE_OUTSIDE);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        // Inflated with no parent because the builder attaches it through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_common, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tv_description = (TextView)view.findViewById(R.id.tv_dialog_description);
        Button btnOk = (Button) view.findViewById(R.id.btn_dialog_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
        if (description != null){
            tv_description.setVisibility(View.VISIBLE);
            tv_description.setText(description);

        }
        // Cancel dismisses without telling the host, so the listener only ever hears about the
        // positive button.
        if (contentCancel != null){
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(contentCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (contentOk != null){
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(contentOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then notifies the host listener stored in onAttach.
                    dismiss();
                    mListener.onPositiveButtonClicked();
                }
            });
        }
        // The title is set even when it is null, which leaves the title view empty.
        titleTextView.setText(title);
        builder.setView(view);
        // The cancelable_outside argument is applied to the created dialog itself through
        // setCanceledOnTouchOutside.
        Dialog dialog = builder.create();

        // Create the AlertDialog object and return it
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * Response listener, host activity needs to implement this listener
     */
    public interface CommonDialogResponseListener {

        /**
         * Indicates positive button click
         */
        void onPositiveButtonClicked();
    }
}
