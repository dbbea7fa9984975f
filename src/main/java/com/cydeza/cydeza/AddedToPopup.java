/*
 * Shows a transparent dialog naming the product passed in and closes when its image button is
 * tapped. The productName argument fills the text view directly. The static productName and
 * mainActivity fields are not read here.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AddedToPopup extends Dialog {


    public static String productName;
    public static MainActivity mainActivity;

    public AddedToPopup(Context context, String productName){
        // The transparent_dialog style is applied before the layout is set in init.
        super(context, R.style.transparent_dialog);
        init(productName);
    }

    /**
     * The layout must be set first, because the findViewById calls below return null until it is.
     */
    private void init(final String productName){
        setContentView(R.layout.added_to_popup);
        ImageView btnClose = (ImageView) findViewById(R.id.smily2);
        ((TextView)findViewById(R.id.textView2)).setText(productName);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
