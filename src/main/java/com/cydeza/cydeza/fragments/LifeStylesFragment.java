package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.adapters.CategoryLifestyleAdapter;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.Data;
import com.cydeza.cydeza.models.LifeStyleDetails;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The last step of the food profile: lists a profile's lifestyle groups and opens a detail screen
 * for the tapped group. When opened from onboarding the groups come from the Data argument;
 * otherwise they are fetched from the server for the profile. Next completes the food profile.
 */
public class LifeStylesFragment extends BaseMiddleFragment implements View.OnClickListener {

    private String profileId;
    private FoodProfileFlowInterface foodProfileFlowInterface;
    private ArrayList<LifeStyleDetails> lifeStyles;
    private CategoryLifestyleAdapter categoryLifestyleAdapter;
    private boolean isFromOnBoarding;
    /**
     * Stays -1 until a row is tapped; updateLifeStyle writes back at this index.
     */
    private int selectedPosition = -1;

    /**
     * Stores no DATA argument, so it is for the edit path only (isFromOnBoarding false), which
     * fetches the groups.
     */
    public static LifeStylesFragment newInstance(String profileId, boolean isFromOnBoarding) {
        return newInstance(profileId, isFromOnBoarding, null);
    }

    public static LifeStylesFragment newInstance(String profileId, boolean isFromOnBoarding, Data data) {
        LifeStylesFragment lifeStylesFragment = new LifeStylesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_ID", profileId);
        bundle.putBoolean("IS_FROM_ONBOARDING", isFromOnBoarding);
        bundle.putSerializable("DATA", data);
        lifeStylesFragment.setArguments(bundle);
        return lifeStylesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allergens, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareViews(getActivity(), getView());
    }

    private void prepareViews(Activity activity, View pageView) {
        ((TextView) pageView.findViewById(R.id.fragment_category_tv_title)).setText(R.string.lifestyles_title);
        ((TextView) pageView.findViewById(R.id.fragment_category_tv_sub_title)).setText(R.string.lifestyles_screen_label);
        ListView listview = (ListView) pageView.findViewById(R.id.fragment_category_lv_categories);

        profileId = getArguments().getString("PROFILE_ID");
        isFromOnBoarding = getArguments().getBoolean("IS_FROM_ONBOARDING");
        // The host activity must implement FoodProfileFlowInterface.
        foodProfileFlowInterface = (FoodProfileFlowInterface) activity;

        if (isFromOnBoarding) {
            lifeStyles = ((Data) getArguments().getSerializable("DATA")).getLifeStyleDetails();
            pageView.findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);
            pageView.findViewById(R.id.fragment_category_tv_next_btn).setOnClickListener(this);
            pageView.findViewById(R.id.fragment_category_iv_back_btn).setOnClickListener(this);
        } else {
            // Editing later: no Next and no back button; the groups are fetched below.
            pageView.findViewById(R.id.fragment_category_tv_next_btn).setVisibility(View.INVISIBLE);
            pageView.findViewById(R.id.fragment_category_iv_back_btn).setVisibility(View.INVISIBLE);
            lifeStyles = new ArrayList<>();
        }

        categoryLifestyleAdapter = new CategoryLifestyleAdapter(activity, lifeStyles);
        listview.setAdapter(categoryLifestyleAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                openLifeStyleDetailScreen(position);
            }
        });

        if (!isFromOnBoarding) {
            PostAPI.getInstance(activity).requestGetProfileDetailsWithConditionGroups(profileId, new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject response) {
                    // The response can arrive after the view is gone; nothing is touched then.
                    if (getView() == null) {
                        return;
                    }
                    getView().findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);
                    if (response != null) {
                        // Fills the list the adapter already holds.
                        CommonApiResponseModel commonApiResponseModel = new Gson().fromJson(response.toString(), CommonApiResponseModel.class);
                        if (commonApiResponseModel.getData() != null) {
                            lifeStyles.addAll(commonApiResponseModel.getData().getLifeStyleDetails());
                            categoryLifestyleAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds the detail screen on top of this one, so this list stays alive and back returns here.
     */
    private void openLifeStyleDetailScreen(int position) {
        selectedPosition = position;
        LifeStyleDetailFragment fragment = new LifeStyleDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_ID", profileId);
        bundle.putSerializable("DATA", lifeStyles.get(position));
        fragment.setArguments(bundle);
        // OnBoardingActivity hosts screens in fragment_container; MainActivity uses
        // mainSwitchingFragmentContainer.
        int containerId = getActivity() instanceof OnBoardingActivity ? R.id.fragment_container : R.id.mainSwitchingFragmentContainer;
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, "LifeStyleDetailFragment")
                .addToBackStack("AddLifeStyleDetailFragment")
                .commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_category_iv_back_btn) {
            foodProfileFlowInterface.popBackStack();
        } else {
            foodProfileFlowInterface.moveToFoodProfileCompletedFragment();
        }
    }

    /**
     * Replaces the tapped row with the group the detail screen hands back (on close and on every
     * stop).
     */
    public void updateLifeStyle(LifeStyleDetails lifeStyleDetails) {
        lifeStyles.remove(selectedPosition);
        lifeStyles.add(selectedPosition, lifeStyleDetails);
        categoryLifestyleAdapter.notifyDataSetChanged();
    }
}
