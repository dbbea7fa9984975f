/*
 * Shows one page of at most three scanned products in fixed slots. newInstance copies a window of
 * the product list into a parcelable array in the arguments. onCreateView then reads the array
 * back (initialise), binds the slot views (initViews) and fills or hides each slot (setupViews),
 * in that order, because setupViews needs both the products and the bound views. Tapping a filled
 * slot asks the hosting MainActivity to open that product's detail screen.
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
import com.cydeza.cydeza.models.ScannedProduct;

import java.util.Arrays;
import java.util.List;

public class ScannedProductsFragment extends BaseMiddleFragment {

  private ScannedProduct[] products;

  private View dash1;
  private View dash2;

  /**
   * Slot i uses entry i of this array, of PRODUCT_NAME_ID and of PRODUCT_CLICK_ID, so all three
   * arrays must keep the same length and order as ivProduct and tvProductName.
   */
  private final int[] PRODUCT_IMAGE_ID = new int[]{R.id.fragment_product_iv_product_1,
      R.id.fragment_product_iv_product_2,
      R.id.fragment_product_iv_product_3};

  private final int[] PRODUCT_NAME_ID = new int[]{R.id.fragment_product_tv_product_name_1,
      R.id.fragment_product_tv_product_name_2,
      R.id.fragment_product_tv_product_name_3};

  private final int[] PRODUCT_CLICK_ID = new int[]{R.id.product_first, R.id.product_second,
      R.id.product_third};

  private final ImageView[] ivProduct = new ImageView[3];

  private final TextView[] tvProductName = new TextView[3];

  //takes up to three products starting at the given index
  public static ScannedProductsFragment newInstance(List<ScannedProduct> products,
      int offset) {
    // offset is a start index into the list, not a page number, and must not exceed
    // products.size(). With 7 products, offset 6 gives size 1 and offset 3 gives size 3.
    int size = products.size() - offset;
    // Caps the page at the three available slots, so fewer products are taken only near the end of
    // the list.
    if (size >= 3) {
      size = 3;
    }
    ScannedProduct[] pageProducts = new ScannedProduct[size];
    for (int i = offset; i < offset + size; i++) {
      pageProducts[i - offset] = products.get(i);
    }
    ScannedProductsFragment fragment = new ScannedProductsFragment();
    Bundle bundle = new Bundle();
    // The same key is read back in initialise.
    bundle.putParcelableArray("key", pageProducts);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_products, container, false);
    initialise();
    initViews(view);
    setupViews(view);
    return view;
  }

  private void initialise() {
    // Arguments read back from a parcel hold a plain Parcelable[], so the entries are copied.
    Parcelable[] parcelables = getArguments().getParcelableArray("key");
    products = parcelables == null ? null
        : Arrays.copyOf(parcelables, parcelables.length, ScannedProduct[].class);
    // A missing array becomes an empty one, so setupViews hides all three slots instead of failing
    // on a null length.
    if (products == null) {
      products = new ScannedProduct[0];
    }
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
    for (int i = 0; i < 3; i++) {
      // For example, with two products slots 0 and 1 are filled, and slot 2 is hidden together
      // with the second dash.
      if (i < products.length) {
        tvProductName[i].setText(products[i].getProductName());
        View product_holder = view.findViewById(PRODUCT_CLICK_ID[i]);
        // The product travels on the view's tag, so the listener reads it from the clicked view
        // instead of capturing the loop index.
        product_holder.setTag(products[i]);
        product_holder.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The host must be MainActivity, or this cast fails when a slot is tapped.
            ScannedProduct newProduct = (ScannedProduct) v.getTag();
            ((MainActivity) getActivity())
                .goToProductDetailFragment(newProduct.getProductId(),
                    newProduct.getProductName(),
                    newProduct.getProductImageURL());
          }
        });
        CydeZaApplication.loadImageWithPicasso(products[i].getProductImageURL(), ivProduct[i]);
      } else {
        tvProductName[i].setVisibility(View.INVISIBLE);
        ivProduct[i].setVisibility(View.INVISIBLE);
        // An empty slot 1 hides the first dash, and any other empty slot hides the second,
        // including slot 0 when the page is empty.
        if (i == 1) {
          dash1.setVisibility(View.INVISIBLE);
        } else {
          dash2.setVisibility(View.INVISIBLE);
        }
      }
    }
  }
}
