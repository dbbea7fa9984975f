/*
 * Builds the expert-notes screen: product name and image, one inflated notes row per shared note,
 * and a last-edited line taken from the final note. onAttach keeps the Activity, and onClick acts
 * only when it is a MainActivity, routing the back button, two info buttons and three tab buttons.
 * The tab buttons remove this fragment and open the summary, ingredients or nutrition fragment
 * with the same productRow in a new Bundle. The back button also resets
 * CydeZaApplication.detailsLoaded before going back.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a product's expert notes. The product comes from the "productRow" argument; the note texts
 * come from CydeZaApplication.notesDetailList.
 */
public class ProductExpertNotesFragment extends BaseMiddleFragment implements OnClickListener {

	private ProductRow productRow;
	private Activity activity;
	private TextView lastEditedText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.product_expertnotes_fragment, container, false);
		
		Bundle bundle = getArguments();
		// Arguments must exist and hold a productRow, or the name and image lines below throw
		// NullPointerException.
		this.productRow = bundle.getParcelable("productRow");
		
		final TextView title = (TextView) rootView.findViewById(R.id.textView1);
		title.setTypeface(CydeZaApplication.getFont("Lato-Bold.ttf"));
		
		final TextView proDesc = (TextView) rootView.findViewById(R.id.pro_desc_txt);
		proDesc.setText(productRow.name);
		proDesc.setTypeface(CydeZaApplication.getFont("Lato-Bold.ttf"));

		((ImageView) rootView.findViewById(R.id.summaryopen)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.ingredientsclose)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.nutritionclose)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.backbtn)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.qnbtn)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.ibtn)).setOnClickListener(this);
		final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.expertNotesFragmentScrollLinearLayout);
		for(int i = 0 ; i < CydeZaApplication.notesDetailList.size() ; ++i) {
			// Inflated against container for its layout params but not attached, since it is added
			// to the scroll layout next.
			View view = inflater.inflate(R.layout.notes, container, false);
			((TextView) view.findViewById(R.id.itemText)).setText(CydeZaApplication.notesDetailList.get(i).productNotesText);
			linearLayout.addView(view);
		}

		lastEditedText = (TextView) rootView.findViewById(R.id.expertNotesRowTotalLikeText);
		showLastEdited();

		// Product image, with a placeholder until it loads
		ImageView proImgView = (ImageView) rootView.findViewById(R.id.proimage);
		proImgView.setImageResource(R.drawable.item_not_found);
		CydeZaApplication.loadImageWithPicasso(productRow.imageURL, proImgView);


		return rootView;
	}

	public void showLastEdited() {
		// Uses the last entry in notesDetailList; an empty list makes get(-1) throw
		// IndexOutOfBoundsException, so the list must be filled before this view is created.
		NotesDetail notes = CydeZaApplication.notesDetailList.get(CydeZaApplication.notesDetailList.size() - 1);
		lastEditedText.setText("Last edited : " + notes.timeStamp);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for onClick, which casts it to MainActivity.
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing unless the fragment is attached to a MainActivity.
		if(activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			switch (v.getId()) {
				case R.id.backbtn:
					mainActivity.removeFragment(this);
					CydeZaApplication.detailsLoaded = false;
					mainActivity.goBack();
					break;

				case R.id.ibtn:
					// Each info button builds a fresh dialog on every click and wires its own
					// close handlers.
					final Dialog idialog = CydeZaApplication.createDialog(mainActivity, R.layout.important_info_popup);


					View imp_close = idialog.findViewById(R.id.importantInformationBackImage);
					imp_close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							idialog.dismiss(); // dismissing dialog when close button is clicked
						}
					});
					((ImageView) idialog.findViewById(R.id.smily2)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							idialog.dismiss(); // dismissing dialog when smiley imageview is clicked
						}
					});

					idialog.show();
					break;

				case R.id.qnbtn:
					final Dialog dialog = CydeZaApplication.createDialog(mainActivity, R.layout.product_detail_information_modal);
					View close = dialog.findViewById(R.id.informationModalCloseBtn);

					close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;

				case R.id.summaryopen:
				{
					// Each tab case is braced so it can declare its own local bundle; without
					// braces the three declarations would clash in the shared switch scope.
					mainActivity.removeFragment(this);
					Bundle bundle = new Bundle();
					bundle.putParcelable("productRow", productRow);
				    mainActivity.gotoFragmentSummaryScreen(new ProductSummaryFragment(), bundle, true, false);
					break;
				}

				case R.id.ingredientsclose:
				{
					mainActivity.removeFragment(this);
					Bundle bundle = new Bundle();
					bundle.putParcelable("productRow", productRow);
					mainActivity.gotoFragmentSummaryScreen(new ProductIngredientsFragment(), bundle, true, false);
					break;
				}

				case R.id.nutritionclose:
				{
					mainActivity.removeFragment(this);
					Bundle bundle = new Bundle();
					bundle.putParcelable("productRow", productRow);
					mainActivity.gotoFragmentSummaryScreen(new ProductNutritionFragment(), bundle, true, false);
					break;
				}
			}
		}
	}
}
