/*
 * Shows lifestyle groups from LifeStyleDetails as rows with a group name, the number of checked
 * entries and an optional icon. It reuses rows through a holder kept in the view tag. Unlike the
 * other count-row adapters, a zero count removes the counter from the layout instead of only
 * hiding it. Text and visibility are both set on every bind, so recycled rows reset.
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
import com.cydeza.cydeza.models.LifeStyleDetails;

import java.util.ArrayList;

public class CategoryLifestyleAdapter extends BaseAdapter {
    private ArrayList<LifeStyleDetails> lifeStyleGroups;
    private final LayoutInflater inflater;
    public CategoryLifestyleAdapter(Context mContext, ArrayList<LifeStyleDetails> lifeStyleGroups) {
        this.lifeStyleGroups = lifeStyleGroups;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lifeStyleGroups.size();
    }

    @Override
    public Object getItem(int pos) {
        return lifeStyleGroups.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      CategoryLifestyleAdapter.ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.profile_food_count_row, parent, false);
            holder = new CategoryLifestyleAdapter.ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.profileFoodCountRowText);
            holder.tvCatSelectionCounter = (TextView) view.findViewById(R.id.profileFoodCountRowNum);
            holder.ivCatPic= (ImageView) view.findViewById(R.id.ivCategoryIcon);
            view.setTag(holder);
        } else {
            holder = (CategoryLifestyleAdapter.ViewHolder) view.getTag();
        }


        holder.tvName.setText(lifeStyleGroups.get(position).getLifeStyleGroupName());
        int selectedItem = lifeStyleGroups.get(position).getCheckedCount();
        // Zero gives empty text rather than "0"; for example, 4 shows "4".
        holder.tvCatSelectionCounter.setText(selectedItem > 0 ? selectedItem+"" : "");

        // The icon is loaded only for a non-null, non-blank image string; otherwise it is hidden
        // but still takes its space.
        if (lifeStyleGroups.get(position).getLifeStyleGroupImage() != null && !lifeStyleGroups.get(position).getLifeStyleGroupImage().trim().equalsIgnoreCase("")) {
            holder.ivCatPic.setVisibility(View.VISIBLE);
            CydeZaApplication.loadImageWithPicasso(lifeStyleGroups.get(position).getLifeStyleGroupImage(), holder.ivCatPic);
        } else {
            holder.ivCatPic.setVisibility(View.INVISIBLE);
        }



        // GONE makes the counter take no space at all, while the other category adapters use
        // INVISIBLE and keep the space.
        if (selectedItem == 0) {
            holder.tvCatSelectionCounter.setVisibility(View.GONE);
        } else {
            holder.tvCatSelectionCounter.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvCatSelectionCounter;
        ImageView ivCatPic;
    }
}
