package com.cydeza.cydeza.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.cydeza.cydeza.PageIndicator;

/**
 * Page dots for a ViewPager: one dot per page of its adapter, the current page selected.
 */
public class CircleIndicator extends PageIndicator implements ViewPager.OnPageChangeListener {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called again after the pager's pages change: rebuilds the dots from the adapter's current
     * count (none for an empty or missing adapter) and listens to the pager once.
     */
    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        addIndicators(adapter == null ? 0 : adapter.getCount(), viewPager.getCurrentItem());
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        switchToPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
