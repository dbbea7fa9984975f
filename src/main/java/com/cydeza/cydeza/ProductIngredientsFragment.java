/*
 * Shows a product's ingredients on one of several product-detail screens, with a two-tab switch
 * between the manufacturer's label list and an itemised ingredient list. onCreate turns the shared
 * ingredient lists held in CydeZaApplication into string arrays. onCreateView binds those arrays
 * to two ListViews, fills in the product name and image from the "productRow" argument, and wires
 * every button to onClick. onClick either swaps this screen for a sibling screen (summary,
 * nutrition, expert notes), goes back, opens an info dialog, or flips the visible tab.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductIngredientsFragment extends BaseMiddleFragment implements View.OnClickListener {
    private String[] productIngredients;
    private String[] productIngredientLabels;
    private ProductRow productRow;
    ListView ingredientsList;
    ListView ingredientLabelsList;
    View manufacturerTab, itemisedTab;
    /**
     * Kept from onAttach so onClick can check the host type and navigate through it.
     */
    private Activity activity;

    /**
     * The arrays are built once per fragment creation and only when arguments exist, so they
     * reflect the shared lists as they stand at that moment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productIngredients = getIngredients();
            productIngredientLabels = getIngredientLabels();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.product_ingredients_fragment, container, false);
        Bundle mArgs = getArguments();
        // A "productRow" parcelable is required here; its name and image URL are read without a
        // null check.
        productRow = mArgs.getParcelable("productRow");
        ((TextView) rootView.findViewById(R.id.pro_desc_txt)).setText(productRow.name);
        rootView.findViewById(R.id.summaryopen).setOnClickListener(this);
        rootView.findViewById(R.id.nutritionclose).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.backbtn)).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.qnbtn)).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.ibtn)).setOnClickListener(this);
        TextView expertCloseText = (TextView) rootView.findViewById(R.id.expertclose);
        // The notes link appears only when the shared notes list has entries; otherwise it keeps
        // its state from the layout and gets no click listener.
        if (CydeZaApplication.notesDetailList.size() > 0) {
            expertCloseText.setVisibility(View.VISIBLE);
            expertCloseText.setOnClickListener(this);
            expertCloseText.setText(R.string.product_notes);
        }

        manufacturerTab = rootView.findViewById(R.id.manufacturer);
        manufacturerTab.setOnClickListener(this);
        itemisedTab = rootView.findViewById(R.id.itemised);
        itemisedTab.setOnClickListener(this);

        ingredientsList = (ListView) rootView.findViewById(R.id.ingredientsFragmentList);
        ingredientsList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.bullet_list_item, productIngredients));

        ingredientLabelsList = (ListView) rootView.findViewById(R.id.ingredientLabelsFragmentList);
        ingredientLabelsList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.bullet_list_item2, productIngredientLabels));
        // The screen opens on the manufacturer tab, with labels shown and itemised hidden, which
        // matches the manufacturer branch in onClick.
        ingredientLabelsList.setVisibility(View.VISIBLE);
        ingredientsList.setVisibility(View.GONE);

        // Loading image
        ImageView image = (ImageView) rootView.findViewById(R.id.proimage);
        // The placeholder is set first, so it stays visible until Picasso replaces it with the
        // loaded image.
        image.setImageResource(R.drawable.item_not_found);
        CydeZaApplication.loadImageWithPicasso(productRow.imageURL, image);

        return rootView;
    }

    /**
     * A null shared list is replaced by an empty one and stored back, so later readers see the
     * same list and this returns a zero-length array. Otherwise names are copied in list order;
     * three details give three names.
     */
    private String[] getIngredients() {
        ArrayList<IngredientDetail> ingredientDetailList = CydeZaApplication.ingredientDetailList;
        if (ingredientDetailList == null) {
            ingredientDetailList = new ArrayList<IngredientDetail>();
            CydeZaApplication.ingredientDetailList = ingredientDetailList;
        }
        String[] result = new String[ingredientDetailList.size()];
        int i = 0;
        for (IngredientDetail ingredientDetail : ingredientDetailList) {
            result[i] = ingredientDetail.name;
            i++;
        }
        return result;
    }

    /**
     * This works the same way as getIngredients but reads the shared label list, and those labels
     * feed the manufacturer tab.
     */
    private String[] getIngredientLabels() {
        ArrayList<IngredientLabel> ingredientLabelList = CydeZaApplication.ingredientLabelList;
        if (ingredientLabelList == null) {
            ingredientLabelList = new ArrayList<IngredientLabel>();
            CydeZaApplication.ingredientLabelList = ingredientLabelList;
        }
        String[] result = new String[ingredientLabelList.size()];
        int i = 0;
        for (IngredientLabel ingredientLabel : ingredientLabelList) {
            result[i] = ingredientLabel.name;
            i++;
        }
        return result;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing unless the host activity is MainActivity.
        if (activity instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) activity;
            switch (view.getId()) {
                // Each navigation case removes this fragment first, then opens the sibling screen
                // with the same productRow in its arguments, because that screen reads
                // "productRow" on creation.
                case R.id.nutritionclose:
                    mainActivity.removeFragment(this);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("productRow", productRow);
                    mainActivity.gotoFragmentSummaryScreen(new ProductNutritionFragment(), bundle, true, false);
                    break;
                case R.id.backbtn:
                    mainActivity.removeFragment(this);
                    // Clears the shared detailsLoaded flag before leaving the product screens.
                    CydeZaApplication.detailsLoaded = false;
                    mainActivity.goBack();
                    break;
                case R.id.summaryopen:
                    mainActivity.removeFragment(this);
                    bundle = new Bundle();
                    bundle.putParcelable("productRow", productRow);
                    mainActivity.gotoFragmentSummaryScreen(new ProductSummaryFragment(), bundle, true, false);
                    break;
                case R.id.expertclose:
                    mainActivity.removeFragment(this);
                    bundle = new Bundle();
                    bundle.putParcelable("productRow", productRow);
                    mainActivity.gotoFragmentSummaryScreen(new ProductExpertNotesFragment(), bundle, true, false);
                    break;
                case R.id.qnbtn:
                    // Builds the help dialog from the application helper; its close image only
                    // dismisses it, and nothing is shown until show() runs.
                    final Dialog dialog = CydeZaApplication.createDialog(mainActivity, R.layout.product_detail_information_modal);
                    ImageView infoBackButton = (ImageView) dialog.findViewById(R.id.informationModalCloseBtn);
                    infoBackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;

                case R.id.ibtn:
                    // Both the back image and the smiley image in the important-information popup
                    // simply dismiss it.
                    final Dialog idialog = CydeZaApplication.createDialog(mainActivity, R.layout.important_info_popup);
                    ImageView imgback = (ImageView) idialog.findViewById(R.id.importantInformationBackImage);
                    imgback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            idialog.dismiss();
                        }
                    });
                    ImageView img = (ImageView) idialog.findViewById(R.id.smily2);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            idialog.dismiss();
                        }
                    });
                    idialog.show();
                    break;
                // The two tabs are exclusive: each click shows one list, hides the other, and
                // swaps the selected and unselected backgrounds on the left and right tab halves.
                case R.id.manufacturer:

                    ingredientLabelsList.setVisibility(View.VISIBLE);
                    ingredientsList.setVisibility(View.GONE);

                    manufacturerTab.setBackgroundResource(R.drawable.oval_left_selected);
                    itemisedTab.setBackgroundResource(R.drawable.oval_right_unselected);

                    break;
                case R.id.itemised:
                    ingredientLabelsList.setVisibility(View.GONE);
                    ingredientsList.setVisibility(View.VISIBLE);

                    manufacturerTab.setBackgroundResource(R.drawable.oval_left_unselected);
                    itemisedTab.setBackgroundResource(R.drawable.oval_right_selected);
                    break;
            }
        }
    }

}
