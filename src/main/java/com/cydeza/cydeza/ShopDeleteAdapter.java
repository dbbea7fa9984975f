/*
 * Adapter for picking shopping lists to delete. Tapping a row adds it to, or removes it from, the
 * static `ShoppingListsFragment.shopRowsToDelete` list and swaps the row's tick image. Creating an
 * adapter empties that shared list, so each new adapter starts with nothing chosen. `getView`
 * draws the tick from that list, so recycled views show the correct state.
 */
package com.cydeza.cydeza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class ShopDeleteAdapter extends BaseAdapter {

    private final ArrayList<ShopRow> shopRows;
    private LayoutInflater inflater = null;

    ShopDeleteAdapter(Context c, ArrayList<ShopRow> shopRows){
        this.shopRows = shopRows;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs in the constructor, which replaces any earlier selection with an empty list.
        ShoppingListsFragment.shopRowsToDelete = new ArrayList<ShopRow>();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if( convertView==null ) {
            convertView = inflater.inflate(R.layout.shop_delete_row, parent, false);
        }
        ShopRow shopRow = shopRows.get(position);
        TextView textViewShopName = (TextView)convertView.findViewById(R.id.textView1);
        textViewShopName.setText(shopRow.name);

        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rowWrap);
        // A recycled view may carry another row's tick, so the checkbox is drawn from the choice.
        ((ImageView) convertView.findViewById(R.id.iv_checkbox)).setImageResource(
                ShoppingListsFragment.shopRowsToDelete.contains(shopRow) ? R.drawable.shop_checked : R.drawable.shop_unchecked);
        // The position is stored as a string tag and parsed back in the click handler to find the
        // row. The listener is replaced on every bind, because views are recycled for other
        // positions.
        relativeLayout.setTag(String.valueOf(position));
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = Integer.parseInt(v.getTag().toString());
                ShopRow shopRow = shopRows.get(clickedPosition);
                ImageView imageView = (ImageView)v.findViewById(R.id.iv_checkbox);
                // `ShopRow` does not override `equals`, so these `contains` and `remove` calls
                // match the same object, not an equal-looking one.
                if (ShoppingListsFragment.shopRowsToDelete.contains(shopRow)) {
                    imageView.setImageResource(R.drawable.shop_unchecked);
                    ShoppingListsFragment.shopRowsToDelete.remove(shopRow);
                } else {
                    imageView.setImageResource(R.drawable.shop_checked);
                    ShoppingListsFragment.shopRowsToDelete.add(shopRow);
                }
            }
        });
        return convertView;
    }
};
