/*
 * Shows a transparent dialog listing the ingredients in the static allergies list, along with the
 * first entry's profile name and the static productName. Callers must set allergies, productName
 * and mainActivity before constructing it, because init reads them at once and mainActivity serves
 * as the adapter's context. The close button is wired before the try block, so the dialog can
 * still be dismissed even when the data setup fails partway and the failure is logged.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AllergyPopup extends Dialog {

    public static ArrayList<AllergyDetail> allergies;
    public static String productName;
    public static MainActivity mainActivity;

    /**
     * allergyCount is not read; this constructor behaves the same as the single-argument one.
     */
    public AllergyPopup(Context context, int allergyCount){
        super(context, R.style.transparent_dialog);
        init();
    }

    public AllergyPopup(Context context){
        super(context, R.style.transparent_dialog);
        init();
    }

    /**
     * The layout must be set before the findViewById calls that follow.
     */
    private void init(){
        setContentView(R.layout.allergy_popup);
        ImageView btnClose = (ImageView) findViewById(R.id.importantInformationBackImage);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        try {
            // A null or empty list throws here. The catch below logs it and skips the rest of the
            // setup.
            AllergyDetail first = allergies.get(0);
            // Only the first entry supplies the profile name, so the dialog assumes all entries
            // belong to one profile.
            TextView profileDetail = (TextView) findViewById(R.id.profile_name);
            profileDetail.setText(first.profileName);

            TextView proname = (TextView) findViewById(R.id.pro_name);
            proname.setText(productName.toString());

            ArrayList<String> ingredients = new ArrayList<String>();
            // Ingredients keep the order of the allergies list, with one row each, duplicates
            // included; a null ingredientName throws and is logged by the catch below.
            for (int i = 0; i < allergies.size(); i++) {
                AllergyDetail allergy = allergies.get(i);
                ingredients.add("" + allergy.ingredientName.toString() + "");
            }
            ListView lst = (ListView) findViewById(R.id.ingredientLabelsFragmentList);
            // Each row uses the red bullet layout, with the text placed in its itemText view.
            lst.setAdapter(new ArrayAdapter<String>(mainActivity, R.layout.bullet_list_item_red, R.id.itemText, ingredients));
        }catch(Exception ex){
            AppUtils appUtils=new AppUtils();
            appUtils.logCydeZaException(getClass().getSimpleName(),ex);
        }

    }

}
