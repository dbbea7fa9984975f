/*
 * Applies a font named in XML: when built with attributes, it reads the first CustomTextView
 * styleable value as a font name and sets the typeface that CydeZaApplication.getFont returns.
 * Without attributes or that value, the default typeface stays.
 */
package com.cydeza.cydeza.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Index 0 is the first attribute declared in the CustomTextView styleable.
            String fontName = a.getString(0);
            if (fontName!=null) {
                Typeface myTypeface = CydeZaApplication.getFont(fontName);
                setTypeface(myTypeface);
            }
            // Recycling returns the TypedArray to the shared pool, so it must come after every
            // read.
            a.recycle();
        }
    }

}
