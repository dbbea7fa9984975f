/*
 * Shows a dialog that lets the user drill down a three-level category tree and reports one chosen
 * category to a SearchSelectionResultListener. setCategoryMaps must be called after construction
 * to supply the flat category rows and the level-1 list. setUpLevel then filters the flat rows
 * into the level-2 or level-3 list for the selected parent and swaps in a new CategoryRowAdapter.
 * The list view's tag holds the current level, and onItemClick reads it to decide whether a tap
 * drills down or ends the selection. categoryStack records earlier picks so the back control can
 * step up again.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.adapters.CategoryRowAdapter;
import com.cydeza.cydeza.interfaces.SearchSelectionResultListener;

import java.util.ArrayList;

public class SearchCategoryPopup extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener  {
    private ListView categoryListView;
    private CategoryRowAdapter mAdapter;
    /**
     * These lists are static, so they are shared by every instance of the dialog. init replaces
     * categoryStack with an empty list on each construction, while the category lists keep
     * whatever the last setCategoryMaps or setUpLevel stored.
     */
    private static ArrayList<CategoryModel> categoryStack;
    /**
     * Flat rows that each carry level-1 and level-2 ids and names; setUpLevel filters this list
     * for levels 2 and 3.
     */
    private static ArrayList<CategoryModel> categoryMap;
    private static ArrayList<CategoryModel> categoryMapLevel1;
    private static ArrayList<CategoryModel> categoryMapLevel2;
    private static ArrayList<CategoryModel> categoryMapLevel3;

    TextView addressTextView;
    LinearLayout closeButton ;
    LinearLayout backButton;
    CategoryModel selectedLevel1Model;
    CategoryModel selectedLevel2Model;
    SearchSelectionResultListener fragment;
    private Activity activity;

    /**
     * Leaves fragment and activity null, so updateGA returns early for dialogs built this way.
     */
    public SearchCategoryPopup(Context context, int style) {
        super(context, R.style.transparent_dialog);
        init();
    }
    public SearchCategoryPopup(Activity activity, SearchSelectionResultListener fragment) {
        super(activity, R.style.transparent_dialog);
        this.fragment = fragment;
        this.activity = activity;
        init();
    }



    private void init(){
        this.setContentView(R.layout.search_category_dialog);

        categoryListView = (ListView) this.findViewById(R.id.categoryListView);
        // The view with id backButton closes the dialog, while backTo steps up a level; onClick
        // switches on these two ids.
        closeButton  = (LinearLayout) this.findViewById(R.id.backButton );
        backButton  = (LinearLayout) this.findViewById(R.id.backTo);
        addressTextView = (TextView)this.findViewById(R.id.addressTextView);

        categoryListView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Hidden at level 1 because there is no parent level to return to.
        backButton.setVisibility(View.INVISIBLE);

        categoryStack = new ArrayList<CategoryModel>();

    }

    /**
     * If either list is null the call returns and any earlier adapter stays in place. Otherwise it
     * shows level 1 and tags the list with 1, which onItemClick reads.
     */
    public void setCategoryMaps(ArrayList<CategoryModel> cMap, ArrayList<CategoryModel> level1Categories){

        if(cMap == null ||  level1Categories == null){
            return;
        }else{


            categoryMap = cMap;
            categoryMapLevel1 = level1Categories;
            categoryListView.setTag(1);
            mAdapter = new CategoryRowAdapter(this.getContext(), categoryMapLevel1, categoryListView, selectedLevel1Model, selectedLevel2Model);
            categoryListView.setAdapter(mAdapter);
        }
    }

    /**
     * Rebuilds the list for the given level from the current selections; any level other than 1, 2
     * or 3 changes nothing. Level 2 needs selectedLevel1Model set first, and level 3 needs both
     * selections.
     */
    private void setUpLevel(int level){
        ArrayList<String> uniqueArray;
        switch (level){
            case 1:
                categoryListView.setTag(1);
                addressTextView.setText("");
                mAdapter = new CategoryRowAdapter(this.getContext(), categoryMapLevel1, categoryListView, selectedLevel1Model, selectedLevel2Model);
                categoryListView.setAdapter(mAdapter);
                backButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                backButton.setVisibility(View.VISIBLE);
                categoryMapLevel2 = new ArrayList<CategoryModel>();
                addressTextView.setText(selectedLevel1Model.categoryName_lv_1);
                uniqueArray = new ArrayList<String>();
                // Keeps the first row for each distinct level-2 name under the chosen level-1 id.
                // Example with rows given as (level-1 id, level-2 name): (1,A), (1,A), (1,B),
                // (2,C) and a chosen id of 1 give two rows, A and B.
                for (int i=0; i< categoryMap.size(); i++){
                    CategoryModel model = categoryMap.get(i);
                    if(model.categoryId_lv_1 == selectedLevel1Model.categoryId_lv_1){
                        if(!uniqueArray.contains(model.categoryName_lv_2)){
                            categoryMapLevel2.add(model);
                            uniqueArray.add(model.categoryName_lv_2);
                        }
                    }
                }
                categoryListView.setTag(2);

                mAdapter = new CategoryRowAdapter(this.getContext(),categoryMapLevel2, categoryListView, selectedLevel1Model, selectedLevel2Model);
                categoryListView.setAdapter(mAdapter);

                break;
            case 3:
                backButton.setVisibility(View.VISIBLE);
                categoryMapLevel3 = new ArrayList<CategoryModel>();
                addressTextView.setText(selectedLevel2Model.categoryName_lv_2);

                uniqueArray = new ArrayList<String>();
                // Same first-row-per-name filter as level 2, but a row must match both the
                // selected level-1 id and the selected level-2 id.
                for (int i=0; i< categoryMap.size(); i++){
                    CategoryModel model = categoryMap.get(i);
                    if(model.categoryId_lv_1 == selectedLevel1Model.categoryId_lv_1 &&
                            model.categoryId_lv_2 == selectedLevel2Model.categoryId_lv_2){
                        if(!uniqueArray.contains(model.categoryName_lv_2)){
                            categoryMapLevel3.add(model);
                            uniqueArray.add(model.categoryName_lv_2);
                        }
                    }
                }
                categoryListView.setTag(3);
                mAdapter = new CategoryRowAdapter(this.getContext(),categoryMapLevel3, categoryListView, selectedLevel1Model,selectedLevel2Model);
                categoryListView.setAdapter(mAdapter);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // backButton closes the dialog, and backTo restores from categoryStack. With two entries
        // the second becomes the level-2 selection and level 2 is shown. With one entry the first
        // becomes the level-1 selection and level 1 is shown. With none, nothing happens.
        switch (v.getId()){
            case R.id.backButton:
                dismiss();
                break;
            case R.id.backTo:
                int size = categoryStack.size();
                if(size == 2){
                    selectedLevel2Model = categoryStack.get(1);
                    setUpLevel(2);
                    // Removal comes after setUpLevel, which reads the selection just restored from
                    // the stack.
                    categoryStack.remove(1);
                }else if(size == 1){
                    selectedLevel1Model = categoryStack.get(0);
                    setUpLevel(1);
                    categoryStack.remove(0);
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Hidden first; drilling down to level 2 makes it visible again inside setUpLevel.
        backButton.setVisibility(View.INVISIBLE);
        // The tag set by setCategoryMaps or setUpLevel tells which level the tapped row belongs
        // to.
        switch ((Integer)categoryListView.getTag()){
            case 1:
                // Level-1 rows map directly to positions, with no offset.
                selectedLevel1Model = categoryMapLevel1.get(position);
                categoryStack.add(selectedLevel1Model);
                setUpLevel(2);
                break;
            case 2:
                // Row 0 at level 2 picks the level-1 category itself. Rows from 1 on are offset by
                // one into categoryMapLevel2, so position 3 gives categoryMapLevel2.get(2).
                if(position == 0){
                    // Marks the model as a level-1 choice with its level-1 name before handing it
                    // to the listener and closing.
                    selectedLevel1Model.nameToDisplay = selectedLevel1Model.categoryName_lv_1;
                    selectedLevel1Model.selectedLevel = 1;
                    updateGA(selectedLevel1Model.nameToDisplay+",#"+selectedLevel1Model.categoryId_lv_1);
                    fragment.onResultReceive(selectedLevel1Model, 0);
                    this.dismiss();
                    return;
                }
                selectedLevel2Model = categoryMapLevel2.get(position-1);
                selectedLevel2Model.nameToDisplay = selectedLevel2Model.categoryName_lv_2;
                selectedLevel2Model.selectedLevel = 2;
                updateGA(selectedLevel2Model.nameToDisplay+",#"+selectedLevel2Model.categoryId_lv_2);
                fragment.onResultReceive(selectedLevel2Model, 0);
                this.dismiss();
                break;
            case 3:
                // Row 0 reports the level-2 parent; any other row closes the dialog without a
                // result.
                if(position == 0){
                    selectedLevel2Model.nameToDisplay = selectedLevel2Model.categoryName_lv_2;
                    selectedLevel2Model.selectedLevel = 2;
                    updateGA(selectedLevel2Model.nameToDisplay+",#"+selectedLevel2Model.categoryId_lv_2);
                    fragment.onResultReceive(selectedLevel2Model, 0);
                    this.dismiss();
                }else{
                    this.dismiss();
                }
                break;
        }
    }
    /**
     * Sends a category-selection analytics event labelled name,#id; for example, name X with id 12
     * gives X,#12. It returns early when the dialog was built without an Activity.
     */
    private void updateGA(String label){
                if (activity == null) {
                    return;
                }
                CydeZaApplication app = (CydeZaApplication) activity.getApplication();
                app.updateEventOnGA("select_content",
                        "Category search",
                        "Category search",
                        "Category-Select",
                        label);
    }
}
