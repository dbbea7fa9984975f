/*
 * Request for intolerance selections; this constructor and the parent's start all three lists
 * empty.
 */
package com.cydeza.cydeza.models;

import java.util.ArrayList;

public class IntoleranceSelectionModel extends BaseModelEditFoodProfile {

    public ArrayList<IntoleranceModel> IntoleranceSelection;

    public IntoleranceSelectionModel() {
        IntoleranceSelection = new ArrayList<IntoleranceModel>();
    }



}
