/*
 * Binds shopping lists to rows showing the name, the item count and the last-edited date. Tapping
 * a row opens `ShoppingListDetailFragment` with the list's id, its name and
 * `ShoppingListsFragment.fragmentReturnedResult`.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ShopRowAdapter extends BaseAdapter{

	private final ArrayList<ShopRow> shopRows;
	private LayoutInflater inflater;
	private Activity activity;

	ShopRowAdapter(Activity activity, ArrayList<ShopRow> shopRows){
		this.shopRows = shopRows;
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount(){
		return shopRows.size();
	}

	@Override
	public Object getItem(int position){
		return shopRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the first row with a matching id. The `break` straight after `remove` stops the
	 * for-each loop from advancing its iterator over the changed list. This method does not call
	 * `notifyDataSetChanged`.
	 */
	public void removeShopList(int shopListID){
		for (ShopRow shopRow: shopRows) {
			if (shopRow.id == shopListID) {
				shopRows.remove(shopRow);
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView==null ) {
			convertView = inflater.inflate(R.layout.shop_row, parent, false);
		}
		ShopRow shopRow = shopRows.get(position);
		TextView shopName = (TextView) convertView.findViewById(R.id.shopRowNameText);
		shopName.setText(shopRow.name);

		TextView shopItems = (TextView) convertView.findViewById(R.id.shopRowNumItemsText);
		// A count of exactly 1 uses the singular unit; any other count, 0 included, uses the
		// plural.
		shopItems.setText(shopRow.totalSubItemCount + " " +(shopRow.totalSubItemCount==1? CydeZaApplication.getResString(R.string.num_items_unit):CydeZaApplication.getResString(R.string.num_items_unit_plural)));

		TextView shopDate = (TextView) convertView.findViewById(R.id.shopRowDateText);
		// Expects `dateCreated` to start with year-month-day before an optional "T". The text
		// before the first "T" is split on "-" and rebuilt as day/month/year.
		String dateToShow = shopRow.dateCreated.split("T")[0];
		dateToShow = dateToShow.split("-")[2] + "/" + dateToShow.split("-")[1] + "/" + dateToShow.split("-")[0];
		shopDate.setText("Last edited : " + dateToShow);

		// The position tag lets the click handler find the row even after the view is recycled.
		convertView.setTag(String.valueOf(position));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) activity;

				int clickedPosition = Integer.parseInt(v.getTag().toString());
				ShopRow shopRow = shopRows.get(clickedPosition);

				Bundle args = new Bundle();
				args.putInt("shopListID", shopRow.id);
				args.putString("shopListName", shopRow.name);
				args.putParcelable("result", ShoppingListsFragment.fragmentReturnedResult);
				mainActivity.gotoFragment(new ShoppingListDetailFragment(), args, false, true);
			}

		});
		return convertView;
	}
};
