/*
 * Shows a nine-page swipeable tutorial and records when the user has finished it. onCreate closes
 * the activity when AppUtils reports the tutorial finished and the "check" extra is true or
 * absent, then wires up the pager. Touches on the main layout are forwarded to the pager, and each
 * page change updates the radio-group indicator and the skip/start button. Reaching the last page
 * or calling skip marks the tutorial finished, and later launches check that flag.
 */
package com.cydeza.cydeza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

/**
 * This activity shows the tutorial screens;
 * the user is able to do a left/right screen sweep in order to navigate between the separate screens.
 */
public class TutorialActivity extends FragmentActivity {
    ViewPager mPager;
    public PagerAdapter mPagerAdapter;
    private ImageView skip;

    @Override
    protected void onResume() {
        super.onResume();
        PostAPI.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_screen);
        skip =(ImageView) findViewById(R.id.button1);
        // A missing "check" extra counts as true, so only a caller passing false can reopen a
        // finished tutorial.
        if(new AppUtils().isTutorialFinished(this) && (getIntent().getBooleanExtra("check",true)))
        finish();
        mPager = (ViewPager) findViewById(R.id.pager);
        PostAPI.getInstance(this);
        RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        mainLayout.setOnTouchListener(onTouchListener);
        setup();

    }
    View.OnTouchListener onTouchListener =  new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(mPager!=null) {
                // The event's y is halved in place before dispatch, and x is left as is. Returning
                // false leaves the event unconsumed by this listener.
                event.setLocation(event.getX(), event.getY() / 2);
                mPager.dispatchTouchEvent(event);
            }
            return false;

}
  };
    private void setup() {

        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position 8 is the last of the nine pages from getCount, so arriving there swaps
                // in the start image and marks the tutorial finished; any other page restores the
                // skip image.
                if(i == 8){
                    skip.setImageResource(R.drawable.start_btn);
                    new AppUtils().tutorialFinished(true, TutorialActivity.this);
                }   else
                    skip.setImageResource(R.drawable.skip_btn);
            // Positions 0 through 8 map one to one onto the nine radio buttons, so the indicator
            // follows the page; any other position changes nothing.
            switch (i) {
                case 0:
                    radioGroup.check(R.id.radioButton);
                    break;
                case 1:
                    radioGroup.check(R.id.radioButton2);
                    break;
                case 2:
                    radioGroup.check(R.id.radioButton3);
                    break;
                case 3:
                    radioGroup.check(R.id.radioButton4);
                    break;
                case 4:
                    radioGroup.check(R.id.radioButton5);
                    break;
                case 5:
                    radioGroup.check(R.id.radioButton6);
                    break;
                case 6:
                    radioGroup.check(R.id.radioButton7);
                    break;
                case 7:
                    radioGroup.check(R.id.radioButton8);
                    break;
                case 8:
                    radioGroup.check(R.id.radioButton9);
                    break;
            }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

    }

    public void skip(View view) {
        // The flag is set before closing, so a later launch with "check" true or absent is
        // finished again in onCreate.
        new AppUtils().tutorialFinished(true, this);
        finish();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each request, and its page number travels only in the
            // "no" argument; for example, position 3 yields a page with no = 3.
            Bundle bundle = new Bundle();
            bundle.putInt("no", position);
            ScreenSlidePageFragment page = new ScreenSlidePageFragment();
            page.setArguments(bundle);
            return page;
        }

        @Override
        public int getCount() {
            // This count must stay in step with the page-8 check and the nine radio buttons in
            // onPageSelected.
            return 9;
        }
    }
}
