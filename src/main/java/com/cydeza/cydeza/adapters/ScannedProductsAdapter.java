/*
 * Pages scanned products in groups of three, each page a ScannedProductsFragment given its group's
 * start index, so page 1 starts at product 3.
 */
package com.cydeza.cydeza.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydeza.cydeza.fragments.ScannedProductsFragment;
import com.cydeza.cydeza.models.ScannedProduct;

import java.util.List;

public class ScannedProductsAdapter extends FragmentStatePagerAdapter {
    private List<ScannedProduct> productsList;

    public ScannedProductsAdapter(FragmentManager fm, List<ScannedProduct> productsList) {
        super(fm);
        this.productsList = productsList;
    }

    @Override
    public Fragment getItem(int position) {
        return ScannedProductsFragment.newInstance(productsList, position * 3);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size is read without a check.
        int size = productsList.size();
        // Rounds up: 5 products give 1 + 1 = 2 pages, 6 give exactly 2.
        int count = size/3 + ((size%3==0)? 0 : 1);
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

}
