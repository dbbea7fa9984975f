/*
 * Pages through latest products three at a time. Each page is a fragment given the whole list and
 * the index of its first product. The page count rounds up, and every page is rebuilt whenever the
 * data set changes.
 */
package com.cydeza.cydeza.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.cydeza.cydeza.fragments.LatestProductsFragment;
import com.cydeza.cydeza.models.LatestProduct;

import java.util.List;

public class LatestProductsAdapter extends FragmentStatePagerAdapter {

    private List<LatestProduct> productsList;

    public LatestProductsAdapter(FragmentManager fm, List<LatestProduct> productsList) {
        super(fm);
        this.productsList = productsList;
    }

    @Override
    public Fragment getItem(int position) {
        // The offset is the page number times three, so page 2 starts at product index 6.
        return LatestProductsFragment.newInstance(productsList, position * 3);
    }

    @Override
    public int getCount() {
        int count = productsList.size();

        // Rounds up: 7 products give 2 + 1 = 3 pages, 6 give exactly 2, and 0 give none.
        return (count / 3) + ((count % 3 == 0) ? 0: 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // changes to the list reach existing pages.
        return PagerAdapter.POSITION_NONE;
    }
}
