package com.cydeza.cydeza;

import android.view.MotionEvent;
import android.view.View;

/**
 * Classifies a touch gesture as horizontal panning, vertical panning or a click, and reports
 * horizontal swipes through the swipeLeft and swipeRight hooks.
 */
public class SwipeDetector implements View.OnTouchListener
{

    private final int SWIPE_THRESHOLD = 10;

    private float mLastX;
    private float mLastY;
    private float mMoveX;
    private float mMoveY;
    private boolean mIsPanningHorizontally;
    private boolean mIsPanningVertically;
    private final ShopListRow shopListRow;

    /**
     * Never reset on a down event, so it carries across gestures: after a left swipe, only net
     * rightward movement in a later horizontal pan calls swipeRight.
     */
    private boolean isSwiped = false;

    public SwipeDetector(ShopListRow shopListRow) {
        this.shopListRow = shopListRow;
    }

    /**
     * Get the proper "X" position of touch, which can be one or two fingers.
     */
    private float getTouchX (MotionEvent event) {
        // Check if one finger, return it's "X" location, or return average of two.
        if (event.getPointerCount() == 1) {
            return event.getX();
        } else {
            return (event.getX(0) + event.getX(1)) / 2;
        }
    }

    /**
     * Get the proper "Y" position of touch, which can be one or two fingers.
     */
    private float getTouchY (MotionEvent event) {
        // Check if one finger, return it's "Y" location, or return average of two.
        if (event.getPointerCount() == 1) {
            return event.getY();
        } else {
            return (event.getY(0) + event.getY(1)) / 2;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A down event records the start position; move events accumulate the movement and decide
        // between horizontal and vertical panning. A lift without horizontal panning is a 'click'.
if (event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
    // Switch on motion event type.
    switch (event.getActionMasked()) {

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_DOWN:
            // If action up by not panning, trigger click.
            if (!mIsPanningHorizontally) {
                // Only horizontal panning suppresses the click, so a lift after vertical panning
                // still calls clicked.
                clicked(view, shopListRow);
                break;
            }
            // While panning horizontally, fall through and handle the lift like a move.

        default:
            // Calculate event position, then get difference since last event.
            float posX = getTouchX(event);
            float posY = getTouchY(event);
            float diffX = mLastX - posX;
            // Last minus current, so moving left gives a positive value: going from x=200 to x=180
            // gives diffX 20.
            float diffY = mLastY - posY;

            // Calculate move of X and Y of whole swipe.
            mMoveX += diffX;
            mMoveY += diffY;

            // Panning direction already known.
            if (mIsPanningVertically || mIsPanningHorizontally) {
                if ((mIsPanningVertically) || !(mIsPanningHorizontally)) {
                    // If we are panning vertically, ignore panning for card.
                } else {
                    // Swipe once each time the horizontal direction changes.
                    if (mMoveX > 0 && !isSwiped) {
                        isSwiped = true;
                        swipeLeft(view);
                    } else if (mMoveX < 0 && isSwiped) {
                        isSwiped = false;
                        swipeRight(view);
                    }
                }
                // No panning detected yet, see which direction the user is moving in.
            } else {
                // Detect Horizontal Panning, if it's more left/right rather than up/down and the movement exceeds the swipe threshold.
                if ((Math.abs(mMoveX) > Math.abs(mMoveY)) && Math.abs(mMoveX) > dpToPx(SWIPE_THRESHOLD)) {
                    // Classification and swiping happen on separate events. For example, mMoveX
                    // reaching 11 against the threshold of 10 only sets this flag; the first swipe
                    // fires on the next move.
                    mIsPanningHorizontally = true;
                    // Detect Vertical Panning, if it's more up/down rather than left/right and the movement exceeds the swipe threshold.
                } else if ((Math.abs(mMoveY) > Math.abs(mMoveX)) && Math.abs(mMoveY) > dpToPx(SWIPE_THRESHOLD)) {
                    mIsPanningVertically = true;
                }
            }

            // Update mLastX and mLastY to latest position.
            mLastX = posX;
            mLastY = posY;
            return true;
    }
        } else {
            // If finger just touched screen then simply update mLastX & mLastY and return true.
            mLastX = getTouchX(event);
            // Pointer-down also lands here, so a second finger restarts the measurement from the
            // two-finger average. The jump in position is not counted as movement.
            mLastY = getTouchY(event);

            // Reset movement and panning.
            mMoveX = 0;
            mMoveY = 0;
            mIsPanningVertically = false;
            mIsPanningHorizontally = false;
            return true;
        }
        return true;
    }
    public int dpToPx (int dp) {
        return dp;
    }

    /**
     * swipeLeft, swipeRight and clicked do nothing here; a subclass overrides them to react.
     */
    public void swipeLeft(View view) {

    }

    public boolean isSwiped() {
        return isSwiped;
    }

    public void swipeRight(View view) {

    }

    public void clicked(View view, ShopListRow row) {

    }

}
