package com.cydeza.cydeza.interfaces;

/**
 * Provides the methods for the onboarding flow.
 */

public interface OnBoardingInterface extends FoodProfileFlowInterface {

    /**
     * Method to Add and navigate access code Fragment.
     */
    void moveToAccessCodeFragment();

    /**
     * Method to Add and navigate Profile Information Fragment.
     */
    void moveToProfileInformationFragment();

    /**
     *Method to move to main activities.
     */
    void moveToMainActivity();

    /**
     * Method to handle fragment back stack.
     */
    void popBackStackWithTag(String tag);
}
