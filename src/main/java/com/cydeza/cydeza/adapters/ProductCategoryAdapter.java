/*
 * Lists search suggestions, one row per product category, each showing the current search keyword
 * followed by " in " and the category group name. The keyword is a static field shared by every
 * instance, so the value it holds when rows are bound is the text every row shows. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydeza.cydeza.ProductCategoryModel;
import com.cydeza.cydeza.R;

import java.util.List;

public class ProductCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<ProductCategoryModel> proCats;
    /**
     * Static and public, so it must be set before the list binds rows; changing it alone does not
     * redraw rows already on screen.
     */
    public static String searchKeyword;

    public ProductCategoryAdapter(Context mContext, List<ProductCategoryModel> proCats) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.proCats = proCats;
    }

    @Override
    public int getCount() {
        // An empty list gives 0, which is also what size would return.
        if (proCats.isEmpty()) {
            return 0;
        }

        return proCats.size();
    }

    @Override
    public String getItem(int position) {

        // Returns the model's string form rather than the model, so what callers receive depends
        // on ProductCategoryModel's toString.
        return proCats.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSuggestion suggestions;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_category_cell, parent, false);
            suggestions = new ViewHolderSuggestion((TextView) convertView.findViewById(R.id.keyword),
                    (TextView) convertView.findViewById(R.id.textView1));

            convertView.setTag(suggestions);
        } else {

            suggestions = (ViewHolderSuggestion) convertView.getTag();
        }

        suggestions.tvSearch.setText(searchKeyword);
        // The category text is built from the model's field on each bind, for example " in " plus
        // "Snacks" gives " in Snacks".
        suggestions.tvCategory.setText(" in " + proCats.get(position).categoryGroupName);
        return convertView;
    }

    private static class ViewHolderSuggestion {
        TextView tvSearch, tvCategory;

        ViewHolderSuggestion(TextView tvSearch, TextView tvCategory) {
            this.tvCategory = tvCategory;
            this.tvSearch = tvSearch;
        }

    }
}
