/*
 * Binds shopping-list items to rows that show an image, a suitability icon, crossed-out styling, a
 * sugar badge and swipe-revealed delete and info buttons. Each row object gets one
 * `SwipeDetector`, created on its first bind and kept on the row, so swipe state follows the data
 * rather than the recycled view. A swipe only redraws the list, and `getView` then shows or hides
 * the buttons from `isSwiped`. A tap flips the local crossed-out flag, restyles the text and sends
 * the new status to the server. The button taps are handled by `ShopListRowOnClickListener`, which
 * receives this adapter and the count label so it can update both after a delete.
 */
package com.cydeza.cydeza;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ShopListRowAdapter extends BaseAdapter{

	private final ArrayList<ShopListRow> shopListRows;
	private LayoutInflater inflater = null;
	private final MainActivity mainActivity;
    /**
     * Not drawn by this adapter; it is passed to each row's click listener, which rewrites it
     * after a delete.
     */
    private TextView tvItemsCount;

	CydeZaApplication cydeZaApplication;

	public ShopListRowAdapter(MainActivity mainActivity, ArrayList<ShopListRow> shopListRows, TextView tvItemsCount){
		this.mainActivity = mainActivity;
		this.shopListRows = shopListRows;
        this.tvItemsCount = tvItemsCount;
		cydeZaApplication = (CydeZaApplication)mainActivity.getApplication();
		inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount(){
		return shopListRows.size();
	}

	@Override
	public Object getItem(int position){
		return shopListRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the row from the list shared with the caller, matching by object identity since
	 * `ShopListRow` has no `equals`, and then redraws.
	 */
	public void removeItem(ShopListRow shopListRow){
		shopListRows.remove(shopListRow);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView==null ) {
			convertView = inflater.inflate(R.layout.shop_list_row, parent, false);
		}
		ShopListRow shopListRow = shopListRows.get(position);
		TextView    row       = (TextView)    convertView.findViewById(R.id.shopListRowText);
		ImageView   deleteBtn = (ImageView)   convertView.findViewById(R.id.shopListRowDeleteBtn);
		ImageView   infoBtn   = (ImageView)   convertView.findViewById(R.id.shopListRowInfoBtn);
		
		ImageView proimage = (ImageView)convertView.findViewById(R.id.proimage);
        // The placeholder is set first so a recycled view does not keep the previous row's image
        // while the new one loads.
        proimage.setImageResource(R.drawable.item_not_found);
        CydeZaApplication.loadImageWithPicasso(shopListRow.imageURL, proimage);


		// A fresh listener is made on every bind, because this view may now show a different row.
		ShopListRowOnClickListener  shopListRowOnClickListener = new ShopListRowOnClickListener(mainActivity, shopListRow, convertView, tvItemsCount, this);
		deleteBtn.setOnClickListener(shopListRowOnClickListener);
		infoBtn.setOnClickListener(shopListRowOnClickListener);
		
		// Clears any swipe or fade animation left on the recycled view by an earlier bind.
		row      .clearAnimation();
		deleteBtn.clearAnimation();
		infoBtn  .clearAnimation();
		
		row.setText(shopListRow.productName);

		// Only the value 1 counts as compatible; any other integer shows the unsuitable icon.
		if (shopListRow.isCompatibleWithAllProfiles == 1) {
			((ImageView)convertView.findViewById(R.id.ivSmiley)).setImageResource(R.drawable.suitable_icon);
		} else {
			((ImageView)convertView.findViewById(R.id.ivSmiley)).setImageResource(R.drawable.unsuitable_icon);
		}
		
		// The displayed state is the server state XOR the local flip. For example, `isCrossedOut`
		// true and flipped true is drawn not crossed out.
		if (shopListRow.isCrossedOut != shopListRow.isCrossedOutLocallyFlipped) {
			row.setPaintFlags(row.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			row.setTextColor(CydeZaApplication.getResColor(R.color.fm_theme_gray_light));
		} else {
			// Clears only the strike-through bit, so other paint flags on the recycled view stay
			// as they are.
			row.setPaintFlags(row.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			row.setTextColor(CydeZaApplication.getResColor(R.color.clay));
		}
		
		if (shopListRow.isSugarWise) {
			convertView.findViewById(R.id.ivSugarwiseIcon).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.llSugarDescription).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.ivSugarwiseIcon).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.llSugarDescription).setVisibility(View.VISIBLE);
			// -1 marks a missing sugar value and gets the grey "no data" badge.
			if (shopListRow.sugarPer100gram == -1) {
				convertView.findViewById(R.id.llSugarDescription).setBackgroundResource(R.drawable.bg_sugar_grey);
				((TextView)convertView.findViewById(R.id.tvSugarDescription)).setText("no data");
			} else {
				convertView.findViewById(R.id.llSugarDescription).setBackgroundResource(R.drawable.bg_sugar_pink);
				// Example: 10 per 100 g gives 2.5, shown as "2.5 tsp sugar".
				float numberOfSugarSpoons = shopListRow.sugarPer100gram / 4f;
				((TextView)convertView.findViewById(R.id.tvSugarDescription)).setText(String.format("%.1f",numberOfSugarSpoons)+" tsp sugar");
			}
		}

		// Created only once per row object. Later binds reuse it, so a swiped row stays swiped
		// after scrolling.
		if(shopListRow.swipeDetector==null){
            shopListRow.swipeDetector = new SwipeDetector(shopListRow){
				// A swipe draws the rows again, which shows or hides the row's buttons.
				@Override
				public void swipeLeft(View v) {
					notifyDataSetChanged();
				}

				@Override
				public void swipeRight(View v) {
					notifyDataSetChanged();
				}

				@Override
				public void clicked(View v, ShopListRow shopListRow) {
					shopListRow.isCrossedOutLocallyFlipped = (!shopListRow.isCrossedOutLocallyFlipped);
					// The state after the flip. Example: `isCrossedOut` false with the flag now
					// true gives true, so the analytics event is sent and the text is struck
					// through.
					boolean isCrossedOutAfterFlipping = shopListRow.isCrossedOutLocallyFlipped?(!shopListRow.isCrossedOut):(shopListRow.isCrossedOut);
					TextView tv = (TextView)v.findViewById(R.id.shopListRowText);
					if (isCrossedOutAfterFlipping) {
						cydeZaApplication.updateEventOnGA("select_content", "Basket", "Basket", "Product Cross Off", (shopListRow.productName + ",#" + shopListRow.productID));
						tv.setPaintFlags(row.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						tv.setTextColor(CydeZaApplication.getResColor(R.color.fm_theme_gray_light));
					} else {
						tv.setPaintFlags(row.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
						tv.setTextColor(CydeZaApplication.getResColor(R.color.clay));
					}

					// Sends the shown state for this item id. No response handler is passed, so
					// the styling above stays whatever the server answers.
					PostAPI.getInstance(mainActivity).requestSetShoppingListItemStatus(shopListRow.shoppingListItemID, isCrossedOutAfterFlipping);
				}
			};
		}
		// Set on every bind, because the recycled view may have carried another row's detector.
		convertView.setOnTouchListener(shopListRow.swipeDetector);

		// For a swiped row, the zero-duration animations put the row straight into its slid pose
		// with the buttons visible. Otherwise the buttons are `GONE` and take no space.
		if(shopListRow.swipeDetector.isSwiped()){
			
			Animation animationSwipeLeft =  AnimationUtils.loadAnimation(mainActivity, R.anim.swipe_left);
			animationSwipeLeft.setDuration(0);
			row.startAnimation(animationSwipeLeft);
			
			deleteBtn.setVisibility(View.VISIBLE);
			infoBtn  .setVisibility(View.VISIBLE);
			Animation fadeInAnimation =  AnimationUtils.loadAnimation(mainActivity, R.anim.fade_in);
			fadeInAnimation.setDuration(0);
			
			deleteBtn.startAnimation(fadeInAnimation);
			infoBtn  .startAnimation(fadeInAnimation);

		} else {
			deleteBtn.setVisibility(View.GONE);
			infoBtn  .setVisibility(View.GONE);
		}
		
		return convertView;
	}
};
