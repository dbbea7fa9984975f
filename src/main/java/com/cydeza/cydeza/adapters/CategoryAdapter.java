/*
 * Shows allergen groups as rows with a name, an optional icon and the number of checked entries.
 * Rows are inflated once and reused through a holder kept in the view tag. Every bind sets both
 * the visibility and the content of the counter and the icon, so a recycled row shows nothing from
 * its earlier group. The adapter reads the list by reference, so later changes to it appear after
 * notifyDataSetChanged.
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
import com.cydeza.cydeza.models.AllergenDetails;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<AllergenDetails> allergenGroups;
    private Context mContext;

    public CategoryAdapter(Context mContext, ArrayList<AllergenDetails> allergenGroups) {
        this.allergenGroups = allergenGroups;
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return allergenGroups.size();
    }

    @Override
    public Object getItem(int pos) {
        return allergenGroups.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.profile_food_count_row, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.profileFoodCountRowText);
            holder.tvCatSelectionCounter = (TextView) view.findViewById(R.id.profileFoodCountRowNum);
            holder.ivCatPic = (ImageView) view.findViewById(R.id.ivCategoryIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A count of zero hides the counter with INVISIBLE, which still reserves its width; any
        // other count is shown as text, e.g. 3 becomes "3".
        final int selectedItem = allergenGroups.get(position).getCheckedCount();
        if (allergenGroups.get(position).getCheckedCount() == 0) {
            holder.tvCatSelectionCounter.setVisibility(View.INVISIBLE);

        } else {
            holder.tvCatSelectionCounter.setVisibility(View.VISIBLE);
            holder.tvCatSelectionCounter.setText(String.valueOf(selectedItem));
        }

        holder.tvName.setText(allergenGroups.get(position).getAllergenGroupName());
        // An icon is loaded only for an image string that is non-null and not blank after
        // trimming. Otherwise the icon is hidden but keeps its space, so names stay aligned.
        if (allergenGroups.get(position).getAllergenGroupImage() != null && !allergenGroups.get(position).getAllergenGroupImage().trim().equalsIgnoreCase("")) {
            holder.ivCatPic.setVisibility(View.VISIBLE);
            CydeZaApplication.loadImageWithPicasso(allergenGroups.get(position).getAllergenGroupImage(), holder.ivCatPic);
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
