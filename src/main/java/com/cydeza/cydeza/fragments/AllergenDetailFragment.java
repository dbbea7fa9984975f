/*
 * Shows one allergen group with a master checkbox over the per-allergen list, and hands the edited
 * group back to the host. The group arrives as a serialized AllergenDetails under "DATA" and is
 * read in onCreate. The host, cast to FoodProfileFlowInterface, receives the group through
 * updateAllergen both when the close button is tapped and in onStop. The master checkbox and the
 * adapter keep each other in step: ticking the master selects or clears every allergen, and
 * checkListChecked then recomputes the master from the list.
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

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.adapters.AllergenAdapter;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.AllergenDetails;
import com.cydeza.cydeza.models.Allergens;

public class AllergenDetailFragment extends BaseMiddleFragment
{
	private ListView lvCategory;
	private AllergenAdapter allergenAdapter;
	private FoodProfileFlowInterface foodProfileFlowInterface;
	private CheckBox masterSwitch;
	private AllergenDetails allergenDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_allergen_detail, container, false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		allergenDetails = (AllergenDetails) getArguments().getSerializable("DATA");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		prepareViews(getView());
	}

	private void prepareViews(View view)
	{
		((TextView) view.findViewById(R.id.allergeName)).setText(allergenDetails.getAllergenGroupName());
		((TextView) view.findViewById(R.id.profileFoodBooleanRowText)).setText(allergenDetails.getAllergenGroupName());
		((TextView) view.findViewById(R.id.tv_foodDetail)).setText(allergenDetails.getAllergenGroupDescription());
		masterSwitch = ((CheckBox) view.findViewById(R.id.profileFoodBooleanRowCheckbox));
		masterSwitch.setOnCheckedChangeListener(new CheckedChangeListener());
		view.findViewById(R.id.fragment_allergen_detail_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foodProfileFlowInterface.updateAllergen(allergenDetails);
				foodProfileFlowInterface.popBackStack();
			}
		});
		ImageView categoryIcon = (ImageView) view.findViewById(R.id.ivCategoryIcon);
		// The icon is loaded only for a non-null, non-empty image string; otherwise it keeps the
		// visibility set in the layout.
		if (allergenDetails.getAllergenGroupImage() != null && !allergenDetails.getAllergenGroupImage().isEmpty())
		{
			categoryIcon.setVisibility(View.VISIBLE);
			CydeZaApplication.loadImageWithPicasso(allergenDetails.getAllergenGroupImage(), categoryIcon);
		}
		lvCategory = ((ListView) view.findViewById(R.id.lv_allergen));
		// With exactly one allergen the list is hidden and the master checkbox becomes the only
		// control; INVISIBLE keeps the list's space.
		if (allergenDetails.getAllergensList().size() == 1)
		{
			lvCategory.setVisibility(View.INVISIBLE);
		}
		// The adapter gets the profile id from the "PROFILE_ID" argument, plus this fragment
		// itself.
		allergenAdapter = new AllergenAdapter(getActivity(), allergenDetails.getAllergensList(), getArguments().getString("PROFILE_ID"), this);
		lvCategory.setAdapter(allergenAdapter);
		// Assigned at the end of prepareViews; the close handler and onStop both read it.
		foodProfileFlowInterface = (FoodProfileFlowInterface) getActivity();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The group is pushed back every time the fragment stops, so edits are handed over even
		// when the user leaves without the close button.
		foodProfileFlowInterface.updateAllergen(allergenDetails);
	}

	public void checkListChecked()
	{

		// The master ends up checked only when no allergen has the status "0"; an empty list
		// leaves it checked.
		boolean check = true;
		for (Allergens allergen : allergenDetails.getAllergensList())
		{
			if (allergen.getSelectionStatus().equals("0"))
			{
				check = false;

			}
		}

		if (!check)
		{
			// The listener is detached around setChecked so the programmatic change does not call
			// setAllSelected again and start a loop.
			masterSwitch.setOnCheckedChangeListener(null);
			masterSwitch.setChecked(false);
			masterSwitch.setOnCheckedChangeListener(new CheckedChangeListener());
		}
		else
		{
			masterSwitch.setOnCheckedChangeListener(null);
			masterSwitch.setChecked(true);
			masterSwitch.setOnCheckedChangeListener(new CheckedChangeListener());
		}

	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
		{
			// After the adapter applies the bulk change, onDone re-derives the master state from
			// the list.
			allergenAdapter.setAllSelected(isChecked, new AllergenAdapter.BackListener()
			{
				@Override
				public void onDone()
				{
					checkListChecked();
				}
			});
		}
	}
}
