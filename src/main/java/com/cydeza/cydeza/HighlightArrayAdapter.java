/*
 * Shows a list of items as rows whose text comes from each item's toString(), with at most one row
 * highlighted. setSelection toggles that row, informs an optional OnItemSelectedListener and calls
 * notifyDataSetChanged. That call makes getView repaint every visible row with either the
 * highlight or the white background. The adapter keeps the list reference it was given, so
 * getCount and getView read its current contents.
 */
package com.cydeza.cydeza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class HighlightArrayAdapter<E> extends BaseAdapter {
    public static final int NOT_SELECTED = -1;
    private int selectedPos = NOT_SELECTED;
    private LayoutInflater inflater = null;
    private final Context context;
    private final ArrayList<E> data;
    private final int layoutResource;
    private final int textViewId;
    private AdapterView.OnItemSelectedListener itemSelectedListener;


    public HighlightArrayAdapter(Context context, ArrayList<E> data, int layoutResource,
                                 int textViewResource) {
        this.context = context;
        this.layoutResource = layoutResource;
        this.textViewId = textViewResource;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public int getSelection() {
        return selectedPos;
    }

    /**
     * Selecting the row that is already selected clears the selection. For example,
     * setSelection(3) called twice leaves NOT_SELECTED and ends with onNothingSelected. The
     * listener receives null for the AdapterView and the view, and 0 for the id.
     */
    public void setSelection(int position) {
        if (selectedPos == position) {
            selectedPos = NOT_SELECTED;
            if (itemSelectedListener != null) {
                itemSelectedListener.onNothingSelected(null);
            }
        } else {
            selectedPos = position;
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(null, null, position, 0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view is reused as it is, so the background and text are set again below to
        // stop a previous position's highlight from showing on this row.
        if (convertView == null)
            vi = inflater.inflate(layoutResource, null);
        if (position == selectedPos)
            vi.setBackgroundColor(0xfff0f0f0);
        else
            vi.setBackgroundColor(context.getResources().getColor(R.color.white));
        TextView textView = (TextView) vi.findViewById(textViewId);
        textView.setTextColor(0xff6f6d69);
        textView.setText(data.get(position).toString());
        return vi;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
