/*
 * Shows intolerance groups from IntoleranceDetails as rows with a group name, the number of
 * checked entries and an optional icon. It uses the same counter row layout as the allergen
 * groups. Rows are reused through a holder stored in the view tag. Each bind resets the counter
 * and icon visibility, so recycled rows carry over nothing.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.IntoleranceDetails;

import java.util.ArrayList;

/**
 * Adapter to load the Intolerance list
 */
public class CategoryIngredientsAdapter  extends BaseAdapter {
    private ArrayList<IntoleranceDetails> intoleranceDetails;
    private final LayoutInflater inflater;

    public CategoryIngredientsAdapter(Context mContext, ArrayList<IntoleranceDetails> intoleranceDetails) {
        this.intoleranceDetails = intoleranceDetails;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return intoleranceDetails.size();
    }

    @Override
    public Object getItem(int pos) {
        return intoleranceDetails.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // With a null parent the inflater does not apply the root layout parameters from the
            // XML. The other adapters here pass the parent with attachToRoot false instead.
            view = inflater.inflate(R.layout.profile_food_count_row, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.profileFoodCountRowText);
            holder.tvCatSelectionCounter = (TextView) view.findViewById(R.id.profileFoodCountRowNum);
            holder.ivCatPic = (ImageView) view.findViewById(R.id.ivCategoryIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        holder.tvName.setText(intoleranceDetails.get(position).getIntoleranceGroupName());
        final int selectedItem = intoleranceDetails.get(position).getCheckedCount();
        // Zero checked entries hides the counter with INVISIBLE, so it still takes its width;
        // otherwise the count is shown as text, e.g. 2 becomes "2".
        if (intoleranceDetails.get(position).getCheckedCount() == 0) {
            holder.tvCatSelectionCounter.setVisibility(View.INVISIBLE);

        } else {
            holder.tvCatSelectionCounter.setVisibility(View.VISIBLE);
            holder.tvCatSelectionCounter.setText(String.valueOf(selectedItem));
        }

        // The icon is loaded only when the image string is non-null and not blank after trimming;
        // otherwise the icon view is hidden but keeps its space.
        if (intoleranceDetails.get(position).getIntoleranceGroupImage() != null && !intoleranceDetails.get(position).getIntoleranceGroupImage().trim().equalsIgnoreCase("")) {
            holder.ivCatPic.setVisibility(View.VISIBLE);
            CydeZaApplication.loadImageWithPicasso(intoleranceDetails.get(position).getIntoleranceGroupImage(), holder.ivCatPic);
        } else {
            holder.ivCatPic.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvCatSelectionCounter;
        ImageView ivCatPic;
    }
}
