/*
 * Shows one lifestyle group with its name, description, optional image and a list of its
 * lifestyles for the profile given in the arguments. The group is read from the DATA argument in
 * onCreate, and the views are built in onActivityCreated once the layout exists. Changes go back
 * to the host through FoodProfileFlowInterface.updateLifeStyle when the close button is tapped and
 * again in onStop.
 */
package com.cydeza.cydeza.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.adapters.LifeStyleAdapter;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.LifeStyleDetails;

public class LifeStyleDetailFragment extends BaseMiddleFragment {
    private FoodProfileFlowInterface foodProfileFlowInterface;
    /**
     * Read from DATA in onCreate, which runs before prepareViews uses it.
     */
    private LifeStyleDetails lifeStyleDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lifestyle_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareViews(getView());
    }

    private void prepareViews(final View pageView) {


        ((TextView) pageView.findViewById(R.id.allergeName)).setText(lifeStyleDetails.getLifeStyleGroupName());
        ((TextView) pageView.findViewById(R.id.tv_foodDetail)).setText(lifeStyleDetails.getLifeStyleGroupDescription());

        // The close handler hands the group back and then pops this screen; the interface is
        // assigned further down, before any tap can happen.
        pageView.findViewById(R.id.fragment_lifestyle_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodProfileFlowInterface.updateLifeStyle(lifeStyleDetails);
                foodProfileFlowInterface.popBackStack();
            }
        });

        ImageView categoryIcon = (ImageView) pageView.findViewById(R.id.ivCategoryIcon);

        try {


            // The icon stays in its layout state unless the image string is non-null and
            // non-empty.
            if (lifeStyleDetails.getLifeStyleGroupImage() != null && !lifeStyleDetails.getLifeStyleGroupImage().isEmpty()) {
                categoryIcon.setVisibility(View.VISIBLE);
                CydeZaApplication.loadImageWithPicasso(lifeStyleDetails.getLifeStyleGroupImage(), categoryIcon);
            }
            final ListView listview = (ListView) pageView.findViewById(R.id.lv_allergen);
            // The adapter gets the group's lifestyles and the profile id taken from the arguments.
            LifeStyleAdapter lifeStyleAdapter = new LifeStyleAdapter(getActivity(), lifeStyleDetails.getLifeStyles(), getArguments().getString("PROFILE_ID"));
            listview.setAdapter(lifeStyleAdapter);
            // The cast requires the host activity to implement FoodProfileFlowInterface.
            foodProfileFlowInterface = (FoodProfileFlowInterface) getActivity();
        } catch (Exception e) {
            (new AppUtils()).logCydeZaException(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onStop() {
        // The group is handed back on every stop, including after the close button has already
        // sent it.
        foodProfileFlowInterface.updateLifeStyle(lifeStyleDetails);
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeStyleDetails = ((LifeStyleDetails) getArguments().getSerializable("DATA"));
    }
}
