package com.cydeza.cydeza.models;

/**
 * Provides the access code API response model object with its representing fields.
 */

public class AccessCodeApiResponseModel extends CommonApiResponseModel {

    private boolean IsAccessCodeHasAnyQuestion;

    /**
     * Method to check the availability of question for the access code API.
     * @return return true if it has else it will return false.
     */
    public boolean isQuestionAvailable() {
        return IsAccessCodeHasAnyQuestion;
    }
}
