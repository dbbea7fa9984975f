/*
 * Shows the intolerance groups of one profile in a list and lets the user open each group, then
 * move on to the lifestyle step. The list comes from a server request when not in onboarding mode,
 * or from the Data argument in onboarding mode, and in both cases the list adapter wraps the same
 * intolerances list. Tapping a row records its index in selectedPosition and adds an
 * IngredientsDetailFragment on top. updateIngredients later swaps the edited group back in at that
 * index. The host activity must implement FoodProfileFlowInterface, which handles back navigation
 * and the onboarding next step.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.adapters.CategoryIngredientsAdapter;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.Data;
import com.cydeza.cydeza.models.IntoleranceDetails;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class IngredientFragment extends BaseMiddleFragment implements View.OnClickListener {

    /**
     * Read from the arguments in prepareViews and passed on to the detail and lifestyle screens.
     */
    private String profileId;
    private FoodProfileFlowInterface foodProfileFlowInterface;
    private FragmentManager fragmentManager;
    private ArrayList<IntoleranceDetails> intolerances;
    private CategoryIngredientsAdapter categoryIngredientsAdapter;
    /**
     * Chooses the data source, which buttons show and when their listeners are attached.
     */
    private boolean isFromOnBoarding;
    /**
     * Index of the last row opened. It stays -1 until a row is tapped, and updateIngredients
     * depends on it.
     */
    private int selectedPosition = -1;
    /**
     * Holds the Data argument only in onboarding mode; otherwise it stays null.
     */
    private Data data;

    /**
     * Creates the fragment without a Data argument, for the path that loads the groups from the
     * server.
     */
    public static IngredientFragment newInstance(String profileId, boolean isFromOnBoarding) {
        IngredientFragment ingredientFragment = new IngredientFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_ID", profileId);
        bundle.putBoolean("IS_FROM_ONBOARDING", isFromOnBoarding);
        ingredientFragment.setArguments(bundle);
        return ingredientFragment;
    }

    /**
     * Adds the serialized Data, which prepareViews reads only when isFromOnBoarding is true.
     */
    public static IngredientFragment newInstance(String profileId, boolean isFromOnBoarding, Data data) {
        IngredientFragment ingredientFragment = new IngredientFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_ID", profileId);
        bundle.putBoolean("IS_FROM_ONBOARDING", isFromOnBoarding);
        bundle.putSerializable("DATA", data);
        ingredientFragment.setArguments(bundle);
        return ingredientFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allergens, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports a select_content analytics event through the application class each time the
        // activity is created, before the views are filled.
        CydeZaApplication eventTrack = (CydeZaApplication) getActivity()
                .getApplication();
        String groupName ="Profile";
        eventTrack.updateEventOnGA("select_content", groupName, groupName, "ConditionSet", null);

        prepareViews(getActivity(), getView());
    }


    private void prepareViews(final Activity activity, final View pageView) {
        final TextView pageTitle = (TextView) pageView.findViewById(R.id.fragment_category_tv_title);
        pageTitle.setText(getResources().getString(R.string.ingredient));

        final TextView pageSubtitle = (TextView) pageView.findViewById(R.id.fragment_category_tv_sub_title);
        pageSubtitle.setText(R.string.ingredients_screen_label);

        final ListView listview = (ListView) pageView.findViewById(R.id.fragment_category_lv_categories);

        // The arguments are read here, so the fragment must be built with one of the newInstance
        // methods.
        profileId = getArguments().getString("PROFILE_ID");
        isFromOnBoarding = getArguments().getBoolean("IS_FROM_ONBOARDING");
        pageView.findViewById(R.id.fragment_category_iv_back_btn).setVisibility(View.VISIBLE);

        try {
            if (!isFromOnBoarding) {
                // In profile mode, next and back stay hidden. Their listeners are only attached
                // once the server response arrives.
                pageView.findViewById(R.id.fragment_category_tv_next_btn).setVisibility(View.INVISIBLE);
                pageView.findViewById(R.id.fragment_category_iv_back_btn).setVisibility(View.INVISIBLE);
                // The list is created before the request, so the adapter built below wraps this
                // same instance and the callback can fill it in place.
                intolerances = new ArrayList<>();
                PostAPI.getInstance(activity).requestGetProfileDetailsWithConditionGroups(profileId, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject response) {
                        // The response can arrive after the view is destroyed; without this check,
                        // getView() would be null in the lookups below.
                        if (getView() != null) {
                            // A null response or a null Data field only hides the progress bar,
                            // which leaves the list empty.
                            if (response != null && !response.isNull("Data")) {
                                CommonApiResponseModel commonApiResponseModel = new Gson().fromJson(response.toString(), CommonApiResponseModel.class);
                                intolerances.addAll(commonApiResponseModel.getData().getIntoleranceDetails());
                                // The rows were added to the adapter's own list, so a change
                                // notification is enough to show them.
                                categoryIngredientsAdapter.notifyDataSetChanged();
                                getView().findViewById(R.id.fragment_category_tv_next_btn).setOnClickListener(IngredientFragment.this);
                                getView().findViewById(R.id.fragment_category_iv_back_btn).setOnClickListener(IngredientFragment.this);
                                getView().findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);
                            } else {
                                getView().findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

            } else {
                // Takes the groups from the Data passed in by newInstance, so no request or
                // waiting is needed.
                data = (Data) getArguments().getSerializable("DATA");
                intolerances = data.getIntoleranceDetails();
                getView().findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            (new AppUtils()).logCydeZaException(getClass().getSimpleName(), e);
        }


        // This cast throws ClassCastException if the host activity does not implement
        // FoodProfileFlowInterface.
        foodProfileFlowInterface = (FoodProfileFlowInterface) getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();

        categoryIngredientsAdapter = new CategoryIngredientsAdapter(getContext(), intolerances);
        listview.setAdapter(categoryIngredientsAdapter);
        // In onboarding the data is already present, so the buttons are wired at once instead of
        // in the response callback.
        if (isFromOnBoarding) {
            pageView.findViewById(R.id.fragment_category_tv_next_btn).setOnClickListener(IngredientFragment.this);
            pageView.findViewById(R.id.fragment_category_iv_back_btn).setOnClickListener(IngredientFragment.this);
        }


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view,
                                    final int position, long rowid) {
                openIngredientDetailScreen(position);
            }
        });
    }

    /**
     * Remembers the row and adds the detail screen on top of this one, so the list stays below and
     * comes back on back press. Which container is used depends on the host: OnBoardingActivity
     * uses fragment_container, and any other activity uses mainSwitchingFragmentContainer.
     */
    private void openIngredientDetailScreen(int position) {
        selectedPosition = position;
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        IngredientsDetailFragment fragment = new IngredientsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_ID", profileId);
        // A null entry is logged and the detail fragment then gets no DATA key.
        final IntoleranceDetails intoleranceDetails = intolerances.get(position);
        if (intoleranceDetails != null) {
            bundle.putSerializable("DATA", intoleranceDetails);
            Log.e("aDivision", "is valid");
        } else {
            Log.e("aDivision", "is null");
        }
        fragment.setArguments(bundle);
        if (isFromOnBoarding) {
            if (getActivity() instanceof OnBoardingActivity)
                fragmentTransaction.add(R.id.fragment_container, fragment, "IngredientsDetailFragment");
            else
                fragmentTransaction.add(R.id.mainSwitchingFragmentContainer, fragment, "IngredientsDetailFragment");
        } else {
            fragmentTransaction.add(R.id.mainSwitchingFragmentContainer, fragment, "IngredientsDetailFragment");
        }

        fragmentTransaction.addToBackStack("AddIngredientsDetailFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // The back button pops the stack. Every other click comes from the next button, the only
        // other view given this listener.
        if (v.getId() == R.id.fragment_category_iv_back_btn) {
            foodProfileFlowInterface.popBackStack();
        } else {
            // Onboarding hands the next step to the activity. Elsewhere a LifeStylesFragment is
            // added on top, with its boolean argument fixed to true.
            if (getActivity() instanceof OnBoardingActivity)
                foodProfileFlowInterface.moveToLifeStylesCategoryFragment(profileId, isFromOnBoarding);
            else {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.mainSwitchingFragmentContainer, LifeStylesFragment.newInstance(profileId, true, data), "LifeStylesFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Replaces the group at selectedPosition with the edited one and refreshes the list. A row
     * must have been opened first; at the initial -1, remove throws IndexOutOfBoundsException.
     */
    public void updateIngredients(final IntoleranceDetails intoleranceDetails) {
        intolerances.remove(selectedPosition);
        intolerances.add(selectedPosition, intoleranceDetails);
        categoryIngredientsAdapter.notifyDataSetChanged();
    }
}
