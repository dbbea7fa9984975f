/*
 * Backs a filter list whose rows change with the selected group: top-level categories, fixed sugar
 * levels, fixed sort orders, or user profiles led by an "Everyone" row. setGroupIndex picks the
 * group, and getCount, getItem and getView then all branch on that same index. Category and
 * profile data come from static lists on CydeZaApplication, and the profile branch also edits the
 * static filterProfile list on SearchKeywordResultFragment. Rows are recycled through a holder
 * stored in each view's tag.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydeza.cydeza.CategoryModel;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.SearchKeywordResultFragment;
import com.cydeza.cydeza.models.ProfileRow;

import java.util.ArrayList;

public class ProductFiltersAdapter extends BaseAdapter {

    LayoutInflater inflater;

    /**
     * Group selector: 1 is categories, 2 is sugar, 3 is sort, and any other value (including the
     * default 0) is the profile list.
     */
    private int groupIndex;

    String[] sugarOptions = {"All", "Zero", "Low (less than 5g per 100g)", "Medium (5g to 22g per 100g)", "High (over 22g per 100g)"};
    String[] sortOptions = {"Alphabetically", "Updates - Last 30 days", "Updates - Last 60 days"};

    /**
     * Caches the two TextViews of an inflated row so recycled rows skip findViewById.
     */
    static class FilterViewHolder {

        TextView tvFilterName;
        TextView tvSubText;

        FilterViewHolder(TextView tvFilterName, TextView tvSubText) {
            this.tvFilterName = tvFilterName;
            this.tvSubText = tvSubText;
        }
    }

    public ProductFiltersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index; the new group is used the next time the list asks for its count and
     * rows.
     */
    public void setGroupIndex(int index) {
        groupIndex = index;
    }

    @Override
    public int getCount() {
        // While a category search is active, the category group shows no rows at all.
        if (groupIndex == 1) {
            if(SearchKeywordResultFragment.categorySearch) {
               return 0;
            } else {
                // Creates an empty list when none exists, so the count is 0 instead of failing on
                // a null list.
                if(CydeZaApplication.categoryMapLevel1 == null) {
                    CydeZaApplication.categoryMapLevel1 = new ArrayList<>();
                }
                return CydeZaApplication.categoryMapLevel1.size();
            }
        } else if (groupIndex == 2) {
            return sugarOptions.length;
        } else if (groupIndex == 3) {
            return sortOptions.length;
        } else {
            // One extra row for the leading "Everyone" entry; with 3 profiles the count is 4.
            return CydeZaApplication.profileRows.size() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (groupIndex == 1) {
            return CydeZaApplication.categoryMapLevel1.get(position);
        } else if (groupIndex == 2) {
            return sugarOptions[position];
        } else if (groupIndex == 3) {
            return sortOptions[position];
        } else {
            // Profile positions are shifted by one because of the "Everyone" row, so position 2
            // maps to profileRows entry 1.
            return CydeZaApplication.profileRows.get(position - 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_filter_name, parent, false);

            TextView tvFilterName = (TextView) convertView.findViewById(R.id.tv_category_name);
            TextView tvSubText = (TextView) convertView.findViewById(R.id.tv_subText);
            viewHolder = new FilterViewHolder(tvFilterName, tvSubText);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) convertView.getTag();
        }

        // Every branch sets both the name and the sub-text visibility, because a recycled row may
        // still hold another group's state.
        if (groupIndex == 2) {
            String filterName = sugarOptions[position];
            viewHolder.tvFilterName.setText(filterName);
            // Sub-text appears only when the option text equals one of these exact words; any
            // other text falls through to the hidden case.
            if(filterName.equals("Low"))
            {
                viewHolder.tvSubText.setVisibility(View.VISIBLE);
                viewHolder.tvSubText.setText("(less than 5g)");
            }

            else if(filterName.equals("Medium"))
            {
                viewHolder.tvSubText.setVisibility(View.VISIBLE);
                viewHolder.tvSubText.setText("(5g to 22g)");
            }

            else if(filterName.equals("High"))
            {
                viewHolder.tvSubText.setVisibility(View.VISIBLE);
                viewHolder.tvSubText.setText("(over 22g)");
            }

            else
            {
                // Hides sub-text that a recycled row may have left visible.
                viewHolder.tvSubText.setVisibility(View.GONE);
            }
        } else if (groupIndex == 1){
            CategoryModel category = CydeZaApplication.categoryMapLevel1.get(position);
            viewHolder.tvFilterName.setText(category.categoryName_lv_1);
            viewHolder.tvSubText.setVisibility(View.GONE);
        }
        else if(groupIndex == 3)
        {
            String filterName = sortOptions[position];
            viewHolder.tvFilterName.setText(filterName);

            viewHolder.tvSubText.setVisibility(View.GONE);
        }

        else {
            // Position 0 has no profile and keeps the "Everyone" label.
            String filterName = "Everyone";
            ProfileRow row = null;
            if (position != 0) {
                row = CydeZaApplication.profileRows.get(position - 1);
                filterName = row.firstName;
                // Taken together, the profile is removed from filterProfile only when
                // searchingForEveryOne is set, so drawing a row can change the shared filter.
                if(!SearchKeywordResultFragment.filterProfile.contains(row) || CydeZaApplication.searchingForEveryOne)
                {
                    if(CydeZaApplication.searchingForEveryOne)
                    {
                        SearchKeywordResultFragment.filterProfile.remove(row);
                    }
                }
            }

            viewHolder.tvFilterName.setText(filterName);
            viewHolder.tvSubText.setVisibility(View.GONE);
        }

        return convertView;
    }
}
