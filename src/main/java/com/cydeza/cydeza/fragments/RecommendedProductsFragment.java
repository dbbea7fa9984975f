/*
 * Shows up to three recommended products in a fixed layout with three slots. newInstance copies a
 * window of at most three products, starting at offset, into an ArrayList kept in the arguments.
 * onCreateView reads that list back, fills one slot per product and hides the unused slots and
 * their dashes. Tapping a filled slot opens its product detail through MainActivity.
 */
package com.cydeza.cydeza.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.RecommendedProduct;

import java.util.ArrayList;
import java.util.List;

public class RecommendedProductsFragment extends BaseMiddleFragment {

    /**
     * The three arrays run in parallel: index i gives the click area, image and name views of slot
     * i.
     */
    private final int[] PRODUCT_CLICK_ID = {R.id.product_first, R.id.product_second, R.id.product_third};
    private final int[] PRODUCT_IMAGE_ID = {R.id.fragment_product_iv_product_1, R.id.fragment_product_iv_product_2, R.id.fragment_product_iv_product_3};
    private final int[] PRODUCT_NAME_ID = {R.id.fragment_product_tv_product_name_1, R.id.fragment_product_tv_product_name_2, R.id.fragment_product_tv_product_name_3};
    private final ImageView[] ivProduct = new ImageView[3];
    private final TextView[] tvProductName = new TextView[3];
    /**
     * dash1 is hidden when slot 1 is empty, and dash2 when slot 2 is empty.
     */
    private View dash1, dash2;
    private ArrayList<RecommendedProduct> products;

    public static RecommendedProductsFragment newInstance(List<RecommendedProduct> products, int offset) {

        // count is the smaller of 3 and size-offset. For example, size 7 with offset 6 gives 1
        // product, and offset 3 gives 3. If offset is greater than size, the negative count makes
        // the array allocation throw.
        int count = products.size() - offset >= 3 ? 3 : products.size() - offset;
        RecommendedProduct[] recommendedProducts = new RecommendedProduct[count];
        for (int i = offset; i < count + offset; i++) {
            recommendedProducts[i - offset] = products.get(i);
        }
        RecommendedProductsFragment recommendedProductsFragment = new RecommendedProductsFragment();

        Bundle bundle = new Bundle();

        ArrayList<RecommendedProduct> list = new ArrayList<>();
        for (RecommendedProduct product : recommendedProducts) {
            list.add(product);
        }

        // The list is stored under "key", the same key initialise reads back.
        bundle.putSerializable("key", list);
        recommendedProductsFragment.setArguments(bundle);
        return recommendedProductsFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        // initialise must run before setupViews, which reads products.
        initialise();
        initViews(view);
        setupViews(view);
        return view;
    }

    private void initialise() {
        // Without arguments the list is empty, and every slot is hidden.
        if (getArguments() == null)
            products = new ArrayList<>();
        else
            products = (ArrayList<RecommendedProduct>) getArguments().getSerializable("key");
    }

    private void initViews(View view) {

        for (int i = 0; i < PRODUCT_IMAGE_ID.length; i++) {
            ivProduct[i] = (ImageView) view.findViewById(PRODUCT_IMAGE_ID[i]);
            tvProductName[i] = (TextView) view.findViewById(PRODUCT_NAME_ID[i]);
        }

        dash1 = view.findViewById(R.id.fragment_product_v_dash_1);
        dash2 = view.findViewById(R.id.fragment_product_v_dash_2);
    }

    private void setupViews(View view) {
        try {
            for (int i = 0; i < 3; i++) {
                if (i < products.size()) {
                    tvProductName[i].setText(products.get(i).getProductName());
                    View imgView = view.findViewById(PRODUCT_CLICK_ID[i]);
                    // The tag carries the product to the shared click handler, which reads it back
                    // with getTag.
                    imgView.setTag(products.get(i));
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecommendedProduct data = (RecommendedProduct) view.getTag();
                            ((MainActivity) RecommendedProductsFragment.this.getActivity()).goToProductDetailFragment(data.getProductId(), data.getProductName(), data.getProductImageURL());
                        }
                    });
                    CydeZaApplication.loadImageWithPicasso(products.get(i).getProductImageURL(), ivProduct[i]);
                } else {
                    tvProductName[i].setVisibility(View.INVISIBLE);
                    ivProduct[i].setVisibility(View.INVISIBLE);
                    // With an empty list, slot 0 also reaches this branch and hides dash2, and
                    // slots 1 and 2 hide dash1 and dash2 again.
                    if (i == 1) {
                        dash1.setVisibility(View.INVISIBLE);
                    } else {
                        dash2.setVisibility(View.INVISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception is logged, and the slots not yet handled keep their layout state.
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
    }
}
