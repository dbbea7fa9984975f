/*
 * A clickable text span that paints its text in one colour and forwards taps to a no-argument
 * callback, so callers don't deal with the View.
 */
package com.cydeza.cydeza.extras;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;

public class ClickSpan extends ClickableSpan {
    private OnClickListener mListener;
    private int highlightColor;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
        // Defaults to the app's red colour resource.
        highlightColor = CydeZaApplication.getResColor(R.color.red);
    }

    public ClickSpan(OnClickListener listener, int highlightColor) {
        mListener = listener;
        this.highlightColor = highlightColor;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null)
            mListener.onClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent sets the link colour and underline first; the highlight colour then replaces
        // only the colour, so the underline stays.
        super.updateDrawState(ds);
        ds.setColor(highlightColor);
    }

    public interface OnClickListener {
        public void onClick();
    }
}
