/*
 * Shows one level of a three-level category tree. The current level is read from the ListView's
 * tag as an Integer: 1, 2 or 3. At level 1, rows map straight onto the list and each has an arrow.
 * At levels 2 and 3, row 0 is a bold "All ..." row naming the parent chosen one level up, and the
 * remaining rows are shifted by one and have no arrow. The tag must be set before the adapter is
 * asked for counts or rows, because every method unboxes it.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.CategoryModel;
import com.cydeza.cydeza.R;

import java.util.ArrayList;

public class CategoryRowAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private final ArrayList<CategoryModel> category;

    /**
     * Parents chosen at levels 1 and 2; they are used only for the text of the "All ..." row.
     */
    CategoryModel selectedLevel1Model, selectedLevel2Model;
    ListView categoryListView;

    public CategoryRowAdapter(Context context, ArrayList<CategoryModel> category, ListView categoryListView, CategoryModel selectedLevel1Model, CategoryModel selectedLevel2Model) {
        this.category = category;
        this.categoryListView = categoryListView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedLevel1Model = selectedLevel1Model;
        this.selectedLevel2Model = selectedLevel2Model;
    }

    @Override
    public int getCount() {

        int tag = (Integer) categoryListView.getTag();
        // below the top level an extra "All ..." row comes first
        if (tag == 1) {
            return category.size();
        }
        return category.size() + 1;
    }

    @Override
    public CategoryModel getItem(int position) {
        // At levels other than 1, position p maps to category index p - 1. For example, with four
        // categories at level 2, getCount gives 5 and position 3 returns category.get(2). Position
        // 0 at those levels has no model, and getView does not call this method for it.
        int tag = (Integer) categoryListView.getTag();
        if (tag == 1)
            return category.get(position);
        else
            return category.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        CategoryViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.category_cell_witharrow, parent, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.category_name);
            View viewArrow = view.findViewById(R.id.iv_arrow);
            holder = new CategoryViewHolder(tvTitle, viewArrow);
            view.setTag(holder);
        } else holder = (CategoryViewHolder) view.getTag();


        // The level is read again on every bind, so changing the tag and notifying the adapter
        // switches the layout without building a new adapter.
        int tag = (Integer) categoryListView.getTag();

        if (position == 0 && tag != 1) {
            holder.viewArrow.setVisibility(View.INVISIBLE);
            if (tag == 2) {
                holder.tvTitle.setText("All " + selectedLevel1Model.categoryName_lv_1);
            } else if (tag == 3) {
                holder.tvTitle.setText("All " + selectedLevel2Model.categoryName_lv_2);
            }
            // Typeface and arrow visibility are set in both branches, so a recycled "All ..." row
            // does not stay bold when it is reused for an ordinary row.
            holder.tvTitle.setTypeface(null, Typeface.BOLD);

        } else {
            holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            CategoryModel item = getItem(position);

            if (tag == 1) {
                holder.viewArrow.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(item.categoryName_lv_1);
            } else if (tag == 2 || tag == 3) {
                holder.viewArrow.setVisibility(View.INVISIBLE);
                holder.tvTitle.setText(item.categoryName_lv_2);
            }
        }

        return view;
    }

    static class CategoryViewHolder {
        TextView tvTitle;
        View viewArrow;

        CategoryViewHolder(TextView tvTitle, View viewArrow) {
            this.tvTitle = tvTitle;
            this.viewArrow = viewArrow;
        }
    }

}
