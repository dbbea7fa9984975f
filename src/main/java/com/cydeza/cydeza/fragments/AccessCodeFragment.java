/*
 * Collects an access code from the user, checks it with the server and moves the food-profile flow
 * on according to the reply. newInstance packs an onboarding flag plus header and footer text into
 * the arguments. Once the host activity exists, prepareViews reads them to fill the screen, wire
 * the three click targets and hide the skip button outside onboarding. Submitting validates the
 * field locally; callAccessTokenValidationApi then posts the code and, on success, shows a
 * confirmation whose callback picks the next screen through the host cast to
 * FoodProfileFlowInterface. The host must therefore implement that interface and, when it is not
 * OnBoardingActivity, be a MainActivity.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.models.AccessCodeApiResponseModel;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessCodeFragment extends BaseMiddleFragment implements View.OnClickListener {

    public static final String TAG_HEADER = "HEADER";
    public static final String TAG_FOOTER = "FOOTER";
    private Activity activity;
    /**
     * Holds the last parsed validation reply; the confirmation callback reads isQuestionAvailable
     * from it later, after the network handler has returned.
     */
    private AccessCodeApiResponseModel accessCodeApiResponseModel;
    private ValidationFieldLayout vlAccessToken;
    /**
     * Created in prepareViews, so the information icon only works once onActivityCreated has run.
     */
    private Dialog infoDialog;

    /**
     * The boolean is stored under the literal "IS_FROM_ONBOARDING" key that prepareViews reads
     * back. A null header or footer simply shows as empty text.
     */
    public static AccessCodeFragment newInstance(boolean isFromOnBoarding, String header, String footer) {
        AccessCodeFragment accessCodeFragment = new AccessCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_ONBOARDING", isFromOnBoarding);
        bundle.putString(TAG_HEADER, header);
        bundle.putString(TAG_FOOTER, footer);
        accessCodeFragment.setArguments(bundle);
        return accessCodeFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //event invoked when skip button get cliked
            case R.id.fragment_access_token_btn_skip:
                CydeZaApplication.showProgressDialog(getActivity());
                // Reports the skip to the server through setOnBoardingStage. Only a reply whose
                // "Status" equals STATUS_OK moves on to the thank-you screen; a null reply,
                // another status or a JSONException leaves the user on this screen.
                PostAPI.getInstance(activity).setOnBoardingStage(4, 1, new PostAPI.PostResponseHandler() {
                    @Override
                    public void onPostResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                if (response.getInt("Status") == JSONHelper.STATUS_OK) {
                                    // Guards against a reply that arrives after the fragment has
                                    // been detached from its activity.
                                    if (getActivity() != null) {
                                        ((FoodProfileFlowInterface) getActivity()).moveToThankYouFragment();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CydeZaApplication.showProgressDialog(getActivity());
                    }
                });
                break;

            //event invoked when submit button get clicked
            case R.id.fragment_access_token_btn_submit:
                submitAccessToken();
                break;

            //event invoked when information icon get clicked
            case R.id.fragment_access_token_iv_information:
                infoDialog.show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_access_token, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This cached activity is what both API calls pass to PostAPI.getInstance.
        activity = getActivity();
        prepareViews(getView());
    }

    /**
     * @param view the parent view
     *             <p>
     *             Method to initialize the views
     */
    private void prepareViews(View view) {
        // getting the header texts using bundle

        String header = null;
        String footer = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            header = bundle.getString(TAG_HEADER);
            footer = bundle.getString(TAG_FOOTER);
        }
        // initializing the popup which shows information about access code
        infoDialog = CydeZaApplication.createDialog(getContext(), R.layout.info_access_code_popup);
        infoDialog.findViewById(R.id.info_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });

        // setting the data on views
        ((TextView)view.findViewById(R.id.fragment_access_token_tv_header)).setText(header);
        ((TextView)view.findViewById(R.id.fragment_access_token_tv_footer)).setText(footer);

        view.findViewById(R.id.fragment_access_token_btn_skip).setOnClickListener(this);
        view.findViewById(R.id.fragment_access_token_btn_submit).setOnClickListener(this);
        view.findViewById(R.id.fragment_access_token_iv_information).setOnClickListener(this);
        vlAccessToken = (ValidationFieldLayout) view.findViewById(R.id.fragment_access_token_vl_access_token);

        // INVISIBLE rather than GONE keeps the skip button's space, so the layout does not shift
        // between the two flows.
        if (!getArguments().getBoolean("IS_FROM_ONBOARDING")) {
            view.findViewById(R.id.fragment_access_token_btn_skip).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to do the validation, if everything is fine the it will call the method to make api call
     */

    private void submitAccessToken() {
        // When the field's own check fails, nothing is sent and the keyboard stays open.
        if (vlAccessToken.isInputValid()) {
            CydeZaApplication.hideSoftKeyboard(getActivity());
            callAccessTokenValidationApi(vlAccessToken.getEditTextInput());
        }
    }

    /**
     * @param accessToken
     *         <p>
     *         a method to validate the entered access code
     */
    private void callAccessTokenValidationApi(final String accessToken) {
        // The dialog is shown before the request and cancelled first thing in the reply handler,
        // whatever the outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), getContext().getString(R.string.app_name), getContext().getString(R.string.loading));
        PostAPI.getInstance(activity).validateAccessCode(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                try {
                    // Any exception from cancelling is swallowed, so the reply is still processed.
                    progressDialog.cancel();
                } catch (Exception ignored) {

                }
                // getActivity() is null once the user has left this screen, so a late reply is
                // dropped.
                if (response != null && getActivity() != null) {
                    // Gson maps the raw reply onto AccessCodeApiResponseModel. Its status then
                    // decides between the confirmation path and the inline error.
                    accessCodeApiResponseModel = new GsonBuilder().create().fromJson(response.toString(), AccessCodeApiResponseModel.class);
                    // if api get success the it will check for question available
                    if (accessCodeApiResponseModel.getStatus() == JSONHelper.STATUS_OK) {
                        vlAccessToken.resetError();
                        CydeZaApplication.showMessageModal(getContext(), getString(R.string.message), getString(R.string.access_code_accepted_message), new Runnable() {
                            @Override
                            public void run() {
                                // if question available then redirect to question fragment
                                if (accessCodeApiResponseModel.isQuestionAvailable()) {
                                    ((FoodProfileFlowInterface) getActivity()).moveToInformationFragment(accessToken);

                                }
                                // otherwise move on depending on where the flow was started from
                                else {
                                    // An OnBoardingActivity host goes straight to the thank-you
                                    // screen. A MainActivity host with
                                    // isFromInternalAccessCodeFlow set also goes there; otherwise
                                    // it opens the allergen categories for its profileId and
                                    // clears the flag.
                                    if (getActivity() instanceof OnBoardingActivity) {
                                        ((FoodProfileFlowInterface) getActivity()).moveToThankYouFragment();
                                    } else {
                                        if (((MainActivity) getActivity()).isFromInternalAccessCodeFlow) {
                                            ((FoodProfileFlowInterface) getActivity()).moveToThankYouFragment();
                                        } else {
                                            ((FoodProfileFlowInterface) getActivity()).moveToAllergensCategoryFragment((((MainActivity) getActivity()).profileId), true);
                                            ((MainActivity) getActivity()).isFromInternalAccessCodeFlow = false;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // if api get failure show the error message
                    else {
                        // The server's message is shown on the field itself, so the user can
                        // correct the code and submit again.
                        vlAccessToken.reflectErrorFromApi(accessCodeApiResponseModel.getMessage());
                    }
                }
            }
        }, accessToken.trim().replaceAll(" ", "%20"));
    }
}
