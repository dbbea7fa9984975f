/*
 * Shows one intolerance group (name, description and an optional image) with its intolerances in a
 * list, plus a master checkbox that selects or clears them all. Toggling the master calls the
 * adapter's setAllSelected; its onDone callback runs checkListChecked, which keeps the master's
 * state in line with the entries. The edited group is handed back through
 * FoodProfileFlowInterface.updateIngredients both when the close button is tapped and in onStop.
 */
package com.cydeza.cydeza.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.adapters.IngredientsAdapter;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.Intolerance;
import com.cydeza.cydeza.models.IntoleranceDetails;

public class IngredientsDetailFragment extends BaseMiddleFragment {

    private IntoleranceDetails intoleranceDetails;
    private FoodProfileFlowInterface foodProfileFlowInterface;
    private IngredientsAdapter ingredientsAdapter;
    /**
     * Master checkbox; checkListChecked sets it without firing its listener.
     */
    CheckBox masterSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allergen_detail, container, false);
    }

    public IngredientsDetailFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group arrives under the key DATA, which the list fragment fills when opening this
        // screen.
        intoleranceDetails = ((IntoleranceDetails) getArguments().getSerializable("DATA"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareViews(getView());
    }

    private void prepareViews(final View pageView) {

        ((TextView) pageView.findViewById(R.id.allergeName)).setText(intoleranceDetails.getIntoleranceGroupName());
        ((TextView) pageView.findViewById(R.id.tv_foodDetail)).setText(intoleranceDetails.getIntoleranceGroupDescription());
        ((TextView) pageView.findViewById(R.id.profileFoodBooleanRowText)).setText(intoleranceDetails.getIntoleranceGroupName());

        // The host must implement FoodProfileFlowInterface; the close handler passes the group
        // back and then pops this screen.
        pageView.findViewById(R.id.fragment_allergen_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodProfileFlowInterface.updateIngredients(intoleranceDetails);
                foodProfileFlowInterface.popBackStack();
            }
        });
        masterSwitch = (CheckBox) pageView.findViewById(R.id.profileFoodBooleanRowCheckbox);
        ImageView categoryIcon = (ImageView) pageView.findViewById(R.id.ivCategoryIcon);

        try {
            // The icon is only shown and loaded when the image string is non-null and non-empty.
            if (intoleranceDetails.getIntoleranceGroupImage() != null && !intoleranceDetails.getIntoleranceGroupImage().isEmpty()) {
                categoryIcon.setVisibility(View.VISIBLE);
                CydeZaApplication.loadImageWithPicasso(intoleranceDetails.getIntoleranceGroupImage(), categoryIcon);
            }
            final ListView listview = (ListView) pageView.findViewById(R.id.lv_allergen);
            masterSwitch.setOnCheckedChangeListener(new IngredientsDetailFragment.CheckedChangeListener());

            // With exactly one intolerance, the list is hidden, and the master checkbox, which
            // toggles all entries, remains as the only control.
            if (intoleranceDetails.getIntolerances().size() == 1) {
                listview.setVisibility(View.INVISIBLE);
            }
            ingredientsAdapter = new IngredientsAdapter(getActivity(), intoleranceDetails.getIntolerances(), getArguments().getString("PROFILE_ID"),this);
            listview.setAdapter(ingredientsAdapter);
            // Assigned last in the try block; the close handler and onStop both use it.
            foodProfileFlowInterface = (FoodProfileFlowInterface) getActivity();
        } catch (Exception e) {
            (new AppUtils()).logCydeZaException(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop also runs after the close button, so the host gets the same group again.
        foodProfileFlowInterface.updateIngredients(intoleranceDetails);
    }

    /**
     * Checks the master only when no entry has selection status "0"; any other value counts as
     * selected. For example, statuses "1","0" uncheck it, while an empty list checks it.
     */
    public void checkListChecked() {
        boolean result = true;
        for (Intolerance intolerance : intoleranceDetails.getIntolerances()) {
            if (intolerance.getSelectionStatus().equals("0")) {
                result = false;
            }
        }
        if (!result) {
            // Removing the listener first stops setChecked from calling setAllSelected, which
            // would overwrite the individual choices.
            masterSwitch.setOnCheckedChangeListener(null);
            masterSwitch.setChecked(false);
            masterSwitch.setOnCheckedChangeListener(new CheckedChangeListener());
        } else {
            masterSwitch.setOnCheckedChangeListener(null);
            masterSwitch.setChecked(true);
            masterSwitch.setOnCheckedChangeListener(new CheckedChangeListener());
        }
    }


    /**
     * A change made by the user is applied to every entry by the adapter; then onDone rechecks the
     * master against the resulting states.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            ingredientsAdapter.setAllSelected(isChecked, new IngredientsAdapter.BackListener() {
                @Override
                public void onDone() {
                    checkListChecked();
                }
            });
        }
    }
}
