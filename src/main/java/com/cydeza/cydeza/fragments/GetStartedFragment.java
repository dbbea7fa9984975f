/*
 * Intro screen with a heading, optional detail text and a get-started button. The arguments set by
 * newInstance decide both the text and where the button leads. During onboarding, visible detail
 * text sends the user to the allergens step for the primary profile, and hidden detail text sends
 * them to the profile-information step. Outside onboarding, the button goes to the allergens step
 * for MainActivity's profile id.
 */
package com.cydeza.cydeza.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.interfaces.OnBoardingInterface;

/**
 * Get started fragment to provide information about getting started with onboarding process.
 */

public class GetStartedFragment extends BaseMiddleFragment {

    // Holds the fragment argument
    private static final String ARG_HEADING_TEXT = "heading";
    private static final String ARG_DETAILED_TEXT = "detail";
    // Holds the argument to know if the text is visible or not
    private static final String ARG_IS_DETAILED_TEXT_VISIBLE = "isVisible";
    /**
     * Both flags are read from the arguments in onActivityCreated before the click listener uses
     * them.
     */
    private boolean isFromOnboarding;
    private boolean isVisible;

    public static GetStartedFragment newInstance(String headingText, String detailedText, boolean isVisible, boolean isFromOnboarding) {

        final GetStartedFragment fragment = new GetStartedFragment();

        final Bundle arguments = new Bundle();
        arguments.putString(ARG_HEADING_TEXT, headingText);
        arguments.putString(ARG_DETAILED_TEXT, detailedText);
        // This literal key must match the one read back in onActivityCreated.
        arguments.putBoolean("IS_FROM_ONBOARDING", isFromOnboarding);
        arguments.putBoolean(ARG_IS_DETAILED_TEXT_VISIBLE, isVisible);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_get_started, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        isFromOnboarding = getArguments().getBoolean("IS_FROM_ONBOARDING");
        isVisible = getArguments().getBoolean(ARG_IS_DETAILED_TEXT_VISIBLE);
        final View parentView = getView();

        // Nothing is wired up if the view has not been created.
        if (parentView != null) {

            parentView.findViewById(R.id.btn_get_started).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFromOnboarding) {
                        // isVisible also chooses the next onboarding step, not only whether the
                        // detail text shows.
                        if (isVisible) {
                            ((OnBoardingInterface) getActivity()).moveToAllergensCategoryFragment(CydeZaApplication.loadPrimaryProfileId(), true);
                        } else {
                            ((OnBoardingInterface) getActivity()).moveToProfileInformationFragment();
                        }
                    } else {
                        ((FoodProfileFlowInterface) getActivity()).moveToAllergensCategoryFragment(
                                ((MainActivity) getActivity()).profileId,
                                true);
                    }
                }
            });

            Bundle arguments = getArguments();

            if (isVisible) {
                // The detail text goes into the label view and is made visible only when isVisible
                // is true; otherwise that view keeps its layout's visibility.
                TextView tvHeading = (TextView) getView().findViewById(R.id.fragment_get_started_text_label);
                tvHeading.setVisibility(View.VISIBLE);
                tvHeading.setText(arguments.getString(ARG_DETAILED_TEXT));
            }

            TextView tvDetailedText = (TextView) getView().findViewById(R.id.fragment_get_started_text_header);
            // The heading text is always written into the header view.
            tvDetailedText.setText(arguments.getString(ARG_HEADING_TEXT));

        }
    }
}
