/*
 * A TextView that loads the Lato Regular font from the app's assets through FontManager when
 * constructed, keeping the view's existing style. If the font can't be loaded, it logs the asset
 * path and leaves the default typeface in place.
 */
package com.cydeza.cydeza.extras;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class LatoRegularTextView extends TextView {


    public LatoRegularTextView(Context context) {
        this(context, null);
        setUp();
    }

    public LatoRegularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setUp();
    }

    public LatoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {

        //Structure the font typeface
        FontManager.init(getContext().getAssets());
        final String fileName = "fonts/Lato-Regular.ttf";

        final Typeface customFont = FontManager.getInstance().getFont(fileName);

        // Reusing the current style keeps an XML textStyle such as bold or italic on top of the
        // custom font; without a typeface, NORMAL is used.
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
