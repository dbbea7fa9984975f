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
     * @param profileId Profile whose food choices the screen shows.
     * @param isFromOnBoarding True in the set-up flow, which shows Next; false when editing.
     */
    void moveToLifeStylesCategoryFragment(String profileId, boolean isFromOnBoarding);

    /**
     * Method to navigate to Allergens Fragment
     * @param profileId Profile whose food choices the screen shows.
     * @param isFromOnBoarding True in the set-up flow, which shows Next; false when editing.
     */
    void moveToAllergensCategoryFragment(String profileId, boolean isFromOnBoarding);

    /**
     * Method to navigate to Ingredients Fragment
     * @param profileId Profile whose food choices the screen shows.
     * @param isFromOnBoarding True in the set-up flow, which shows Next; false when editing.
     */
    void moveToIngredientsCategoryFragment(String profileId, boolean isFromOnBoarding);

    /**
     * Method to navigate to Information Fragment
     * @param accessCode Accepted access code whose registration questions the screen asks.
     */
    void moveToInformationFragment(String accessCode);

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
