/*
 * Shows a profile's allergen groups in a list and opens a detail screen for a tapped group. Once
 * the activity is created, it reads the profile id and onboarding flag from its arguments and
 * fetches the profile with its condition groups. It passes the parsed model to the host activity
 * and fills the list adapter from the allergen details. A tap records the row index and adds a
 * detail fragment on top of the back stack; updateAllergen later writes the edited group back into
 * that same index. The next button leads on to the ingredients step, either through the host
 * interface or by adding an IngredientFragment.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.cydeza.cydeza.adapters.CategoryAdapter;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.AllergenDetails;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class AllergenFragment extends BaseMiddleFragment implements View.OnClickListener {

    private Activity activity;
    private FragmentManager fragmentManager;
    private ListView lvCategory;
    private CategoryAdapter categoryAdapter;
    private CommonApiResponseModel profileDetails;
    private String profileId;
    private boolean isFromOnBoarding;
    private FoodProfileFlowInterface foodProfileFlowInterface;
    /**
     * Stays -1 until a row is tapped; updateAllergen uses it as the index to overwrite, so it must
     * hold a tapped row's index before that call.
     */
    private int selectedPosition = -1;
    /**
     * This same list instance backs the adapter, so in-place edits in updateAllergen show up after
     * notifyDataSetChanged.
     */
    private ArrayList<AllergenDetails> allergenGroups;

    /**
     * The bundle keys written here are read back in prepareViews, so the strings on both sides
     * must match.
     */
    public static AllergenFragment newInstance(String profileId, boolean isFromOnBoarding) {

        AllergenFragment fragment = new AllergenFragment();

        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_ID", profileId);
        bundle.putBoolean("IS_FROM_ONBOARDING", isFromOnBoarding);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allergens, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        ((CydeZaApplication) getActivity().getApplication()).updateEventOnGA("select_content","Profile","Profile","ConditionSet",null);
        // prepareViews must run before the request because it is what sets profileId from the
        // arguments; otherwise the request would go out without the id.
        prepareViews(getView());
        PostAPI.getInstance(activity).requestGetProfileDetailsWithConditionGroups(profileId, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                // The view is null if the fragment was torn down before the response arrived; in
                // that case the whole result is dropped.
                if (AllergenFragment.this.getView() != null) {
                    if (response != null) {
                        AllergenFragment.this.getView().findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);

                        profileDetails = new Gson().fromJson(response.toString(), CommonApiResponseModel.class);
                        // The host receives the parsed model before the data check below, so it
                        // gets it even when the data part is missing.
                        foodProfileFlowInterface.setProfileDetails(profileDetails);
                        if (profileDetails != null && profileDetails.getData() != null) {
                            allergenGroups = profileDetails.getData().getAllergenDetails();
                            categoryAdapter = new CategoryAdapter(getActivity(), allergenGroups);
                            lvCategory.setAdapter(categoryAdapter);
                            // The next button is wired only after data has loaded, so taps before
                            // that do nothing; outside onboarding it is also hidden by
                            // prepareViews.
                            AllergenFragment.this.getView().findViewById(R.id.fragment_category_tv_next_btn).setOnClickListener(AllergenFragment.this);
                        }
                    } else {
                        // A null response only hides the progress bar, leaving the list empty and
                        // the next button unwired.
                        AllergenFragment.this.getView().findViewById(R.id.fragment_allergens_pbar).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    private void prepareViews(View parentView) {
        TextView tvTitle = (TextView) parentView.findViewById(R.id.fragment_category_tv_title);
        tvTitle.setText(getResources().getString(R.string.allergens));
        fragmentManager = getActivity().getSupportFragmentManager();
        lvCategory = (ListView) parentView.findViewById(R.id.fragment_category_lv_categories);
        profileId = getArguments().getString("PROFILE_ID");
        isFromOnBoarding = getArguments().getBoolean("IS_FROM_ONBOARDING");
        View tvBack = parentView.findViewById(R.id.fragment_category_iv_back_btn);
        tvBack.setVisibility(View.INVISIBLE);

        if (!isFromOnBoarding) {
            parentView.findViewById(R.id.fragment_category_tv_next_btn).setVisibility(View.INVISIBLE);

        }

        // This cast throws ClassCastException if the host activity does not implement
        // FoodProfileFlowInterface.
        foodProfileFlowInterface = (FoodProfileFlowInterface) getActivity();

        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                try {

                    // Kept so that updateAllergen can replace the entry at this same index when
                    // the detail screen hands back an edited group.
                    selectedPosition = position;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment allergenDetailFragment = new AllergenDetailFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("PROFILE_ID", profileId);

                    // Rows exist only once the adapter has been built from allergenGroups, so the
                    // list is always loaded by the time a tap arrives.
                    AllergenDetails data = allergenGroups.get(position);
                    if (data != null) {
                        bundle.putSerializable("DATA", data);
                    }

                    allergenDetailFragment.setArguments(bundle);

                    // Onboarding inside OnBoardingActivity uses fragment_container; every other
                    // case uses mainSwitchingFragmentContainer.
                    if (isFromOnBoarding) {
                        if (getActivity() instanceof OnBoardingActivity) {
                            fragmentTransaction.add(R.id.fragment_container, allergenDetailFragment, "AllergenDetailFragment");
                        } else {
                            fragmentTransaction.add(R.id.mainSwitchingFragmentContainer, allergenDetailFragment, "AllergenDetailFragment");
                        }

                    } else {
                        fragmentTransaction.add(R.id.mainSwitchingFragmentContainer, allergenDetailFragment, "AllergenDetailFragment");
                    }


                    // Using add rather than replace keeps this list underneath, and the back-stack
                    // entry lets Back pop the detail screen and return here.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    AppUtils utils = new AppUtils();
                    utils.logCydeZaException(getClass().getSimpleName(), e );
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        try {
            // Inside OnBoardingActivity the host interface handles navigation; elsewhere this
            // fragment pushes an IngredientFragment itself.
            if (getActivity() instanceof OnBoardingActivity) {
                foodProfileFlowInterface.moveToIngredientsCategoryFragment(profileId, isFromOnBoarding);
            } else {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // profileDetails is set before the click listener is attached, and only in the
                // branch where getData() is non-null, so it is available here.
                Fragment ingredientFragment = IngredientFragment.newInstance(profileId, true, profileDetails.getData());
                fragmentTransaction.add(R.id.mainSwitchingFragmentContainer, ingredientFragment, "IngredientFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            AppUtils utils = new AppUtils();
            utils.logCydeZaException(getClass().getSimpleName(), e);
        }
    }

    public void updateAllergen(AllergenDetails allergenDetails) {

        // Removing and then inserting at the same index replaces the item in place. For example,
        // with 5 groups and selectedPosition 2, the list still holds 5 groups, with the new one at
        // index 2.
        allergenGroups.remove(selectedPosition);
        allergenGroups.add(selectedPosition, allergenDetails);
        categoryAdapter.notifyDataSetChanged();
    }
}
