package com.cydeza.cydeza.models;

/**
 * Used as generic survey model
 */

public class SurveyQuestionAnswer {
    /**
     * Public capitalised fields. Their names serve as the keys when this is serialized.
     */
    public String Question;
    public String Answer;
}
