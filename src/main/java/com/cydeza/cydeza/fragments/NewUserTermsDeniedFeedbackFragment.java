package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.LoginActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.SurveyQuestionAnswer;
import com.cydeza.cydeza.models.SurveyQuestionAnswerResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shown after the user confirms declining the terms: asks why, sends the answer as a feedback
 * survey, then logs out to the login screen.
 */
public class NewUserTermsDeniedFeedbackFragment extends BaseMiddleFragment {

    /**
     * Both callers pass true; declining leads to the same feedback whatever the terms screen.
     */
    public static NewUserTermsDeniedFeedbackFragment newInstance(boolean isNewUser) {
        return new NewUserTermsDeniedFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_denied_feedback, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        final RadioGroup rgAnswers = (RadioGroup) view.findViewById(R.id.fragment_terms_denied_feedback_rg_answers);
        final View btnSubmit = view.findViewById(R.id.fragment_terms_denied_feedback_btn_submit);
        // Submit stays disabled until an answer is chosen.
        rgAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                btnSubmit.setEnabled(true);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton answer = (RadioButton) view.findViewById(rgAnswers.getCheckedRadioButtonId());
                sendFeedback(getString(R.string.terms_feedback_question), answer.getText().toString());
            }
        });
    }

    /**
     * As the delete-account survey of the menu: only a non-null reply logs out and opens the login
     * screen in a new task; the loader closes either way.
     */
    private void sendFeedback(String question, String answer) {
        final Activity activity = getActivity();
        SurveyQuestionAnswer questionAnswer = new SurveyQuestionAnswer();
        questionAnswer.Question = question;
        questionAnswer.Answer = answer;
        SurveyQuestionAnswerResponse surveyQuestionAnswerResponse = new SurveyQuestionAnswerResponse();
        surveyQuestionAnswerResponse.SurveyParams = new ArrayList<>();
        surveyQuestionAnswerResponse.SurveyParams.add(questionAnswer);

        final AppUtils appUtils = new AppUtils();
        appUtils.showLoaderDialog(activity);
        PostAPI.getInstance(activity).FeedbackSurvey(surveyQuestionAnswerResponse, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                appUtils.dismissLoaderDialog();
                if (response != null) {
                    appUtils.socialLogin(false, activity);
                    PostAPI.getInstance(activity).logOut(activity);
                    activity.finish();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
