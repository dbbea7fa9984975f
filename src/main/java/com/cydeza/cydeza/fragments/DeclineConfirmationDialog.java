package com.cydeza.cydeza.fragments;

import android.support.v4.app.FragmentActivity;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;

/**
 * Asks whether the user really declines the terms, in the app's confirm modal. The listener is
 * called (with true) only when the decline is confirmed; cancelling just closes the modal.
 */
public class DeclineConfirmationDialog {

    public interface OnDeclineConfirmationListener {
        void onDeclineConfirmation(boolean isConfirmed);
    }

    private final FragmentActivity activity;
    private final OnDeclineConfirmationListener listener;

    public DeclineConfirmationDialog(FragmentActivity activity, OnDeclineConfirmationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        CydeZaApplication.showConfirmModal(activity, activity.getString(R.string.confirm),
                activity.getString(R.string.decline_terms_confirmation), activity.getString(R.string.decline_terms_button),
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeclineConfirmation(true);
                    }
                }, null);
    }
}
