package com.cydeza.cydeza.interfaces;

import com.cydeza.cydeza.models.AllergenDetails;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.IntoleranceDetails;
import com.cydeza.cydeza.models.LifeStyleDetails;

/**
 * Interface to handle Food Profiling Flow
 */

public interface FoodProfileFlowInterface {

    /**
     * Method to navigate to Completed Fragment
     */
    void moveToFoodProfileCompletedFragment();

    /**
     * Method to handle back stack.
     */
    void popBackStack();

    /**
     * Method to navigate to Lifestyle Fragment.
     * @param mTitle Screen header title.
     * @param isEditMode Edit profile that user selected true for edit mode else false.
     */
    void moveToLifeStylesCategoryFragment(String mTitle, boolean isEditMode);

    /**
     * Method to navigate to Allergens Fragment
     * @param mTitle Screen header title.
     * @param isEditMode Edit profile that user selected true for edit mode else false.
     */
    void moveToAllergensCategoryFragment(String mTitle, boolean isEditMode);

    /**
     * Method to navigate to Ingredients Fragment
     * @param mTitle Screen header title.
     * @param isEditMode Edit profile that user selected true for edit mode else false.
     */
    void moveToIngredientsCategoryFragment(String mTitle, boolean isEditMode);

    /**
     * Method to navigate to Information Fragment
     * @param mTitle Screen header title.
     */
    void moveToInformationFragment(String mTitle);

    /**
     * Method to navigate to Thank you Fragment.
     */
    void moveToThankYouFragment();

    /**
     * Method to initiate profile detail data to preload.
     * @param mProfileInfo CommonApiResponseModel instance consist entire profile detail data.
     */
    void setProfileDetails(CommonApiResponseModel mProfileInfo);

    /**
     * Method to update lifestyle at later selection.
     * @param mLifeStyleDetail LifeStyleDetails instance.
     */
    void updateLifeStyle(LifeStyleDetails mLifeStyleDetail);

    /**
     * Method to update Allergen selection changes to instance.
     * @param mAllergenDetails AllergenDetails instance, consist latest selection value.
     */
    void updateAllergen(AllergenDetails mAllergenDetails);

    /**
     * Method to update ingredient selection changes to instance.
     * @param mIntoleranceDetails IntoleranceDetails instance, consist latest selection value.
     */
    void updateIngredients(IntoleranceDetails mIntoleranceDetails);

    /**
     * Method to pop back stack based on tag.
     * @param tag Tag reference to fragment.
     */
    void popBackStackWithTag(String tag);
}
