/*
 * An EditText that uses the Lato Light font from the app's assets via FontManager, keeps the
 * view's existing style, and is forced enabled and focusable. It also decides which keys to take
 * before the input method receives them.
 */
package com.cydeza.cydeza.extras;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class LatoLightEditText extends EditText {

    public LatoLightEditText(Context context) {
        super(context);
        setUp();
    }

    public LatoLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public LatoLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {

        //Structure the font typeface
        FontManager.init(getContext().getAssets());
        final String fileName = "fonts/Lato-Light.ttf";

        final Typeface customFont = FontManager.getInstance().getFont(fileName);

        // The current style is reused so that a textStyle from XML survives the font swap; with no
        // typeface, NORMAL is used.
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

        // These calls run after the parent constructor, so they override any enabled or focusable
        // value set in the layout.
        this.setEnabled(true);
        this.setFocusable(true);

    }

    // Only the menu key is consumed before the IME sees it
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Returning false lets the back key reach the input method, which can then close the
            // keyboard.
            case KeyEvent.KEYCODE_BACK:
                return false;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return false;
    }
}
