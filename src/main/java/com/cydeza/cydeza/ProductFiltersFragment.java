/*
 * Shows a dialog list of filter options for one filter group and reports the tapped row's position
 * back to the fragment that opened it. newInstance stores the group index in the arguments, and
 * onViewCreated reads it back and hands it to the adapter. Each row tap runs sendBackResult, which
 * may log an analytics event, then calls the target fragment through
 * OnListFragmentInteractionListener and dismisses the dialog. The target fragment must be set and
 * must implement that interface, because the call is an unchecked cast.
 */
package com.cydeza.cydeza;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydeza.cydeza.adapters.ProductFiltersAdapter;

public class ProductFiltersFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    ListView lvFilterOptions;

    private int filterIndex;

    ProductFiltersAdapter productFiltersAdapter;

    public ProductFiltersFragment() {

    }

    /**
     * Use this factory rather than the bare constructor, since onViewCreated reads the "pos"
     * argument straight from getArguments without a null check.
     */
    public static ProductFiltersFragment newInstance(int index) {
        ProductFiltersFragment fragment = new ProductFiltersFragment();
        Bundle args = new Bundle();
        args.putInt("pos", index);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filters_list, container, false);
        // Drops the dialog's title bar so only the inflated list is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sendBackResult(position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle mArgs = getArguments();
        filterIndex = mArgs.getInt("pos", 0);
        lvFilterOptions = (ListView) view.findViewById(R.id.list_filters);
        productFiltersAdapter = new ProductFiltersAdapter(getContext());
        lvFilterOptions.setAdapter(productFiltersAdapter);
        // The group index decides what the adapter lists, and sendBackResult treats group 1 as
        // categories.
        productFiltersAdapter.setGroupIndex(filterIndex);
        lvFilterOptions.setOnItemClickListener(this);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int pos);
    }

    /**
     * For group 1 the tapped item is read as a CategoryModel, and its level-one name and id go out
     * as a "select_content" event; a name "Snacks" with id 12 gives "Snacks ,#12". Only the
     * position, not the item, is passed to the listener, and dismiss runs last.
     */
    public void sendBackResult(int pos) {
        if (filterIndex == 1) {
            CategoryModel cm = (CategoryModel) productFiltersAdapter.getItem(pos);
            ((CydeZaApplication) getActivity().getApplication()).updateEventOnGA("select_content", "Category", "Category-Search", "Category-Select", cm.categoryName_lv_1+ " ,#"+cm.categoryId_lv_1);
        }
        ((OnListFragmentInteractionListener) getTargetFragment()).onListFragmentInteraction(pos);
        dismiss();
    }
}
