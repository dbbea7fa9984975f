/*
 * Draws a horizontal row of page dots, one ImageView per page, showing the selected bitmap on the
 * current page and the unselected one elsewhere. Each constructor loads default bitmaps through
 * init. The bitmap setters and setMargine only affect dots built by a later addIndicators call, so
 * they must be called first. switchToPage then updates the existing dots in place as the page
 * changes.
 */
package com.cydeza.cydeza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {

    Bitmap selected;
    Bitmap unselected;
    Context context;
    /**
     * Left and right margin of each dot, in pixels since it goes straight to setMargins.
     */
    int margine = 5;

    public PageIndicator(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Set the defaults
        selected = BitmapFactory.decodeResource(getResources(), R.drawable.indiactor_on);
        unselected = BitmapFactory.decodeResource(getResources(), R.drawable.indiactor_off);
    }

    public void setSelectedDrawable(Bitmap bmp) {
        selected = bmp;
    }

    public void setUnSelectedDrawable(Bitmap bmp) {
        unselected = bmp;
    }

    public void setMargine(int margine) {
        this.margine = margine;
    }

    /**
     * Rebuilds every dot and selects the first; pages of 0 or less leaves the row empty. One
     * LayoutParams object is shared by all dots.
     */
    public void addIndicators(int pages) {
        removeAllViews();
        ImageView mImageView;
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(margine,0,margine,0);

        for (int i = 0; i < pages; i++) {
            mImageView = new ImageView(context);
            mImageView.setLayoutParams(mLayoutParams);
            if (i == 0)
                mImageView.setImageBitmap(selected);
            else
                mImageView.setImageBitmap(unselected);
            addView(mImageView);
        }
    }

    public void switchToPage(int page){

        // Only the dots on either side are reset, so a jump from page 0 to page 2 leaves dot 0
        // still selected. getChildAt gives null for an index with no child, and the null checks
        // skip those, such as page+1 on the last page.
        if(page<=getChildCount() && page>=0){
            ImageView ivCurrent=(ImageView)getChildAt(page);
            if(ivCurrent!=null)ivCurrent.setImageBitmap(selected);
            if(page-1<=getChildCount() && page-1>=0){
                ImageView ivPrevious=(ImageView)getChildAt(page-1);
                if(ivPrevious!=null)ivPrevious.setImageBitmap(unselected);
            }
            if(page+1<=getChildCount() && page+1>=0){
                ImageView ivNext=(ImageView)getChildAt(page+1);
                if(ivNext!=null)ivNext.setImageBitmap(unselected);
            }
        }

    }

    /**
     * A position outside 0 to pages-1 leaves every dot unselected.
     */
    public void addIndicators(int pages, int position) {
        removeAllViews();
        ImageView mImageView;
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(margine,0,margine,0);

        for (int i = 0; i < pages; i++) {
            mImageView = new ImageView(context);
            mImageView.setLayoutParams(mLayoutParams);
            if (i == position)
                mImageView.setImageBitmap(selected);
            else
                mImageView.setImageBitmap(unselected);
            addView(mImageView);
        }
    }
}
