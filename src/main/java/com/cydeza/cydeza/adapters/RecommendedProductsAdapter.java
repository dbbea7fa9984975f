/*
 * Pages a list of recommended products in groups of three, one RecommendedProductsFragment per
 * page, given the start index of its group.
 */
package com.cydeza.cydeza.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydeza.cydeza.fragments.RecommendedProductsFragment;
import com.cydeza.cydeza.models.RecommendedProduct;

import java.util.List;

public class RecommendedProductsAdapter extends FragmentStatePagerAdapter {
    private List<RecommendedProduct> productsList;

    public RecommendedProductsAdapter(FragmentManager fm, List<RecommendedProduct> productsList) {
        super(fm);
        this.productsList = productsList;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 2 starts at product 6.
        return RecommendedProductsFragment.newInstance(productsList, position * 3);

    }

    @Override
    public int getCount() {
        int count = 0;
        if(productsList != null) {
            int size = productsList.size();
            // Ceiling division: 7 products give 2 + 1 = 3 pages, 6 give 2; a null list gives 0.
            count = size/3 + ((size%3!=0)? 1 : 0);
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after a data change, so new products
        // show up.
        return POSITION_NONE;
    }
}
