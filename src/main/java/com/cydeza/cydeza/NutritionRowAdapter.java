/*
 * Adapts a list of string arrays into nutrition rows, each array filling the three text fields of
 * one row view.
 */
package com.cydeza.cydeza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class NutritionRowAdapter extends BaseAdapter {

	private final ArrayList<String[]> nutritionRows;
	private LayoutInflater inflater = null;

	/**
	 * Keeps the caller's list reference, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public NutritionRowAdapter(Context context, ArrayList<String[]> nutritionRows) {
		this.nutritionRows = nutritionRows;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return nutritionRows.size();
	}

	@Override
	public Object getItem(int i) {
		return nutritionRows.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Reuses a recycled row when one is given, inflating a new one only otherwise.
		if (vi == null) {
			vi = inflater.inflate(R.layout.nutrition_row, null);
		}
		// Each array needs at least three entries; a shorter one throws
		// ArrayIndexOutOfBoundsException below.
		String row[] = nutritionRows.get(position);

		((TextView) vi.findViewById(R.id.nutritionRowText1)).setText(row[0]);
		((TextView) vi.findViewById(R.id.nutritionRowText2)).setText(row[1]);
		((TextView) vi.findViewById(R.id.nutritionRowText3)).setText(row[2]);
		return vi;

	}
}
