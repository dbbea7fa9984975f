/*
 * Shows a product's nutrition table on one of the product-detail screens, alongside the
 * ingredients, summary and expert-notes screens. onCreateView takes the product from the
 * "productRow" argument and sets the column headers from the shared product details. It turns each
 * shared NutritionDetail into a three-cell row for NutritionRowAdapter. onClick, through the
 * attached MainActivity, swaps to a sibling screen, goes back or opens an info dialog.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductNutritionFragment extends BaseMiddleFragment implements View.OnClickListener {

    private NutritionRowAdapter nutritionRowsAdapter;
    private ArrayList<String[]> nutritionRows;
    /**
     * This is assigned only when the shared product details carry column names, and it stays null
     * otherwise.
     */
    private String nutritionColumnNames[];

    private ProductRow productRow;
    private TextView firstColumnHeader, secondColumnHeader;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.product_nutrition_fragment, container, false);
        Bundle mArgs = getArguments();
        productRow = mArgs.getParcelable("productRow");
        // All setup depends on productRow. When it is null, the bare layout comes back with no
        // text, listeners, rows or image.
        if (productRow != null) {
            ((TextView) rootView.findViewById(R.id.pro_desc_txt)).setText(productRow.name);
            rootView.findViewById(R.id.summaryopen).setOnClickListener(this);
            rootView.findViewById(R.id.ingredientsclose).setOnClickListener(this);
            ((ImageView) rootView.findViewById(R.id.backbtn)).setOnClickListener(this);
            ((ImageView) rootView.findViewById(R.id.qnbtn)).setOnClickListener(this);
            ((ImageView) rootView.findViewById(R.id.ibtn)).setOnClickListener(this);

            firstColumnHeader = (TextView) rootView.findViewById(R.id.nutritionRowText2);
            secondColumnHeader = (TextView) rootView.findViewById(R.id.nutritionRowText3);

            TextView expertCloseText = (TextView) rootView.findViewById(R.id.expertclose);
            if (CydeZaApplication.notesDetailList.size() > 0) {
                expertCloseText.setVisibility(View.VISIBLE);
                expertCloseText.setOnClickListener(this);
                expertCloseText.setText(R.string.product_notes);
            }

            // A sugarPer100g of exactly -1 blanks both headers. Any other value falls through to
            // the column-name lookup.
            if (productRow.sugarPer100g == -1f) {
                firstColumnHeader.setText("");
                secondColumnHeader.setText("");
            } else {

                // Reads the shared productDetails object directly, so it must be non-null whenever
                // sugarPer100g is not -1.
                if (CydeZaApplication.productDetails.nutritionDetailColumnNames != null) {
                    nutritionColumnNames = CydeZaApplication.productDetails.nutritionDetailColumnNames;
                }

                // Headers are set only when there are at least two names. For example, ["Per
                // 100g", "Per serving"] fills both column headers, while a one-element array leaves
                // both as the layout defines them.
                if (nutritionColumnNames != null && nutritionColumnNames.length >= 2) {
                    firstColumnHeader.setText(nutritionColumnNames[0]);
                    secondColumnHeader.setText(nutritionColumnNames[1]);
                }
            }

            // Each row holds the nutrient name followed by the first two quantity entries, one per
            // column header, so every quantity array needs at least two elements. A detail named
            // "Fat" with quantities ["3g", "1.2g"] becomes ["Fat", "3g", "1.2g"].
            nutritionRows = new ArrayList<String[]>();
            for (int i = 0; i < CydeZaApplication.nutritionDetailList.size(); i++) {
                NutritionDetail nutritionDetail = CydeZaApplication.nutritionDetailList.get(i);
                String[] row = new String[3];
                row[0] = nutritionDetail.name;
                row[1] = nutritionDetail.quantity[0];
                row[2] = nutritionDetail.quantity[1];
                nutritionRows.add(row);
            }

            nutritionRowsAdapter = new NutritionRowAdapter(getActivity(), nutritionRows);
            ListView nutritionRowList = (ListView) rootView.findViewById(R.id.nutritionFragmentList);
            nutritionRowList.setAdapter(nutritionRowsAdapter);

            // Loading image
            ImageView image = (ImageView) rootView.findViewById(R.id.proimage);
            // The placeholder shows until Picasso delivers the product image.
            image.setImageResource(R.drawable.item_not_found);
            CydeZaApplication.loadImageWithPicasso(productRow.imageURL, image);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the host is MainActivity.
        if (activity instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) activity;
            switch (view.getId()) {
                case R.id.backbtn:
                    mainActivity.removeFragment(this);
                    // Resets the shared detailsLoaded flag before going back.
                    CydeZaApplication.detailsLoaded = false;
                    mainActivity.goBack();
                    break;
                // Navigation cases remove this fragment first, then open the target screen with
                // the same productRow, which it reads from its arguments.
                case R.id.ingredientsclose:
                    mainActivity.removeFragment(this);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("productRow", productRow);
                    mainActivity.gotoFragmentSummaryScreen(new ProductIngredientsFragment(), bundle, true, false);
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
                    // The help dialog is closed only by its own close image.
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
                    // Either the back image or the smiley image dismisses the
                    // important-information popup.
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
            }
        }
    }
}
