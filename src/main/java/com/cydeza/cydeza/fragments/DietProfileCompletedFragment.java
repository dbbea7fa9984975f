/*
 * Shows the completed diet-profile screen with a single button. The onboarding flag, passed in
 * through newInstance, decides both the button's target and whether the server is told about
 * progress. During onboarding, the fragment reports an onboarding stage when it is shown and saves
 * a local completed flag if the status is OK. The button then moves to the main activity through
 * OnBoardingInterface; outside onboarding it sends MainActivity to its home screen.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.interfaces.OnBoardingInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show the diet plan completion
 */

public class DietProfileCompletedFragment extends BaseMiddleFragment {

    /**
     * Shared key that newInstance writes and onActivityCreated reads.
     */
    private static final String TAG_IS_FROM_ONBOARDING = "IS_FROM_ONBOARDING";

    // Holds the activity reference
    private Activity activity;
    private boolean isFromOnBoarding;

    public static DietProfileCompletedFragment newInstance(boolean isFromOnBoarding) {

        DietProfileCompletedFragment fragment = new DietProfileCompletedFragment();

        Bundle argument = new Bundle();
        argument.putBoolean(TAG_IS_FROM_ONBOARDING, isFromOnBoarding);
        fragment.setArguments(argument);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet_profile_completed, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init activity, call prepare views.
        activity = getActivity();
        // getArguments() is non-null only when the fragment was built through newInstance.
        isFromOnBoarding = getArguments().getBoolean(TAG_IS_FROM_ONBOARDING);
        prepareViews(getView());
    }

    private void prepareViews(View view) {

        view.findViewById(R.id.btn_diet_completed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast according to the flag: OnBoardingInterface during onboarding,
                // MainActivity otherwise. A host of the wrong type throws ClassCastException.
                if (isFromOnBoarding) {
                    ((OnBoardingInterface) activity).moveToMainActivity();
                } else {
                    ((MainActivity) activity).moveToHomeScreen();
                }
            }
        });

        if (isFromOnBoarding) {

            CydeZaApplication.showProgressDialog(this.activity);
            // This request is sent every time the view is prepared in onboarding mode.
            PostAPI.getInstance(this.activity).setOnBoardingStage(5, 1, new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject response) {

                    try {
                        // A null response or a non-OK Status skips the local save; a missing
                        // "Status" key throws a JSONException, which is printed.
                        if (response != null && response.getInt("Status") == JSONHelper.STATUS_OK) {
                            // Onboarding progress saved to server.
                            PostAPI.getInstance(DietProfileCompletedFragment.this.activity).saveOnBoardingCompleted(true, DietProfileCompletedFragment.this.getContext());
                            Log.i("OnBoarding Complete", "Complete");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after both the success and the failure branches.
                    CydeZaApplication.showProgressDialog(DietProfileCompletedFragment.this.activity);

                }
            });
        }
    }
}
