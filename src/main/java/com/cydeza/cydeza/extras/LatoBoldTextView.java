/*
 * A TextView that loads the Lato Bold font from the app's assets through FontManager when
 * constructed, keeping whatever style the view already has. If the font can't be loaded, it logs
 * the asset path and keeps the default typeface.
 */
package com.cydeza.cydeza.extras;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class LatoBoldTextView extends TextView {


    public LatoBoldTextView(Context context) {
        this(context, null);
        setUp();
    }

    public LatoBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setUp();
    }

    public LatoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {

        //Structure the font typeface
        FontManager.init(getContext().getAssets());
        final String fileName = "fonts/Lato-Bold.ttf";

        final Typeface customFont = FontManager.getInstance().getFont(fileName);

        // Passing the existing style on lets an XML textStyle still apply on top of the custom
        // font; a view with no typeface uses NORMAL.
        int typefaceValue;
        if (getTypeface() != null) {
            typefaceValue = getTypeface().getStyle();
        } else {
            typefaceValue = Typeface.NORMAL;
        }

        if (customFont != null) {
            setTypeface(customFont, typefaceValue);
        } else {
            Log.d("FontText", String.format("Could not create a font from asset: %s", fileName));
        }
    }
}
