/*
 * Fetches a server-defined list of registration questions for an access code, builds one input row
 * per question and posts the typed answers back. onActivityCreated reads the token from the
 * arguments and must run initialise, initViews and setupViews in that order. The question request
 * started by setupViews writes into the views and activity that the earlier two set up. When Done
 * is tapped, checkValidation walks the rows, stops at the first empty required one and otherwise
 * fills questionAnswerJson, which callPostDynamicAnswerApi then sends. After a successful post the
 * user is routed to the thank-you screen for onboarding or internal flows, and to the allergen
 * categories otherwise.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.customviews.CustomLinearLayout;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.DynamicInformationModel;
import com.cydeza.cydeza.models.RegistrationModel;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import Util.APIConstants;

public class AdditionalInformationFragment extends BaseMiddleFragment implements View.OnClickListener {

    public static final String TAG_ACCESS_TOKEN = "ACCESSTOKEN";
    private View tvDone;
    private View tvRecord;
    private LinearLayout llViewContainer;
    /**
     * Created empty in initialise and filled by checkValidation before each post.
     */
    private JSONObject questionAnswerJson;
    private String accessToken;
    /**
     * Kept from the question reply so updateDynamicView can read its registration list.
     */
    private DynamicInformationModel dynamicInformationModel;
    private Activity activity;
    /**
     * The spinner and the question area: the area stays invisible from the start of the request
     * until a non-empty question list has been drawn.
     */
    private View pbProgress;
    private View rlScreenView;

    public static AdditionalInformationFragment newInstance(String accessToken) {
        AdditionalInformationFragment additionalInformationFragment = new AdditionalInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_ACCESS_TOKEN, accessToken);
        additionalInformationFragment.setArguments(bundle);
        return additionalInformationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_additional_information, container, false);
    }

    private void initialise() {
        activity = getActivity();
        questionAnswerJson = new JSONObject();
    }

    private void initViews(View view) {
        tvDone = view.findViewById(R.id.fragment_information_tv_done);
        llViewContainer = ((LinearLayout) view.findViewById(R.id.fragment_information_ll_question_view_container));
        pbProgress = view.findViewById(R.id.fragment_information_pb_progressView);
        rlScreenView = view.findViewById(R.id.fragment_information_rl_screen_view_container);
        tvRecord = view.findViewById(R.id.fragment_information_tv_record);
    }

    private void setupViews() {
        tvDone.setOnClickListener(this);
        callGetDynamicQuestionsApi(accessToken);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accessToken = getArguments().getString(TAG_ACCESS_TOKEN);
        initialise();
        initViews(getView());
        setupViews();
    }

    /**
     * @param accessToken
     *         <p>
     *         method to call get the list of questions
     */

    private void callGetDynamicQuestionsApi(String accessToken) {
        pbProgress.setVisibility(View.VISIBLE);
        rlScreenView.setVisibility(View.INVISIBLE);
        PostAPI.getInstance(activity).getDynamicQuestions(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response != null) {
                    dynamicInformationModel = new GsonBuilder().create().fromJson(response.toString(), DynamicInformationModel.class);
                    // A reply that arrives after the view is destroyed is parsed but not drawn. A
                    // non-OK status leaves the question area hidden, with only the spinner
                    // removed.
                    if (dynamicInformationModel.getStatus() == JSONHelper.STATUS_OK && getView() != null) {
                        // if the list is available then it will create ui dynamically
                        updateDynamicView();
                    }
                }
                // the progress is hidden in every case
                pbProgress.setVisibility(View.INVISIBLE);

            }
        }, accessToken);
    }


    /**
     * method to call api to post the answers given by user
     */

    private void callPostDynamicAnswerApi() {

        // With no connection the method returns silently before showing progress, and no request
        // is sent.
        if (!AppUtils.checkInternetConnection(PostAPI.activityContext)) {
            return;
        }
        pbProgress.setVisibility(View.VISIBLE);

        PostAPI.getInstance(activity).postDynamicAnswer(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {

                // The spinner is hidden before parsing, so it disappears even for a null reply or
                // a non-OK status, neither of which shows anything else.
                pbProgress.setVisibility(View.INVISIBLE);
                if (response != null) {
                    CommonApiResponseModel commonApiResponseModel = new GsonBuilder().create().fromJson(response.toString(), CommonApiResponseModel.class);
                    if (commonApiResponseModel.getStatus() == JSONHelper.STATUS_OK) {

                        // Routing runs from the Runnable handed to the alert, and only if this
                        // fragment's view still exists at that point.
                        CydeZaApplication.showAlertModel(getContext(), "Message", commonApiResponseModel.getMessage(), new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    if (activity instanceof OnBoardingActivity) {
                                        ((FoodProfileFlowInterface) activity).moveToThankYouFragment();
                                    } else {
                                         // Non-onboarding hosts are treated as MainActivity. Its
                                         // flag picks the thank-you screen; otherwise the allergen
                                         // categories open for its profileId and the flag is
                                         // cleared.
                                         if (((MainActivity) activity).isFromInternalAccessCodeFlow) {
                                            ((FoodProfileFlowInterface) activity).moveToThankYouFragment();
                                        } else {
                                            ((FoodProfileFlowInterface) activity).moveToAllergensCategoryFragment((((MainActivity) activity).profileId), true);
                                            ((MainActivity) activity).isFromInternalAccessCodeFlow = false;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }, questionAnswerJson.toString());
    }

    /**
     * method to do the dynamic UI creation
     */

    private void updateDynamicView() {
        try {
            List<RegistrationModel> registrationList = dynamicInformationModel.getRegistrationList();
            // Any exception while building rows is logged, and rows already added stay in the
            // container.
            if (!registrationList.isEmpty()) {
                for (RegistrationModel tempRegistrationModel :
                        registrationList) {
                    llViewContainer.addView(createRow(tempRegistrationModel));
                }
                rlScreenView.setVisibility(View.VISIBLE);
            } else {
                // An empty list shows the no-record view in place of the question area.
                tvRecord.setVisibility(View.VISIBLE);
                rlScreenView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
    }

    /**
     * @param registrationModel
     * @return
     * <p>
     * Method to create each row in UI
     */
    private CustomLinearLayout createRow(RegistrationModel registrationModel) {
        // Each row carries the question's label, validation text, dimension text, required flag
        // and input type. The question id goes on the edit text's tag as a decimal string (7
        // becomes "7") for checkValidation to parse back.
        CustomLinearLayout customLinearLayout = new CustomLinearLayout(activity);
        customLinearLayout.setLabelText(registrationModel.getRegistrationQuestionName());
        customLinearLayout.setValidationText(registrationModel.getValidationMessage());
        customLinearLayout.setDimensionText(registrationModel.getRegistrationQuestionDimension());
        customLinearLayout.setRequired(registrationModel.isRequired());
        customLinearLayout.setInputType(registrationModel.getRegistrationQuestionDataType());
        customLinearLayout.setEditTextTag(String.valueOf(registrationModel.getRegistrationQuestionId()));
        return customLinearLayout;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_information_tv_done:
                // Only a passing validation posts; a failing one has already marked the offending
                // row.
                if (checkValidation()) {
                    callPostDynamicAnswerApi();
                }
                break;
        }
    }

    /**
     * @return
     * <p>
     * Method to do the validation and generate the answer JSON
     */

    private boolean checkValidation() {
        // Treats every child of the container as a CustomLinearLayout added by updateDynamicView.
        // Answers follow the rows' on-screen order.
        int childCount = llViewContainer.getChildCount();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < childCount; i++) {
                JSONObject tempJsonObject = new JSONObject();
                CustomLinearLayout childAt = (CustomLinearLayout) llViewContainer.getChildAt(i);
                EditText editText = childAt.getEditText();
                // Stops at the first required row whose trimmed text is empty. Rows above it have
                // already been reset, rows below keep any earlier error, and questionAnswerJson is
                // left as it was.
                if (childAt.isRequired() && editText.getText().toString().trim().isEmpty()) {
                    childAt.reflectErrorFromApi();
                    return false;
                }
                // A tag of "12" with the text " yes " yields an entry with question id 12 and
                // answer "yes" under the APIConstants keys.
                int questionId = Integer.parseInt((String) editText.getTag());
                String answerString = editText.getText().toString().trim();
                tempJsonObject.put(APIConstants.REGISTERATION_QUESTION_ID, questionId);
                tempJsonObject.put(APIConstants.REGISTERATION_ANSWER, answerString);
                jsonArray.put(tempJsonObject);
                childAt.resetError();
            }
            // put replaces any earlier array, so a repeated submit sends only the current answers.
            questionAnswerJson.put(APIConstants.REGISTERATION_ANSWERS, jsonArray);


        } catch (Exception e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
        return true;
    }
}
