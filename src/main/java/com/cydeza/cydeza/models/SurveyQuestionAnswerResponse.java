/*
 * Wrapper for a list of survey question-and-answer pairs in the public SurveyParams field, which
 * stays null until assigned.
 */
package com.cydeza.cydeza.models;

import java.util.ArrayList;

public class SurveyQuestionAnswerResponse {
    public ArrayList<SurveyQuestionAnswer> SurveyParams;
}
