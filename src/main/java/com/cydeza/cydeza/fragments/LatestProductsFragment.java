/*
 * Shows a page of up to three products, each with a name and an image, and opens the product
 * detail screen in MainActivity when a slot is tapped. newInstance cuts the slice out of the full
 * list and stores it as a parcelable array. onCreateView then reads it back, binds the three slots
 * and fills or hides each one. If the argument is missing, the page shows no products and asks
 * MainActivity to go home.
 */
package com.cydeza.cydeza.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.LatestProduct;

import java.util.Arrays;
import java.util.List;

public class LatestProductsFragment extends BaseMiddleFragment {
    private LatestProduct[] products;
    /**
     * Parallel arrays: index i holds the click area, image and name view of slot i.
     */
    private final int[] PRODUCT_CLICK_ID = new int[]{R.id.product_first, R.id.product_second, R.id.product_third};
    private final int[] PRODUCT_IMAGE_ID = new int[]{R.id.fragment_product_iv_product_1, R.id.fragment_product_iv_product_2, R.id.fragment_product_iv_product_3};
    private final int[] PRODUCT_NAME_ID = new int[]{R.id.fragment_product_tv_product_name_1, R.id.fragment_product_tv_product_name_2, R.id.fragment_product_tv_product_name_3};
    private final ImageView[] ivProduct = new ImageView[3];
    private final TextView[] tvProductName = new TextView[3];
    private View dash1;
    private View dash2;

    /**
     * Takes at most three items starting at index. For example, with 7 items and index 6, length
     * is 1 and only item 6 is stored; with index 0, items 0 to 2 are stored.
     */
    public static LatestProductsFragment newInstance(List<LatestProduct> list, int index) {
        int length = list.size() - index;
        if (length >= 3)
            length = 3;
        LatestProduct[] products = new LatestProduct[length];
        for (int i = index; i < index + length; i++) {
            products[i - index] = list.get(i);
        }
        final LatestProductsFragment latestProductsFragment = new LatestProductsFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelableArray("key", products);
        latestProductsFragment.setArguments(bundle);
        return latestProductsFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_products, container, false);
        initialise();
        initViews(rootView);
        setupViews(rootView);
        return rootView;
    }

    private void initialise() {
        // Arguments read back from a parcel hold a plain Parcelable[], so the entries are copied.
        Parcelable[] parcelables = getArguments().getParcelableArray("key");
        // A missing argument gives null. It is turned into an empty array so that setupViews can
        // still run and hide every slot.
        products = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, LatestProduct[].class);
        if (products == null) {
            products = new LatestProduct[0];
            if (getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).gotoHome();
        }
    }

    private void initViews(View rootView) {
        for (int i = 0; i < PRODUCT_IMAGE_ID.length; i++) {
            ivProduct[i] = (ImageView) rootView.findViewById(PRODUCT_IMAGE_ID[i]);
            tvProductName[i] = (TextView) rootView.findViewById(PRODUCT_NAME_ID[i]);
        }
        dash1 = rootView.findViewById(R.id.fragment_product_v_dash_1);
        dash2 = rootView.findViewById(R.id.fragment_product_v_dash_2);
    }

    private void setupViews(View rootView) {
        for (int i = 0; i < 3; i++) {
            // Filled slots store their product as the view's tag, so the shared click code reads
            // the product from the clicked view.
            if (i < products.length) {
                tvProductName[i].setText(products[i].getProductName());
                View clickView = rootView.findViewById(PRODUCT_CLICK_ID[i]);
                clickView.setTag(products[i]);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatestProduct p = (LatestProduct) v.getTag();
                        ((MainActivity) getActivity()).goToProductDetailFragment(p.getProductId(), p.getProductName(), p.getProductImageURL());
                    }
                });
                CydeZaApplication.loadImageWithPicasso(products[i].getProductImageURL(), ivProduct[i]);
            } else {
                tvProductName[i].setVisibility(View.INVISIBLE);
                ivProduct[i].setVisibility(View.INVISIBLE);
                // An empty slot 1 hides dash1, and any other empty slot hides dash2. A one-product
                // page therefore hides both dashes.
                if (i == 1) {
                    dash1.setVisibility(View.INVISIBLE);
                } else {
                    dash2.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
